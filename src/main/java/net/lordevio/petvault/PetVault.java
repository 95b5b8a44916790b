/*
 * Entry point of the mod's common code. The constructor first sets the storage and config
 * services, then hooks item, tab, attachment, condition and game-test registries and the event
 * listeners onto the mod bus, and registers the COMMON config. The payload listener maps three
 * client-to-server packets onto PetToggleLogic handlers and two server-to-client packets onto
 * ClientPetData. Every packet handler passes its work to enqueueWork instead of running it
 * directly.
 */
package net.lordevio.petvault;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import net.lordevio.petvault.attachment.ModAttachments;
import net.lordevio.petvault.compat.CuriosCompat;
import net.lordevio.petvault.condition.CrystalEnabledCondition;
import net.lordevio.petvault.creativetab.ModCreativeTabs;
import net.lordevio.petvault.gametest.PetVaultGameTests;
import net.lordevio.petvault.item.ModItems;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.lordevio.petvault.platform.NeoForgePlatformConfig;
import net.lordevio.petvault.platform.NeoForgePlatformStorage;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

@Mod(PetVault.MODID)
public class PetVault {

    public static final String MODID = "pet_vault";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registry for recipe-condition codecs under the mod's namespace, so the entry becomes
     * pet_vault:crystal_enabled.
     */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, MODID);

    static {
        // Adds the entry when the class loads; the register call at 234 attaches the registry to
        // the mod bus so the entry gets registered.
        CONDITIONS.register("crystal_enabled", () -> CrystalEnabledCondition.CODEC);
    }

    public PetVault(IEventBus modEventBus, ModContainer modContainer) {
        // Runs before any registration or listener is set up.
        PetVaultServices.STORAGE = new NeoForgePlatformStorage();
        PetVaultServices.CONFIG = new NeoForgePlatformConfig();

        ModItems.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModAttachments.register(modEventBus);
        CONDITIONS.register(modEventBus);
        PetVaultGameTests.registerCodecTypes(modEventBus);

        // These only subscribe; the handlers run when the mod bus later fires the matching events.
        modEventBus.addListener(this::registerPayloads);
        modEventBus.addListener(this::registerGameTests);
        modEventBus.addListener(this::commonSetup);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void registerGameTests(RegisterGameTestsEvent event) {
        PetVaultGameTests.register(event);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The Curios hook is registered only when a mod with the id curios is loaded.
        if (ModList.get().isLoaded("curios")) CuriosCompat.registerCurio();
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registrar scoped to MODID, so these payloads are grouped under the pet_vault namespace.
        PayloadRegistrar reg = event.registrar(MODID);
        // enqueueWork moves the handling onto the main game thread. The cast to ServerPlayer
        // relies on playToServer payloads only arriving on the server side.
        reg.playToServer(
                TogglePetPayload.TYPE,
                TogglePetPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PetToggleLogic.handleByVaultId(
                        (ServerPlayer) ctx.player(), p.vaultId(), p.autoRide(), p.forceSummon())));
        reg.playToServer(
                ToggleTriggerPayload.TYPE,
                ToggleTriggerPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PetToggleLogic.handleToggleTrigger(
                        (ServerPlayer) ctx.player(), p.vaultId(), p.triggerType())));
        reg.playToServer(
                SwapPetsPayload.TYPE,
                SwapPetsPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PetToggleLogic.handleSwap(
                        (ServerPlayer) ctx.player(), p.vaultIdA(), p.vaultIdB())));
        // Client-bound packets update ClientPetData; this one replaces the pet list and the next
        // one replaces the cooldowns.
        reg.playToClient(
                SyncPetsPayload.TYPE,
                SyncPetsPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPetData.updatePets(p.pets())));
        reg.playToClient(
                SyncCooldownsPayload.TYPE,
                SyncCooldownsPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPetData.updateCooldowns(p.cooldowns())));
    }

}
