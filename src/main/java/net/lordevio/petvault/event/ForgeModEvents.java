/*
 * Bridges Forge game events to the mod's shared logic. register subscribes nine handlers to the
 * Forge event bus. Each handler filters its event by hand, phase or entity type, then forwards the
 * data to PetEventLogic, PetInteractLogic or PetToggleLogic. Per-player vault state lives in a
 * capability that is attached only to players. The clone handler copies that state to the new
 * player object, and the logout handler skips players without it. register adds the listeners each
 * time it is called, so it belongs in a one-time setup path.
 */
package net.lordevio.petvault.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.ForgeAttachments;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.logic.PetEventLogic;
import net.lordevio.petvault.logic.PetInteractLogic;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Forge event listeners for Pet Vault.
 *
 * Gameplay logic lives in common {@link PetEventLogic},
 * {@link PetInteractLogic} and {@link PetToggleLogic}. This class extracts
 * Forge-specific event data and delegates.
 */
public final class ForgeModEvents {

    private ForgeModEvents() {}

    /** Registers all listeners on MinecraftForge.EVENT_BUS. */
    public static void register() {
        // A generic listener filtered to Entity, so only entity capability-attachment events reach
        // the handler.
        MinecraftForge.EVENT_BUS.addGenericListener(Entity.class,
                ForgeModEvents::onAttachCapabilities);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onPlayerClone);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onEntityInteract);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onEntityLeaveLevel);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onPlayerLogin);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(ForgeModEvents::onLivingAttack);
    }

    // ── Capability attachment ─────────────────────────────────────────────

    private static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Non-player entities get no capability, so any PET_VAULT_CAP lookup on them comes back
        // empty.
        if (!(event.getObject() instanceof Player)) return;
        ForgeAttachments.Provider provider = new ForgeAttachments.Provider();
        // Each player gets a new Provider instance, keyed as pet_vault:data among that entity's
        // capabilities.
        event.addCapability(new ResourceLocation("pet_vault", "data"), provider);
    }

    // ── Player clone ──────────────────────────────────────────────────────

    private static void onPlayerClone(PlayerEvent.Clone event) {
        // After a death the original player's capabilities are invalidated, so they are revived
        // first. Without this, getCapability on the original would be empty and nothing would be
        // copied.
        if (event.isWasDeath()) event.getOriginal().reviveCaps();

        event.getOriginal().getCapability(ForgeAttachments.PET_VAULT_CAP)
                .ifPresent(orig -> event.getEntity()
                        .getCapability(ForgeAttachments.PET_VAULT_CAP)
                        .ifPresent(dst -> {
                            // The pets are copied into a new ArrayList, so the new player never
                            // shares a list object with the discarded original.
                            dst.pets           = new ArrayList<>(orig.pets);
                            dst.reviveUnlocked  = orig.reviveUnlocked;
                            dst.healingUnlocked = orig.healingUnlocked;
                            // Logout time and cooldowns only survive non-death clones
                            if (!event.isWasDeath()) {
                                // On a death clone these two fields are not copied, so the
                                // respawned player keeps whatever values its fresh capability was
                                // created with.
                                dst.logoutTime = orig.logoutTime;
                                dst.cooldowns  = new HashMap<>(orig.cooldowns);
                            }
                        }));
    }

    // ── Entity interact ───────────────────────────────────────────────────

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Forge fires this event once per hand. Keeping only the main hand stops one click from
        // running the logic twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        boolean cancel = PetInteractLogic.onEntityInteract(
                event.getEntity(), event.getTarget(), event.getHand());

        // When the logic claims the click, cancelling with SUCCESS stops further handling of the
        // interaction while still reporting the click as consumed.
        if (cancel) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // ── Living death ──────────────────────────────────────────────────────

    private static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        MinecraftServer server = entity.m_9236_().m_7654_();
        // With no server there is nothing to pass, so the death is dropped without calling
        // PetEventLogic.
        if (server != null) {
            PetEventLogic.onLivingDeath(entity, server.m_6846_().m_11314_());
        }
    }

    // ── Player tick ───────────────────────────────────────────────────────

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is forwarded, so the logic runs once per tick after the player's own
        // update. Without this check it would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_213877_()) return;
        PetEventLogic.onPlayerTick(event.player);
    }

    // ── Entity unloaded ───────────────────────────────────────────────────

    private static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // No filtering happens here, so PetEventLogic receives every entity that leaves any level,
        // on whichever side the event fires.
        PetEventLogic.onEntityUnloaded(event.getEntity());
    }

    // ── Player login ──────────────────────────────────────────────────────

    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are forwarded, so PetEventLogic.onPlayerLogin always gets a
        // server-side player.
        if (event.getEntity() instanceof ServerPlayer sp) {
            PetEventLogic.onPlayerLogin(sp);
        }
    }

    // ── Player logout ─────────────────────────────────────────────────────

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Players whose capability is absent return here, so onPlayerLogout runs only when the
            // vault data can be read.
            if (!sp.getCapability(ForgeAttachments.PET_VAULT_CAP).isPresent()) return;
            PetEventLogic.onPlayerLogout(sp);
        }
    }

    // ── Living attack: Bodyguard trigger ──────────────────────────────────

    private static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_213877_()) return;

        // Each index i is a position in the list returned by STORAGE.getPets, and handleDirect
        // receives it in that form.
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        for (int i = 0; i < pets.size(); i++) {
            PetEntry e = pets.get(i);
            // Every matching pet is handled on each attack, not just the first. For example, take
            // pets [A: Bodyguard, stored], [B: Bodyguard, summoned] and [C: Bodyguard, dead]. Only
            // A, at index 0, qualifies, because B is already summoned and C is dead.
            if (e.triggers().contains(TriggerType.BODYGUARD)
                    && !e.summoned() && !e.dead()) {
                PetToggleLogic.handleDirect(i,
                        false, false, true,
                        player);
            }
        }
    }
}
