/*
 * Runs the client and an in-process server together. Each test gets a new server on the class's
 * game directory, a new client and a player joined through it. Pets are stored on the server side
 * with the necklace, and then either ClientPetData is checked or the radial menu is driven by key
 * presses, rendering and mouse clicks. point() turns a slot number into the screen position that
 * click() and the label checks use. Calls to PetToggleLogic act on the server directly, without
 * going through the menu.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.screen.FabricRadialMenuScreen;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import standin.ModLoader;

import org.junit.jupiter.api.Test;

/** Client sync and the radial menu, with the client joined to an in-process server. */
class RadialMenuTest {
    /**
     * Booted once for the class with the store cooldown at zero, so a pet summoned during a test
     * can be stored again at once; the static block then starts the client.
     */
    private static final Path DIR = TestGame.boot("{ \"storeCooldownTicks\": 0 }");
    static { ModLoader.runClient(); }

    private final MinecraftServer server = TestGame.server(DIR);
    private final class_310 client = new class_310();
    /**
     * These are instance fields, so every test method gets its own server, client and player.
     */
    private final class_3222 sp = client.joinServer(server, new GameProfile(UUID.randomUUID(), "Steve"));

    /** A pet tamed by the player, stored on the server with the locket; returns its vault id. */
    private UUID store(class_1299<? extends class_1309> type, String name, float health) {
        class_3218 world = server.method_30002();
        class_1309 pet = type.method_5883(world);
        // Pets of type class_1321 are tamed and given sp's UUID; class_1496 pets get method_6752
        // with sp instead.
        if (pet instanceof class_1321 t) { t.method_6173(true); t.method_6174(sp.method_5667()); }
        if (pet instanceof class_1496 h) h.method_6752(sp);
        pet.method_5665(class_2561.method_43470(name));
        pet.method_6033(health);
        pet.method_5814(2.5, 64, 0.5);
        world.method_8649(pet);
        sp.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        sp.interactWith(pet);
        // The id is read from the client copy with no tick in between, so the sync from storing
        // must reach ClientPetData during interactWith.
        return ClientPetData.pets.get(ClientPetData.pets.size() - 1).vaultId();
    }

    private void openMenu() {
        // The necklace goes into main inventory slot 3 rather than the hand; after key 86 is
        // pressed, the menu opens on the client tick.
        client.field_1724.method_31548().main.set(3, new class_1799(FabricModItems.PET_NECKLACE));
        client.pressKey(86);
        client.tick();
        assertInstanceOf(FabricRadialMenuScreen.class, client.field_1755);
    }

    private static int[] point(int slot) {
        // Slots are 36 degrees apart, giving ten slots starting at -90 degrees. Slot 0 maps to
        // (213, 50), and slot 1, at -54 degrees, maps to about (254, 63).
        double a = Math.toRadians(slot * 36 - 90);
        return new int[]{(int) (213 + Math.cos(a) * 70), (int) (120 + Math.sin(a) * 70)};
    }

    /** Renders with the mouse on the slot, clicks it with the modifiers, then ticks the server. */
    private boolean click(int slot, int button, boolean shift, boolean ctrl) {
        int[] p = point(slot);
        // The render at the point happens before the click, and the modifiers are cleared
        // afterwards so they cannot carry into the next click.
        client.render(p[0], p[1]);
        client.setModifiers(shift, ctrl);
        boolean taken = client.click(p[0], p[1], button);
        client.setModifiers(false, false);
        server.tick();
        return taken;
    }

    private PetEntry pet(int slot) { return ClientPetData.pets.get(slot); }

    private static boolean hasColour(class_4597.Vertex v, int argb) {
        // Splits argb into bytes, with >>> keeping alpha unsigned. For example, 0xFF4488FF gives
        // alpha 255, red 68, green 136 and blue 255.
        return v.alpha() == (argb >>> 24) && v.red() == (argb >> 16 & 0xFF) && v.green() == (argb >> 8 & 0xFF) && v.blue() == (argb & 0xFF);
    }

