package net.lordevio.petvault.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.logic.PetEventLogic;
import net.lordevio.petvault.logic.PetInteractLogic;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricModEvents {

    private FabricModEvents() {}

    public static void register() {
        /*
            * This fires when a player interacts with an entity (main hand only).
            * It delegates to the common interaction logic.
         */
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Off-hand calls return the same result as an uncancelled main-hand call, so the logic
            // runs at most once per interaction.
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            boolean cancel = PetInteractLogic.onEntityInteract(player, entity, hand);

            return cancel ? class_1269.field_5812 : class_1269.field_5811;
        });
        /*
            * This fires when a living entity dies. We use this to handle pet death logic.
         */
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity.method_37908().method_8608()) return;
            MinecraftServer server = entity.method_37908().method_8503();
            // When no server is available, the death is ignored.
            if (server != null)
                PetEventLogic.onLivingDeath(entity, server.method_3760().method_14571());
        });
        /*
            * This fires every server tick. We run the common per-player tick logic for each online player.
         */
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // This runs for every online player on every tick, so any cost in onPlayerTick grows
            // with the player count.
            for (class_3222 player : server.method_3760().method_14571()) {
                PetEventLogic.onPlayerTick(player);
            }
        });
        /*
            * This fires when an entity is unloaded from the world. We delegate to the common logic.
         */
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            PetEventLogic.onEntityUnloaded(entity);
        });
        /*
            * This fires when a player connects. We can delegate to the common logic for login.
         */
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PetEventLogic.onPlayerLogin(handler.field_14140);
        });
        /*
            * This fires when a player disconnects. We can delegate to the common logic for logout.
         */
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            PetEventLogic.onPlayerLogout(handler.field_14140);
        });
        /*
            * This fires when a player's data is copied to a new player instance (e.g., respawn).
            * We copy over the pets and unlock flags; logout time and cooldowns only when the player was alive.
         */
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // Both player objects must implement FabricPlayerDataAccessor, or the cast throws
            // ClassCastException.
            var old = (net.lordevio.petvault.attachment.FabricPlayerDataAccessor) oldPlayer;
            var neu = (net.lordevio.petvault.attachment.FabricPlayerDataAccessor) newPlayer;

            // This copies only the list, not the entries in it. The new player gets its own list,
            // but it holds the same PetEntry objects.
            neu.petvault$setPets(new ArrayList<>(old.petvault$getPets()));
            neu.petvault$setReviveUnlocked(old.petvault$isReviveUnlocked());
            neu.petvault$setHealingUnlocked(old.petvault$isHealingUnlocked());

            // After a death, the logout time and cooldowns are not carried over. The new instance
            // keeps whatever values it was created with.
            if (alive) {
                neu.petvault$setLogoutTime(old.petvault$getLogoutTime());
                // The map is copied, so later cooldown changes on the new player leave the old map
                // untouched.
                neu.petvault$setCooldowns(new HashMap<>(old.petvault$getCooldowns()));
            }
        });
        /*
            * This fires when a living entity is about to take damage. We use it to handle the Bodyguard trigger of the pet necklace.
         */
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 player) {
                // handleDirect takes a list position, so the loop walks the pets by index.
                List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                for (int i = 0; i < pets.size(); i++) {
                    var pet = pets.get(i);
                    // Only pets with the Bodyguard trigger that are neither summoned nor dead are
                    // handled. This runs on every damage event, so a pet that is already out is
                    // skipped on later hits.
                    if (pet.triggers().contains(TriggerType.BODYGUARD) && !pet.summoned() && !pet.dead()) {
                        net.lordevio.petvault.logic.PetToggleLogic.handleDirect(i, false, false, true, player);
                    }
                }
            }
            // This always returns true, so the handler never cancels damage; it only reacts to it.
            return true;
        });
    }
}
