/*
 * Boots with Trinkets among the loaded mods and no config file, so every setting is at its
 * default. It checks that the menu key ignores a necklace held only in the main inventory and
 * opens the radial menu once the necklace is equipped through TrinketsApi. The system property is
 * set before boot so that the loader includes the extra mod when the main entrypoints run.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import dev.emi.trinkets.api.TrinketsApi;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.screen.FabricRadialMenuScreen;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import standin.ModLoader;

import org.junit.jupiter.api.Test;

/** The radial menu with Trinkets loaded and allowUnequippedLocket false (the default). */
class RadialMenuTrinketsTest {
    @Test
    void onlyAnEquippedLocketOpensTheMenu() {
        System.setProperty(ModLoader.EXTRA_MODS_PROPERTY, "trinkets");
        var server = TestGame.server(TestGame.boot(null));
        ModLoader.runClient();
        class_310 client = new class_310();
        client.joinServer(server, new GameProfile(UUID.randomUUID(), "Steve"));

        client.field_1724.method_31548().main.set(0, new class_1799(FabricModItems.PET_NECKLACE));
        client.pressKey(86);
        client.tick();
        assertNull(client.field_1755, "a locket only in the inventory does not count");

        TrinketsApi.getTrinketComponent(client.field_1724).get().equip(new class_1799(FabricModItems.PET_NECKLACE));
        client.pressKey(86);
        client.tick();
        assertInstanceOf(FabricRadialMenuScreen.class, client.field_1755);
    }
}