    @Test
    void serverChangesReachClientPetData() {
        // The client copy starts empty for each join; storing Rex fills it with his display name.
        assertEquals(List.of(), ClientPetData.pets);
        UUID rex = store(class_1299.field_6055, "Rex", 20);
        assertEquals(List.of("Rex"), ClientPetData.pets.stream().map(PetEntry::displayName).toList());

        PetToggleLogic.handleDirect(0, sp);
        assertTrue(pet(0).summoned());
        assertEquals(2000L, ClientPetData.cooldowns.get(rex)[3]);
    }

    @Test
    void openLocketKeyOpensOnlyWithLocketAndNoScreenAndClosesMenu() {
        client.pressKey(86);
        client.tick();
        assertNull(client.field_1755, "no locket");

        client.field_1724.method_31548().main.set(3, new class_1799(FabricModItems.PET_NECKLACE));
        class_437 other = new class_437(class_2561.method_43473()) {};
        client.pressKey(86);
        // The key is pressed and another screen is set before the tick, and the tick must leave
        // that screen in place.
        client.method_1507(other);
        client.tick();
        assertSame(other, client.field_1755, "another screen is open");
        client.method_1507(null);

        openMenu();
        // With the menu open, the same key closes it immediately, before any tick, and the tick
        // afterwards does not reopen it.
        client.pressKey(86);
        assertNull(client.field_1755);
        client.tick();
        assertNull(client.field_1755);
    }

    @Test
    void menuDrawsSlicesLabelsOverlaysAndPreview() {
        PetVaultServices.STORAGE.setReviveUnlocked(sp, true);
        store(class_1299.field_6055, "Rex", 15);
        UUID guard = store(class_1299.field_6055, "Fang", 8);
        store(class_1299.field_6055, "Bit", 3);
        store(class_1299.field_6055, "Ghost", 20);
        store(class_1299.field_6055, "Tired", 20);
        // Fang gets BODYGUARD. The pet in slot 3 is then summoned and killed so it shows as dead,
        // and the pet in slot 4 is summoned and stored so its summon cooldown is running.
        PetToggleLogic.handleToggleTrigger(sp, guard, TriggerType.BODYGUARD);
        PetToggleLogic.handleDirect(3, sp);
        ((class_1309) server.method_30002().method_14190(pet(3).entityId().orElseThrow())).hurt(new class_1282("generic"), 100);
        assertTrue(pet(3).dead());
        PetToggleLogic.handleDirect(4, sp);
        PetToggleLogic.handleDirect(4, sp); // summoned then stored: summon cooldown running

        openMenu();
        int[] p = point(0);
        class_332 ctx = client.render(p[0], p[1]);
        List<class_4597.Vertex> vs = ctx.method_51450().vertices(class_1921.method_51784());
        // 10 slices + 1 cooldown overlay + 1 bodyguard ring, 12 segments of 4 vertices each
        assertEquals(12 * 48, vs.size());
        // Each of these two colours appears on exactly one element's 48 vertices; 0x80AAAAAA
        // unpacks to alpha 128 and 170 on each colour channel.
        assertEquals(48, vs.stream().filter(v -> hasColour(v, 0x80AAAAAA)).count());
        assertEquals(48, vs.stream().filter(v -> hasColour(v, 0xFF4488FF)).count());

        List<class_332.Text> texts = ctx.texts();
        // Five pets fill slots 0 to 4, so slots 5 to 9 draw the grey "<Empty>" label.
        assertEquals(5, texts.stream().filter(t -> t.text().equals("<Empty>") && t.color() == 0xFFAAAAAA).count());
        int[] p1 = point(1);
        // A name is drawn one client.field_1772.field_2000 above the slot point, and its health
        // text at the point itself.
        assertTrue(texts.contains(new class_332.Text("Fang", p1[0], p1[1] - client.field_1772.field_2000, 0xFFFFFFFF)));
        // The three stored health levels, 15, 8 and 3 out of 20, are drawn in three different
        // colours.
        assertTrue(texts.contains(new class_332.Text("8 / 20", p1[0], p1[1], 0xFFFFAA00)));
        assertTrue(texts.stream().anyMatch(t -> t.text().equals("15 / 20") && t.color() == 0xFF55FF55));
        assertTrue(texts.stream().anyMatch(t -> t.text().equals("3 / 20") && t.color() == 0xFFFF5555));
        // The dead pet's remaining revive time reads anywhere from 290 to 300 seconds, depending
        // on how long the test took to get here.
        assertTrue(texts.stream().anyMatch(t -> t.text().matches("29\\ds|300s") && t.color() == 0xFFFF5555));

        // Exactly one entity is previewed: Rex, the pet in slot 0 under the mouse.
        assertEquals(1, ctx.entities().size());
        assertEquals(class_1299.field_6055, ctx.entities().get(0).entity().method_5864());
        assertEquals("Rex", ctx.entities().get(0).entity().method_5477().getString());
    }

