/*
 * Drives the mod's items through the same player calls the game makes: interactWith on an entity
 * and useItem in the air. Every test runs against one shared server whose config caps the vault at
 * two pets. Helpers put a stack in the player's hand, spawn entities into one world and build a
 * named, owned wolf. Each test then checks the vault in PetVaultServices.STORAGE, the entities'
 * state and the chat lines the player received, and restores any config it changed in a finally
 * block.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1496;
import net.minecraft.class_1493;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.class_7298;
import net.minecraft.server.MinecraftServer;
import standin.ModLoader;

import org.junit.jupiter.api.Test;

/** A player uses the mod's items on entities and in the air, as the game calls them. */
class ItemUseTest {
    /**
     * The cap of two is what the full-vault message and the magnifier's "1 / 2" header show.
     */
    private static final Path DIR = TestGame.boot("{ \"maxPets\": 2 }");
    private static final MinecraftServer SERVER = TestGame.server(DIR);
    /**
     * All spawns, and the lookups of summoned pets by UUID, go through this one world.
     */
    private static final class_3218 WORLD = SERVER.method_30002();

    /**
     * Joins a new player and puts count of item in the field_5808 hand, the only hand the locket
     * reacts to.
     */
    private static class_3222 playerHolding(String name, class_1935 item, int count) {
        class_3222 player = TestGame.join(SERVER, name);
        player.method_6122(class_1268.field_5808, new class_1799(item, count));
        return player;
    }

    /**
     * Places the entity at (x, 64, 3) before adding it; every call here passes x = 2, so all
     * spawns stand at one spot.
     */
    private static <T extends class_1297> T spawn(class_1299<T> type, double x) {
        T entity = type.method_5883(WORLD);
        entity.method_5814(x, 64, 3);
        WORLD.method_8649(entity);
        return entity;
    }

    /**
     * A wolf owned by owner and named Rex, so storing or inspecting it reports the name Rex.
     */
    private static class_1493 wolfOf(UUID owner) {
        class_1493 wolf = spawn(class_1299.field_6055, 2);
        wolf.method_6173(true);
        wolf.method_6174(owner);
        wolf.method_5665(class_2561.method_43470("Rex"));
        return wolf;
    }

    /**
     * Chat lines so far as plain strings; they pile up across calls unless the list is cleared.
     */
    private static List<String> messages(class_3222 player) {
        return player.receivedMessages().stream().map(class_2561::getString).toList();
    }

    @Test
    void locketStoresTheOwnTamedPetWithoutItsRiders() {
        class_3222 player = playerHolding("Storer", FabricModItems.PET_NECKLACE, 1);
        class_1493 wolf = wolfOf(player.method_5667());
        // Health 13 of 20 lets the entry's stored health and max health be told apart.
        wolf.method_6033(13);
        // A pig rides the wolf, so the snapshot can be checked for having no Passengers.
        assertTrue(spawn(class_1299.field_6093, 2).method_5873(wolf, true));

        // The locket acted, so the call returns field_5812, unlike the field_5811 returned further
        // down when nothing happens.
        assertEquals(class_1269.field_5812, player.interactWith(wolf));

        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        assertEquals(1, pets.size());
        PetEntry entry = pets.get(0);
        assertEquals("minecraft:wolf", entry.entityType().toString());
        assertEquals("Rex", entry.displayName());
        assertEquals(13f, entry.storedHealth());
        assertEquals(20f, entry.maxHealth());
        assertFalse(entry.summoned());
        // The snapshot holds the entity's type id but not its riders, and the wolf itself leaves
        // the world.
        assertEquals("minecraft:wolf", entry.entityData().method_10558("id"));
        assertFalse(entry.entityData().method_10545("Passengers"));
        assertFalse(wolf.method_5805());
        assertEquals("Rex was stored in your vault", TestGame.lastMessage(player));
    }

