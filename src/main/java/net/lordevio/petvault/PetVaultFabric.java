package net.lordevio.petvault;

import net.lordevio.petvault.condition.FabricCrystalEnabledCondition;
import net.lordevio.petvault.creativetab.FabricCreativeTabs;
import net.lordevio.petvault.event.FabricModEvents;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.lordevio.petvault.platform.FabricPlatformConfig;
import net.lordevio.petvault.platform.FabricPlatformStorage;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Fabric entry point. Registers:
 * <ol>
 *   <li>Platform services ({@link PetVaultServices})</li>
 *   <li>Custom condition types</li>
 *   <li>Items ({@link FabricModItems})</li>
 *   <li>Creative tab ({@link FabricCreativeTabs})</li>
 *   <li>Event handlers ({@link FabricModEvents})</li>
 *   <li>Global packet receivers (server-side)</li>
 * </ol>
 */
public class PetVaultFabric implements ModInitializer {

    /**
     * The order is fixed. The config must be loaded before the services that expose it, and both
     * must be set before any register() call that may read them.
     */
    @Override
    public void onInitialize() {
        // 1. Load config from disk before anything else reads config values
        FabricConfig.load();

        // 2. Wire platform services (must happen before any shared code runs)
        PetVaultServices.STORAGE = new FabricPlatformStorage();
        PetVaultServices.CONFIG  = new FabricPlatformConfig();

        // 3. Custom resource conditions
        FabricCrystalEnabledCondition.register();

        // 4. Items
        FabricModItems.register();

        // 5. Creative tab
        FabricCreativeTabs.register();

        // 6. Event handlers
        FabricModEvents.register();

        // 7. Server-side packet receivers
        registerNetworking();
    }

    /**
     * Handles the three client-to-server packets. Each one is decoded on the networking thread,
     * then run on the server thread.
     */
    private static void registerNetworking() {
        // The buffer has to be read inside the handler, before it returns. Game state is touched
        // only inside server.execute, on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(TogglePetPayload.ID, (server, player, handler, buf, responseSender) -> {
            TogglePetPayload payload = TogglePetPayload.read(buf);
            server.execute(() -> PetToggleLogic.handleByVaultId(
                    player,
                    payload.vaultId(),
                    payload.autoRide(),
                    payload.forceSummon()));
        });

        // Same pattern: decode now, act on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ToggleTriggerPayload.ID, (server, player, handler, buf, responseSender) -> {
            ToggleTriggerPayload payload = ToggleTriggerPayload.read(buf);
            server.execute(() -> PetToggleLogic.handleToggleTrigger(
                    player,
                    payload.vaultId(),
                    payload.triggerType()));
        });

        // Same pattern. The two vault IDs are passed on in packet order.
        ServerPlayNetworking.registerGlobalReceiver(SwapPetsPayload.ID, (server, player, handler, buf, responseSender) -> {
            SwapPetsPayload payload = SwapPetsPayload.read(buf);
            server.execute(() -> PetToggleLogic.handleSwap(
                    player,
                    payload.vaultIdA(),
                    payload.vaultIdB()));
        });
    }
}
