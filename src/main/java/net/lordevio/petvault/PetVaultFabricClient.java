package net.lordevio.petvault;

import java.util.Optional;
import java.util.Set;

import net.lordevio.petvault.compat.TrinketsCompat;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.screen.FabricRadialMenuScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Client-side entry point for Fabric.
 *
 * <p>Registers the keybindings, client services, and all client networking handlers.
 * The keybinding opens {@link FabricRadialMenuScreen} whenever the player holds a
 * locket and presses the key with no GUI open.
 */
public class PetVaultFabricClient implements ClientModInitializer {

    /** Registered keybindings. */
    public static class_304 OPEN_LOCKET_KEY;
    /**
     * Both keybindings are null until onInitializeClient registers them.
     */
    public static class_304 UNSUMMON_ALL_KEY;

    @Override
    public void onInitializeClient() {
        // ── Keybindings ──────────────────────────────────────────────────
        OPEN_LOCKET_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.pet_vault.open_locket",
                class_3675.class_307.field_1668,
                86,
                "key.categories.pet_vault"
        ));
        UNSUMMON_ALL_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.pet_vault.unsummon_all",
                class_3675.class_307.field_1668,
                -1, // unbound by default
                "key.categories.pet_vault"
        ));

        // ── Client service ────────────────────────────────────────────────
        PetVaultServices.CLIENT_SEND = PetVaultFabricClient::sendToServer;

        // ── Networking receivers ──────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(SyncPetsPayload.ID, (client, handler, buf, responseSender) ->
                ClientPetData.updatePets(SyncPetsPayload.read(buf).pets()));

        // Unlike the server receivers, these update ClientPetData directly in the handler, not
        // through client.execute. Each update swaps in a whole new snapshot reference.
        ClientPlayNetworking.registerGlobalReceiver(SyncCooldownsPayload.ID, (client, handler, buf, responseSender) ->
                ClientPetData.updateCooldowns(SyncCooldownsPayload.read(buf).cooldowns()));

        // ── Tick: keybinding logic ────────────────────────────────────────
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing below runs while field_1724 is null, including the unsummon key.
            if (client.field_1724 == null) return;

            // "Unsummon All Pets" — works regardless of locket/GUI state
            if (UNSUMMON_ALL_KEY.method_1436()) {
                // An empty vault ID with both flags false is the request the server treats as
                // unsummon-all.
                PetVaultServices.CLIENT_SEND.accept(new TogglePetPayload(Optional.empty(), false, false));
            }

            // Locket radial menu
            boolean hasLocket;
            // With Trinkets loaded and unequipped lockets disallowed, only an equipped locket
            // counts. Otherwise, a PET_NECKLACE anywhere in the inventory counts.
            if (FabricLoader.getInstance().isModLoaded("trinkets")
                    && !PetVaultServices.CONFIG.allowUnequippedLocket()) {
                hasLocket = TrinketsCompat.hasLocketEquipped(client.field_1724);
            } else {
                hasLocket = client.field_1724.method_31548().method_18862(
                        Set.of(FabricModItems.PET_NECKLACE));
            }

            // Java evaluates every argument before the call, so method_1436 runs each tick even
            // when there is no locket or a screen is open.
            if (shouldOpenRadialMenu(OPEN_LOCKET_KEY.method_1436(), hasLocket, client.field_1755 == null)) {
                client.method_1507(new FabricRadialMenuScreen());
            }
        });
    }

    /**
     * Serialises any concrete {@link PetVaultPayload} into a packet buffer
     * and sends it to the server on the correct channel.
     */
    private static void sendToServer(PetVaultPayload payload) {
        // The payload writes its own fields. payload.id() must match the ID the server registered
        // a receiver for.
        class_2540 buf = PacketByteBufs.create();
        payload.write(buf);
        ClientPlayNetworking.send(payload.id(), buf);
    }

    /**
     * Returns {@code true} if all three conditions for opening the radial menu are met:
     * the key was just pressed, the player holds a locket, and no GUI is currently open.
     */
    static boolean shouldOpenRadialMenu(boolean consumeClick, boolean hasLocket, boolean noScreen) {
        // A pure function of its three flags. All must be true to open the menu.
        return consumeClick && hasLocket && noScreen;
    }
}