    @Test
    void locketRefusesWhatIsNotTheirsToStore() {
        class_3222 player = playerHolding("Refused", FabricModItems.PET_NECKLACE, 1);
        // A wolf tamed by a random UUID is refused with a message, yet the call still returns
        // field_5812.
        class_1493 othersWolf = wolfOf(UUID.randomUUID());
        assertEquals(class_1269.field_5812, player.interactWith(othersWolf));
        assertEquals("That is not your pet", TestGame.lastMessage(player));

        // An allay whose field_38394 memory holds someone else's UUID is refused like the foreign
        // wolf.
        class_7298 allay = spawn(class_1299.field_38384, 2);
        allay.method_18868().method_18878(class_4140.field_38394, UUID.randomUUID());
        player.interactWith(allay);
        assertEquals("That is not your pet", TestGame.lastMessage(player));

        class_1493 ownWolf = wolfOf(player.method_5667());
        // Excluding the wolf type blocks even the player's own wolf; the finally block empties the
        // list again for later tests.
        FabricConfig.setExcludedEntities(List.of("minecraft:wolf"));
        try {
            player.interactWith(ownWolf);
        } finally {
            FabricConfig.setExcludedEntities(List.of());
        }
        assertEquals("This creature cannot be stored", TestGame.lastMessage(player));

        // Fills the vault to its cap of two with placeholder entries, so the next store is refused
        // and the message gives the count.
        List<PetEntry> full = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            full.add(new PetEntry(new net.minecraft.class_2960("minecraft:wolf"), "W" + i, false, Optional.empty(), 20, 20,
                    Optional.empty(), new net.minecraft.class_2487(), java.util.Set.of(), UUID.randomUUID()));
        }
        PetVaultServices.STORAGE.setPets(player, full);
        player.interactWith(ownWolf);
        assertEquals("Your vault is full (2 pets)", TestGame.lastMessage(player));
        // Emptied again so the checks below start from an empty vault.
        PetVaultServices.STORAGE.setPets(player, List.of());

        // An ownerless pig that no tag or config makes storable is not taken, nor is the locket used.
        class_1297 pig = spawn(class_1299.field_6093, 2);
        assertEquals(class_1269.field_5811, player.interactWith(pig));
        // None of the refusals removed an entity or used up the single locket.
        assertTrue(pig.method_5805() && othersWolf.method_5805() && allay.method_5805() && ownWolf.method_5805());
        assertEquals(1, player.method_5998(class_1268.field_5808).getCount());
        assertTrue(PetVaultServices.STORAGE.getPets(player).isEmpty());

