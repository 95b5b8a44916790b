/*
 * Boots the test game with no config file, runs the client entrypoint, then checks what it
 * registered: two key bindings, the first also held in the public open-locket field, a client
 * sender, and receivers for exactly the pet and cooldown sync channels.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.minecraft.class_304;
import standin.ModLoader;

import org.junit.jupiter.api.Test;

/** The client entrypoint registers its key bindings, sender and receivers. */
class ClientStartTest {
    @Test
    void clientStartRegistersKeysAndReceivers() {
        TestGame.boot(null);
        ModLoader.runClient();

        // The bindings are compared against an ordered list, so the entrypoint must register the
        // open binding before the unsummon one.
        List<class_304> keys = KeyBindingHelper.registered();
        assertEquals(List.of("key.pet_vault.open_locket", "key.pet_vault.unsummon_all"),
                keys.stream().map(class_304::getTranslationKey).toList());
        assertEquals(86, keys.get(0).getCode());
        assertEquals(-1, keys.get(1).getCode());
        assertSame(keys.get(0), PetVaultFabricClient.OPEN_LOCKET_KEY);
        assertNotNull(PetVaultServices.CLIENT_SEND);
        assertEquals(Set.of(SyncPetsPayload.ID, SyncCooldownsPayload.ID), ClientPlayNetworking.channels());
    }
}
