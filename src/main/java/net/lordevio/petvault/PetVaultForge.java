/*
 * Mod entry point that wires the Forge side together when Forge constructs it. It installs the
 * Forge storage and config implementations into PetVaultServices, then registers items, creative
 * tabs, the common config, game events and a setup hook that enables Curios support when that mod
 * is loaded. It also builds the network channel with five messages. Three are handled on the
 * server by passing the sending player to PetToggleLogic, and two update ClientPetData on the
 * client. sendToPlayer is the outbound path and depends on CHANNEL, which stays null until the
 * constructor has run.
 */
package net.lordevio.petvault;

import net.lordevio.petvault.compat.CuriosCompat;
import net.lordevio.petvault.condition.ForgeCrystalEnabledCondition;
import net.lordevio.petvault.creativetab.ForgeCreativeTabs;
import net.lordevio.petvault.event.ForgeModEvents;
import net.lordevio.petvault.item.ForgeModItems;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.lordevio.petvault.platform.ForgePlatformConfig;
import net.lordevio.petvault.platform.ForgePlatformStorage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(PetVaultForge.MODID)
public class PetVaultForge {
    public static final String MODID = "pet_vault";
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Static and mutable because it is assigned inside the constructor; anything calling
     * sendToPlayer before construction would find it null.
     */
    public static SimpleChannel CHANNEL;

    static {
        // Runs at class load, before the constructor, so the crystal recipe condition is
        // registered with CraftingHelper before any recipes that use it are parsed.
        CraftingHelper.register(ForgeCrystalEnabledCondition.Serializer.INSTANCE);
    }

    public PetVaultForge(FMLJavaModLoadingContext context) {
        // Assigned before any of the registrations below, so the platform services are already in
        // place while they run.
        PetVaultServices.STORAGE = new ForgePlatformStorage();
        PetVaultServices.CONFIG = new ForgePlatformConfig();

        var modEventBus = context.getModEventBus();

        ForgeModItems.register(modEventBus);
        ForgeCreativeTabs.register(modEventBus);

        context.registerConfig(ModConfig.Type.COMMON, ForgeConfig.SPEC);

        ForgeModEvents.register();

        modEventBus.addListener(this::commonSetup);

        // The client and server predicates both accept only the exact string "1", so a peer
        // reporting any other protocol version, or none, is refused.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation(MODID, "main"),
                () -> PROTOCOL_VERSION,
                v -> PROTOCOL_VERSION.equals(v),
                v -> PROTOCOL_VERSION.equals(v)
        );
        // Message ids are handed out in registration order, 0 to 4, and both sides must register
        // in the same order; moving or inserting a message shifts every later id.
        int id = 0;
        CHANNEL.registerMessage(id++, TogglePetPayload.class,
            TogglePetPayload::write, TogglePetPayload::read,
            (p, ctxSupplier) -> {
                NetworkEvent.Context ctx = ctxSupplier.get();
                // enqueueWork moves handling from the network thread onto the main game thread,
                // and getSender supplies the server player who sent the packet.
                ctx.enqueueWork(() -> PetToggleLogic.handleByVaultId(
                    ctx.getSender(), p.vaultId(), p.autoRide(), p.forceSummon()));
                // Marks the packet as consumed so Forge does not treat it as unhandled; this runs
                // immediately, before the queued work itself executes.
                ctx.setPacketHandled(true);
            });
        CHANNEL.registerMessage(id++, ToggleTriggerPayload.class,
            ToggleTriggerPayload::write, ToggleTriggerPayload::read,
            (p, ctxSupplier) -> {
                NetworkEvent.Context ctx = ctxSupplier.get();
                ctx.enqueueWork(() -> PetToggleLogic.handleToggleTrigger(
                    ctx.getSender(), p.vaultId(), p.triggerType()));
                ctx.setPacketHandled(true);
            });
        CHANNEL.registerMessage(id++, SwapPetsPayload.class,
            SwapPetsPayload::write, SwapPetsPayload::read,
            (p, ctxSupplier) -> {
                NetworkEvent.Context ctx = ctxSupplier.get();
                ctx.enqueueWork(() -> PetToggleLogic.handleSwap(
                    ctx.getSender(), p.vaultIdA(), p.vaultIdB()));
                ctx.setPacketHandled(true);
            });
        CHANNEL.registerMessage(id++, SyncPetsPayload.class,
            SyncPetsPayload::write, SyncPetsPayload::read,
            (p, ctxSupplier) -> {
                NetworkEvent.Context ctx = ctxSupplier.get();
                ctx.enqueueWork(() -> {
                    // Runs on the receiving client, where there is no sender; the received pet
                    // list is pushed into the client-side cache.
                    net.lordevio.petvault.ClientPetData.updatePets(p.pets());
                });
                ctx.setPacketHandled(true);
            });
        CHANNEL.registerMessage(id++, SyncCooldownsPayload.class,
            SyncCooldownsPayload::write, SyncCooldownsPayload::read,
            (p, ctxSupplier) -> {
                NetworkEvent.Context ctx = ctxSupplier.get();
                ctx.enqueueWork(() -> net.lordevio.petvault.ClientPetData.updateCooldowns(p.cooldowns()));
                ctx.setPacketHandled(true);
            });
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Checked during common setup, so CuriosCompat is only reached when the curios mod is
        // present.
        if (ModList.get().isLoaded("curios")) {
            CuriosCompat.registerCurio();
        }
    }

    public static void sendToPlayer(ServerPlayer sp, PetVaultPayload payload) {
        // Sends to exactly one player, and the payload's class must be one of the five registered
        // above for the channel to encode it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), payload);
    }
}