        // Only the main hand counts.
        player.method_6122(class_1268.field_5808, class_1799.EMPTY);
        // With the locket only in the field_5810 hand, the own wolf is left alone.
        player.method_6122(class_1268.field_5810, new class_1799(FabricModItems.PET_NECKLACE));
        assertEquals(class_1269.field_5811, player.interactWith(ownWolf));
        assertTrue(ownWolf.method_5805());
    }

    @Test
    void configStorableTypeIsStoredAndReleasedWithItsOwnerTag() {
        class_3222 player = playerHolding("Keeper", FabricModItems.PET_NECKLACE, 1);
        // Listing a type in storableEntities lets it be stored even though it has no owner data.
        FabricConfig.setStorableEntities(List.of("minecraft:iron_golem"));
        try {
            player.interactWith(spawn(class_1299.field_6147, 2));
            UUID vaultId = PetVaultServices.STORAGE.getPets(player).get(0).vaultId();
            // Summons the only entry through the toggle logic, then finds the new entity by the
            // entity id the entry now records.
            PetToggleLogic.handleByVaultId(player, Optional.of(vaultId), false, false);
            class_1297 golem = WORLD.method_14190(PetVaultServices.STORAGE.getPets(player).get(0).entityId().orElseThrow());
            // The summoned golem's method_5752 set holds just "pet_vault_owner:" followed by the
            // player's UUID.
            assertEquals(java.util.Set.of("pet_vault_owner:" + player.method_5667()), golem.method_5752());

            // The locket on the summoned pet releases it: the entry goes, the entity stays, untagged.
            player.interactWith(golem);
            // Worked outcome of the release: the vault is empty, the golem is alive and its
            // method_5752 set is empty.
            assertTrue(PetVaultServices.STORAGE.getPets(player).isEmpty());
            assertTrue(golem.method_5805());
            assertTrue(golem.method_5752().isEmpty());
            assertEquals("Iron Golem was released from your vault", TestGame.lastMessage(player));
        } finally {
            FabricConfig.setStorableEntities(List.of());
        }
    }

    @Test
    void magnifierInspectsAnEntity() {
        class_3222 player = playerHolding("Inspector", FabricModItems.KEEPERS_MAGNIFIER, 1);
        class_1493 wolf = wolfOf(player.method_5667());
        // The magnifier sends eight [PVDebug] lines in a fixed order, with health as current /
        // max, and leaves the wolf alive.
        assertEquals(class_1269.field_5812, player.interactWith(wolf));
        assertEquals(List.of("[PVDebug] name=Rex", "[PVDebug] type=minecraft:wolf", "[PVDebug] uuid=" + wolf.method_5667(),
                "[PVDebug] health=20.0 / 20.0", "[PVDebug] ownable=true", "[PVDebug] tamed=true",
                "[PVDebug] ownerName=Inspector", "[PVDebug] ownerUuid=" + player.method_5667()), messages(player));
        assertTrue(wolf.method_5805());
    }

    @Test
    void magnifierListsTheVaultAndWipesItWhenSneaking() {
        class_3222 player = playerHolding("Lister", FabricModItems.KEEPERS_MAGNIFIER, 1);
        // Used in the air with an empty vault, it sends one "empty" line.
        player.useItem(class_1268.field_5808);
        assertEquals("[PVDebug] Vault is empty.", TestGame.lastMessage(player));

        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.interactWith(wolfOf(player.method_5667()));
        PetEntry entry = PetVaultServices.STORAGE.getPets(player).get(0);
        // Summoned so that the listing shows SUMMONED and the uuid of the live entity.
        PetToggleLogic.handleByVaultId(player, Optional.of(entry.vaultId()), false, false);
        class_1297 summoned = WORLD.method_14190(PetVaultServices.STORAGE.getPets(player).get(0).entityId().orElseThrow());
        // Healing is unlocked only so the sneaking wipe can be seen resetting it.
        PetVaultServices.STORAGE.setHealingUnlocked(player, true);
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.KEEPERS_MAGNIFIER));
        // Earlier messages are dropped so the listing can be compared exactly.
        player.receivedMessages().clear();
        player.useItem(class_1268.field_5808);
        // The header shows count / maxPets, and each entry's lines are prefixed with its index.
        assertEquals(List.of("[PVDebug] === Pet Vault (1 / 2) ===", "[0] name=Rex", "[0] type=minecraft:wolf",
                "[0] status=SUMMONED", "[0] health=20.0 / 20.0", "[0] uuid=" + summoned.method_5667()), messages(player));

        // Sneaking turns the same use into a wipe: the entries go, upgrades reset, the summoned
        // entity is removed and the magnifier stays.
        player.setSneaking(true);
        player.useItem(class_1268.field_5808);
        assertEquals("[PVDebug] Vault cleared (1 pets removed). Upgrades reset.", TestGame.lastMessage(player));
        assertTrue(PetVaultServices.STORAGE.getPets(player).isEmpty());
        assertFalse(PetVaultServices.STORAGE.isHealingUnlocked(player));
        assertFalse(summoned.method_5805());
        assertEquals(1, player.method_5998(class_1268.field_5808).getCount());
    }

    @Test
    void goldenBoneTamesOnlyUnownedAnimals() {
        class_3222 player = playerHolding("Tamer", FabricModItems.GOLDEN_BONE, 3);
        class_1493 wild = spawn(class_1299.field_6055, 2);
        // The wild wolf becomes tamed and owned by the player, costing one of the three bones.
        assertEquals(class_1269.field_5812, player.interactWith(wild));
        assertTrue(wild.method_6181());
        assertEquals(player.method_5667(), wild.method_6139());
        assertEquals(2, player.method_5998(class_1268.field_5808).getCount());
        assertEquals("Wolf is now yours", TestGame.lastMessage(player));

        // With field_7477 set, taming the horse spends no bone, so the count stays at 2.
        player.method_31549().field_7477 = true;
        class_1496 horse = spawn(class_1299.field_6139, 2);
        player.interactWith(horse);
        assertTrue(horse.method_6727());
        assertEquals(player.method_5667(), horse.method_6139());
        assertEquals(2, player.method_5998(class_1268.field_5808).getCount());

        UUID owner = UUID.randomUUID();
        class_1493 owned = wolfOf(owner);
        // An animal that already has an owner is passed over: field_5811, owner unchanged, no bone
        // spent.
        assertEquals(class_1269.field_5811, player.interactWith(owned));
        assertEquals(owner, owned.method_6139());
        assertEquals(2, player.method_5998(class_1268.field_5808).getCount());
    }

    @Test
    void crystalsUnlockOnceAndOnlyWhileEnabled() {
        class_3222 player = playerHolding("Crafter", FabricModItems.LIFE_CRYSTAL, 2);
        // The first use unlocks healing and consumes one of the two crystals.
        assertEquals(class_1269.field_5812, player.useItem(class_1268.field_5808));
        assertTrue(PetVaultServices.STORAGE.isHealingUnlocked(player));
        assertEquals(1, player.method_5998(class_1268.field_5808).getCount());
        assertEquals("Pet healing unlocked", TestGame.lastMessage(player));

        // Using a second crystal on an upgrade that is already unlocked fails and keeps the stack.
        assertEquals(class_1269.FAIL, player.useItem(class_1268.field_5808));
        assertEquals("This upgrade is already unlocked", TestGame.lastMessage(player));
        assertEquals(1, player.method_5998(class_1268.field_5808).getCount());

        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.SOUL_CRYSTAL));
        // While the soul crystal is disabled the use fails before unlocking, so revive stays
        // locked and the crystal stays.
        FabricConfig.setEnableSoulCrystal(false);
        try {
            assertEquals(class_1269.FAIL, player.useItem(class_1268.field_5808));
        } finally {
            FabricConfig.setEnableSoulCrystal(true);
        }
        assertEquals("This crystal is disabled on this server", TestGame.lastMessage(player));
        assertFalse(PetVaultServices.STORAGE.isReviveUnlocked(player));
        assertEquals(1, player.method_5998(class_1268.field_5808).getCount());

        // Enabled again, the last soul crystal unlocks revive and leaves the hand empty.
        player.useItem(class_1268.field_5808);
        assertTrue(PetVaultServices.STORAGE.isReviveUnlocked(player));
        assertTrue(player.method_5998(class_1268.field_5808).method_7960());
    }

    /**
     * Tooltip text of a fresh stack of one, built with WORLD and class_1836.BASIC.
     */
    private static List<String> tooltip(class_1935 item) {
        List<class_2561> lines = new ArrayList<>();
        item.method_8389().method_7851(new class_1799(item), WORLD, lines, class_1836.BASIC);
        return lines.stream().map(class_2561::getString).toList();
    }

    @Test
    void tooltipsNameTheKeyAndFollowTheConfig() {
        // The client entrypoint runs and a client object is created before any tooltip is read;
        // the necklace's second line names the open-vault key.
        ModLoader.runClient();
        new class_310();
        assertEquals(List.of("Holds the pets bound to you.", "Press V to open the vault"), tooltip(FabricModItems.PET_NECKLACE));
        assertEquals(3, tooltip(FabricModItems.KEEPERS_MAGNIFIER).size());
        assertEquals(List.of("Use to heal stored pets.", "Stored pets slowly regain health."), tooltip(FabricModItems.LIFE_CRYSTAL));
        // With the life crystal disabled, its tooltip becomes the single disabled line, while the
        // soul crystal's tooltip still has two lines.
        FabricConfig.setEnableLifeCrystal(false);
        try {
            assertEquals(List.of("This crystal is disabled on this server"), tooltip(FabricModItems.LIFE_CRYSTAL));
            assertEquals(2, tooltip(FabricModItems.SOUL_CRYSTAL).size());
        } finally {
            FabricConfig.setEnableLifeCrystal(true);
        }
    }
}