    @Test
    void clicksToggleSummonRideForceBodyguardAndSwap() {
        UUID rex = store(class_1299.field_6055, "Rex", 20);
        store(class_1299.field_6139, "Star", 20);
        UUID bit = store(class_1299.field_6055, "Bit", 20);
        openMenu();

        // A left click on slot 0 is taken and summons Rex.
        assertTrue(click(0, 0, false, false));
        assertTrue(pet(0).summoned());

        // At y 200 a plain click on the third pet fails, and the same click with ctrl then forces
        // the summon.
        sp.method_5814(0.5, 200, 0.5); // in the air: no safe spot
        click(2, 0, false, false);
        assertFalse(pet(2).summoned());
        click(2, 0, false, true);
        assertTrue(pet(2).summoned());

        sp.method_5814(0.5, 64, 0.5);
        // A shift left click on the horse summons it and puts sp on it.
        click(1, 0, true, false);
        assertTrue(pet(1).summoned());
        assertSame(server.method_30002().method_14190(pet(1).entityId().orElseThrow()), sp.method_5854(), "rides the horse");

        // A right click on slot 0 toggles BODYGUARD on that pet.
        assertTrue(click(0, 1, false, false));
        assertEquals(java.util.Set.of(TriggerType.BODYGUARD), pet(0).triggers());

        // A shift right click on slot 0 only picks the pet and leaves the order unchanged. The
        // shift right click on slot 2 then swaps the two, putting Bit first and Rex third.
        click(0, 1, true, false);
        assertEquals(rex, pet(0).vaultId());
        click(2, 1, true, false);
        assertEquals(List.of(bit, rex), List.of(pet(0).vaultId(), pet(2).vaultId()));

        // CLIENT_SEND is swapped for a recorder and restored in finally. Clicks with either button
        // on the empty slot 5 are not taken and send nothing.
        List<PetVaultPayload> sent = new ArrayList<>();
        Consumer<PetVaultPayload> send = PetVaultServices.CLIENT_SEND;
        PetVaultServices.CLIENT_SEND = sent::add;
        try {
            assertFalse(click(5, 0, false, false));
            assertFalse(click(5, 1, false, false));
        } finally {
            PetVaultServices.CLIENT_SEND = send;
        }
        assertEquals(List.of(), sent);
    }

    @Test
    void unsummonAllKeyStoresEverySummonedPet() {
        store(class_1299.field_6055, "Rex", 20);
        store(class_1299.field_6055, "Bit", 20);
        store(class_1299.field_6055, "Idle", 20);
        PetToggleLogic.handleDirect(0, sp);
        PetToggleLogic.handleDirect(1, sp);
        UUID rexEntity = pet(0).entityId().orElseThrow();

        // The key press and client tick only send the request, so the pets stay summoned in
        // ClientPetData until the server tick handles it. Afterwards all three pets are still
        // listed, none is summoned, and Rex's entity is gone.
        PetVaultFabricClient.UNSUMMON_ALL_KEY.press();
        client.tick();
        assertTrue(pet(0).summoned(), "queued until the server ticks");
        server.tick();
        assertTrue(ClientPetData.pets.stream().noneMatch(PetEntry::summoned));
        assertEquals(3, ClientPetData.pets.size());
        assertNull(server.method_30002().method_14190(rexEntity));
    }
}
