/*
 * Boots the mod once for the class with a config file that sets only maxPets, then checks in one
 * test what start-up left behind. It looks at the config file, which comes back with every key
 * filled, the registered items and their stack sizes, and the item tab's order. It also checks the
 * server channels, the crystal load condition and the player data mixin. DIR is booted in a static
 * field, so all of this happens before the test method runs and the test only reads the results.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.lordevio.petvault.attachment.FabricPlayerDataAccessor;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The mod starts through the loader with a config file that lacks most keys. */
class ModStartTest {
    private static final Path DIR = TestGame.boot("{ \"maxPets\": 3 }");

    @Test
    void startRegistersEverythingAndCompletesTheConfig() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(DIR.resolve("config/pet_vault.json"))).getAsJsonObject();
        // The file held one key, so fifteen keys now means start-up filled in the missing ones and
        // wrote the file back; the given maxPets of 3 survives and summonCooldownTicks receives
        // 40.
        assertEquals(15, config.size());
        assertEquals(3, config.get("maxPets").getAsInt());
        assertEquals(40, config.get("summonCooldownTicks").getAsInt());
        assertEquals(3, PetVaultServices.CONFIG.maxPets());
        assertNotNull(PetVaultServices.STORAGE);

        String[] names = {"pet_necklace", "soul_crystal", "life_crystal", "keepers_magnifier", "golden_bone"};
        // These are matched to names by index, so both arrays must keep the same order and length.
        // The loop looks up each pet_vault id in class_7923.field_41178 and reports the item's
        // name if the lookup or the stack size fails.
        int[] stackSizes = {1, 64, 64, 1, 16};
        for (int i = 0; i < names.length; i++) {
            class_1792 item = class_7923.field_41178.method_10223(new class_2960("pet_vault", names[i]));
            assertNotNull(item, names[i]);
            assertEquals(stackSizes[i], item.getMaxCount(), names[i]);
        }
        List<class_1799> tab = class_7923.field_44687.method_10223(new class_2960("pet_vault", "pet_vault")).getDisplayStacks();
        // The tab's display stacks are compared by each stack's item id string, so the five items
        // must appear in exactly this order.
        assertEquals(List.of("pet_vault:pet_necklace", "pet_vault:soul_crystal", "pet_vault:life_crystal",
                "pet_vault:keepers_magnifier", "pet_vault:golden_bone"),
                tab.stream().map(s -> s.method_7909().toString()).toList());

        // This is set equality, so any extra or missing server channel fails the test.
        assertEquals(java.util.Set.of(TogglePetPayload.ID, ToggleTriggerPayload.ID, SwapPetsPayload.ID), ServerPlayNetworking.channels());

        // A recipe object whose only load condition names the soul crystal must match, which holds
        // only if the pet_vault:crystal_enabled condition is registered and passes under this
        // config.
        JsonObject recipe = JsonParser.parseString("{\"fabric:load_conditions\":[{\"condition\":\"pet_vault:crystal_enabled\",\"crystal\":\"soul\"}]}").getAsJsonObject();
        assertTrue(ResourceConditions.objectMatchesConditions(recipe));

        // The mixin made every player carry the vault data.
        assertInstanceOf(FabricPlayerDataAccessor.class, TestGame.join(TestGame.server(DIR), "Alex"));
    }
}
