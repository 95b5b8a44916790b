/*
 * Drives the toggle, trigger and swap payloads end to end. Each test joins a fresh player to one
 * server shared by the class and stores pets by using the necklace on them. It sends payloads
 * through PetVaultServices.CLIENT_SEND and ticks the server once so they are handled, then reads
 * the vault back from PetVaultServices.STORAGE and the client copy in ClientPetData. Cooldowns
 * start at zero from the boot config, and any test that changes FabricConfig puts the value back
 * in a finally block, because that config outlives the test.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1496;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.class_7298;
import net.minecraft.server.MinecraftServer;
import standin.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The radial menu's payloads go from the client over the connection and act on the server. */
class NetworkToggleTest {
    /**
     * This is static, so every test shares one world. Both cooldowns are zero so that a pet can be
     * summoned and stored again within a single test.
     */
    private static final MinecraftServer SERVER = TestGame.server(TestGame.boot("{ \"summonCooldownTicks\": 0, \"storeCooldownTicks\": 0 }"));
    private static final class_3218 WORLD = SERVER.method_30002();
    /**
     * Counts joins across all tests; it gives each player a distinct name and, through join, a
     * different x position.
     */
    private static int players;
    private class_3222 player;

    @BeforeEach
    void join() {
        ModLoader.runClient();
        class_310 client = new class_310();
        String name = "Net" + players++;
        // The UUID is derived from the name, so each player is distinct. After the increment the
        // first player stands at x 64 and the next at 128, so one test's pets and placed blocks
        // never sit on another's ground.
        player = client.joinServer(SERVER, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        player.method_5814(players * 64, 64, 0);
    }

    /**
     * Puts the pet one block east of the player, gives the player the necklace and uses it on the
     * pet. The new entry is read as the last in the list, so this relies on storing appending to
     * the vault.
     */
    private UUID store(class_1297 pet) {
        pet.method_5814(player.method_23317() + 1, 64, player.method_23321());
        WORLD.method_8649(pet);
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.interactWith(pet);
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        return pets.get(pets.size() - 1).vaultId();
    }

    private UUID storeWolf(String name) {
        class_1493 wolf = class_1299.field_6055.method_5883(WORLD);
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        wolf.method_5665(class_2561.method_43470(name));
        return store(wolf);
    }

    /**
     * CLIENT_SEND only hands the payload over; the server acts on it during the tick that follows,
     * so every check after send sees the handled result.
     */
    private void send(net.lordevio.petvault.network.PetVaultPayload payload) {
        PetVaultServices.CLIENT_SEND.accept(payload);
        SERVER.tick();
    }

    private void toggle(UUID vaultId, boolean autoRide, boolean force) {
        // A null vaultId becomes an empty Optional, which the server reads as every summoned pet.
        send(new TogglePetPayload(Optional.ofNullable(vaultId), autoRide, force));
    }

    private PetEntry entry(UUID vaultId) {
        return PetVaultServices.STORAGE.getPets(player).stream().filter(e -> e.vaultId().equals(vaultId)).findFirst().orElseThrow();
    }

    private class_1297 entity(UUID vaultId) {
        return WORLD.method_14190(entry(vaultId).entityId().orElseThrow());
    }

    @Test
    void summonAndStoreOverTheConnection() {
        class_1493 wolf = class_1299.field_6055.method_5883(WORLD);
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        // Health 13 goes into the vault with the pet. It must come back unchanged on summon, and
        // show again in storedHealth after storing.
        wolf.method_6033(13);
        UUID id = store(wolf);

        toggle(id, false, false);
        PetEntry summoned = entry(id);
        assertTrue(summoned.summoned());
        assertTrue(summoned.lastKnownPos().isPresent());
        class_1309 pet = (class_1309) entity(id);
        assertEquals(13f, pet.method_6032());
        // The player stands at a whole-number x, so the pet lands at the centre of the block to
        // the east: player x + 1 + 0.5.
        assertEquals(player.method_23317() + 1.5, pet.method_23317(), 1e-9);
        // The summon also reached the client copy, both the entry itself and a cooldown keyed by
        // this vault id.
        assertEquals(summoned, ClientPetData.pets.get(0));
        assertTrue(ClientPetData.cooldowns.containsKey(id));

        toggle(id, false, false);
        assertFalse(entry(id).summoned());
        assertEquals(13f, entry(id).storedHealth());
        assertFalse(pet.method_5805());
        assertFalse(ClientPetData.pets.get(0).summoned());
    }

    @Test
    void cooldownsBlockWithTheirMessages() {
        UUID id = storeWolf("Rex");
        // Values are in ticks at 20 per second, so 40 shows as "2s" and 30 as "1.5s".
        FabricConfig.setStoreCooldownTicks(40);
        FabricConfig.setSummonCooldownTicks(30);
        try {
            toggle(id, false, false);
            // The second toggle tries to store the pet that was just summoned, and the store
            // cooldown refuses it.
            toggle(id, false, false);
            assertTrue(entry(id).summoned());
            assertEquals("Rex can be stored again in 2s", TestGame.lastMessage(player));
            // With the store cooldown lifted, the next toggle stores the pet; the toggle after
            // that is then blocked by the summon cooldown.
            FabricConfig.setStoreCooldownTicks(0);
            toggle(id, false, false);
            toggle(id, false, false);
            assertFalse(entry(id).summoned());
            assertEquals("Rex can be summoned again in 1.5s", TestGame.lastMessage(player));
        } finally {
            FabricConfig.setStoreCooldownTicks(0);
            FabricConfig.setSummonCooldownTicks(0);
        }
    }

    @Test
    void summonLimitAndDeadPets() {
        UUID first = storeWolf("Rex");
        UUID second = storeWolf("Fang");
        FabricConfig.setMaxSummonedPets(1);
        try {
            toggle(first, false, false);
            toggle(second, false, false);
        } finally {
            // Reset in finally because FabricConfig is shared with every other test on this
            // server.
            FabricConfig.setMaxSummonedPets(-1);
        }
        assertFalse(entry(second).summoned());
        assertEquals("You cannot have more than 1 pets summoned", TestGame.lastMessage(player));

        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        // Fang is rebuilt with health 5 and marked dead 1.5 s ago. That leaves 300 - 1.5 = 298.5
        // s, which the message shows as 298.
        PetEntry fang = entry(second).withHealth(5);
        pets.set(1, fang.withDead(System.currentTimeMillis() - 1500, fang.entityData()));
        PetVaultServices.STORAGE.setPets(player, pets);
        toggle(second, false, false);
        assertFalse(entry(second).summoned());
        assertEquals("Fang will be revived in 298 seconds", TestGame.lastMessage(player));

        // Marked dead 300 s ago, the wait has passed, so the toggle revives and summons Fang at 20
        // health rather than the 5 the entry held.
        pets.set(1, fang.withDead(System.currentTimeMillis() - 300_000, fang.entityData()));
        PetVaultServices.STORAGE.setPets(player, pets);
        toggle(second, false, false);
        assertTrue(entry(second).summoned());
        assertFalse(entry(second).dead());
        assertEquals(20f, ((class_1309) entity(second)).method_6032());
    }

    @Test
    void safeSpawnFollowsHowThePetMoves() {
        UUID wolf = storeWolf("Rex");
        class_7298 allay = class_1299.field_38384.method_5883(WORLD);
        allay.method_18868().method_18878(class_4140.field_38394, player.method_5667());
        UUID flier = store(allay);
        // The storable list is widened only while these two types are stored, and emptied again
        // straight afterwards.
        FabricConfig.setStorableEntities(List.of("minecraft:cod", "minecraft:strider"));
        UUID swimmer = store(class_1299.COD.method_5883(WORLD));
        UUID lavaWalker = store(class_1299.field_23214.method_5883(WORLD));
        FabricConfig.setStorableEntities(List.of());

        // High in the air nothing stands anywhere, but a flier may come.
        double x = player.method_23317();
        // The player moves to y 200 in the same column. From here the wolf is refused with a
        // message, while the pet stored from class_7298 is still summoned.
        player.method_5814(x, 200, 0);
        toggle(wolf, false, false);
        assertFalse(entry(wolf).summoned());
        assertEquals("There is no room to summon Rex", TestGame.lastMessage(player));
        toggle(flier, false, false);
        assertTrue(entry(flier).summoned());

        // A swimmer needs water, a lava walker lava with nothing above.
        toggle(swimmer, false, false);
        // With no water nearby the swimmer gets no spot. Placing one water block beside the player
        // gives it one spot, and the pet must end up in exactly that block.
        assertFalse(entry(swimmer).summoned());
        class_2338 water = class_2338.method_49637(x + 1, 200, 0);
        WORLD.setBlockState(water, class_2680.WATER);
        toggle(swimmer, false, false);
        assertEquals(water, entity(swimmer).method_24515());
        // The lava block sits one below the player's height and two blocks west, and the lava
        // walker must stand in that block.
        class_2338 lava = class_2338.method_49637(x - 2, 199, 0);
        WORLD.setBlockState(lava, class_2680.LAVA);
        toggle(lavaWalker, false, false);
        assertEquals(lava, entity(lavaWalker).method_24515());

        // Forced, the pet comes two blocks ahead of the player.
        toggle(wolf, false, true);
        // The force flag overrides the refusal this same wolf received at this height a moment
        // earlier.
        assertTrue(entry(wolf).summoned());
        assertEquals(2.0, entity(wolf).method_23321() - player.method_23321(), 1e-9);
    }

    @Test
    void aPetStandsInTheBlockThatWasFoundSafe() {
        UUID wolf = storeWolf("Rex");
        // In the eastern half of a block, the first place tried is the block east of the player.
        double x = player.method_23317() + 0.7;
        // Worked case: with the player at 64, x is 64.7, the water lands in block 66, and the pet
        // must stand in block 65. Placing it at x + 1.5 would give 66.2, which is inside the water
        // block.
        player.method_5814(x, 64, 0);
        WORLD.setBlockState(class_2338.method_49637(x + 2, 64, 0), class_2680.WATER);
        toggle(wolf, false, false);
        assertEquals(class_2338.method_49637(x + 1, 64, 0), entity(wolf).method_24515());
    }

    @Test
    void autoRideOnlyOntoRideableTypes() {
        class_1496 horse = class_1299.field_6139.method_5883(WORLD);
        horse.method_6752(player);
        UUID horseId = store(horse);
        UUID wolf = storeWolf("Rex");

        // With autoRide set, the wolf type is summoned but not mounted; only the horse type is
        // ridden by default.
        toggle(wolf, true, false);
        assertTrue(entry(wolf).summoned());
        assertFalse(player.method_5765());
        toggle(horseId, true, false);
        assertSame(entity(horseId), player.method_5854());

        player.method_5848();
        // This toggle stores the wolf, so the next toggle summons it afresh with minecraft:wolf in
        // the extra rideable list, and the player then rides it.
        toggle(wolf, false, false);
        FabricConfig.setExtraRideableEntities(List.of("minecraft:wolf"));
        try {
            toggle(wolf, true, false);
        } finally {
            FabricConfig.setExtraRideableEntities(List.of());
        }
        assertSame(entity(wolf), player.method_5854());
    }

    @Test
    void storingAnUnloadedPetRecallsItThroughAChunkTicket() {
        UUID id = storeWolf("Rex");
        toggle(id, false, false);
        class_1297 wolf = entity(id);
        // The chunk holding the summoned wolf is unloaded, yet lastKnownPos still points at the
        // wolf's block.
        class_1923 chunk = new class_1923(wolf.method_24515());
        WORLD.unloadChunk(chunk);
        assertEquals(wolf.method_24515(), entry(id).lastKnownPos().orElseThrow().method_19446());

        // Storing a pet whose chunk is unloaded does not finish at once: the entry stays summoned
        // and a single chunk ticket is added.
        toggle(id, false, false);
        assertEquals("Calling Rex back...", TestGame.lastMessage(player));
        assertTrue(entry(id).summoned());
        assertEquals(1, WORLD.method_14178().tickets().size());

        // Two more ticks load the chunk and store the pet. The ticket is dropped and the wolf
        // entity no longer exists in the world.
        SERVER.tick();
        SERVER.tick();
        assertFalse(entry(id).summoned());
        assertTrue(WORLD.method_14178().tickets().isEmpty());
        assertNull(WORLD.method_14190(wolf.method_5667()));
    }

    @Test
    void aRecallThatFindsNothingTimesOutAndNoPositionFallsBackAtOnce() {
        UUID id = storeWolf("Rex");
        toggle(id, false, false);
        // After entity(id).method_31472() runs, the recall started by the next toggle finds no
        // entity.
        entity(id).method_31472();
        toggle(id, false, false);
        // Counting the tick inside send, the entry stays summoned through 199 ticks and is
        // returned on the 200th. It comes back with a message, without the UUID key in its
        // entityData, and with no tickets left behind.
        for (int i = 0; i < 198; i++) SERVER.tick();
        assertTrue(entry(id).summoned());
        SERVER.tick();
        assertFalse(entry(id).summoned());
        assertFalse(entry(id).entityData().method_10545("UUID"));
        assertEquals("Rex could not be found and was returned to the vault", TestGame.lastMessage(player));
        assertTrue(WORLD.method_14178().tickets().isEmpty());

        // The whole vault is replaced by one entry marked summoned with an entity id that exists
        // nowhere. Storing it then finishes within the send's single tick and adds no ticket.
        UUID gone = UUID.randomUUID();
        PetEntry noPos = entry(id).withSummoned(true, gone);
        PetVaultServices.STORAGE.setPets(player, List.of(noPos));
        toggle(id, false, false);
        assertFalse(entry(id).summoned());
        assertTrue(WORLD.method_14178().tickets().isEmpty());
    }

    @Test
    void theEmptyVaultIdStoresEverySummonedPet() {
        UUID rex = storeWolf("Rex");
        UUID fang = storeWolf("Fang");
        toggle(rex, false, false);
        toggle(fang, false, false);
        // Both pets' chunks are unloaded, so storing all pets must recall each of them through a
        // ticket.
        class_1923 rexChunk = new class_1923(entity(rex).method_24515());
        class_1923 fangChunk = new class_1923(entity(fang).method_24515());
        WORLD.unloadChunk(rexChunk);
        WORLD.unloadChunk(fangChunk);

        // The message counts the pets being recalled; two ticks later none is summoned.
        toggle(null, false, false);
        assertEquals("Calling 2 pets back...", TestGame.lastMessage(player));
        SERVER.tick();
        SERVER.tick();
        assertTrue(PetVaultServices.STORAGE.getPets(player).stream().noneMatch(PetEntry::summoned));
    }

    @Test
    void triggerToggleAndSwap() {
        UUID rex = storeWolf("Rex");
        UUID fang = storeWolf("Fang");
        // Each trigger payload flips membership, so the first adds BODYGUARD and the second
        // removes it. The client copy follows the server.
        send(new ToggleTriggerPayload(rex, TriggerType.BODYGUARD));
        assertEquals(Set.of(TriggerType.BODYGUARD), entry(rex).triggers());
        assertEquals(Set.of(TriggerType.BODYGUARD), ClientPetData.pets.get(0).triggers());
        send(new ToggleTriggerPayload(rex, TriggerType.BODYGUARD));
        assertEquals(Set.of(), entry(rex).triggers());

        // A swap exchanges the two entries' positions in the stored list.
        send(new SwapPetsPayload(rex, fang));
        assertEquals(List.of(fang, rex), PetVaultServices.STORAGE.getPets(player).stream().map(PetEntry::vaultId).toList());
        // This snapshot must stay equal after a swap with an unknown id, a trigger for an unknown
        // pet and a toggle of an unknown pet.
        List<PetEntry> before = PetVaultServices.STORAGE.getPets(player);
        send(new SwapPetsPayload(rex, UUID.randomUUID()));
        send(new ToggleTriggerPayload(UUID.randomUUID(), TriggerType.BODYGUARD));
        toggle(UUID.randomUUID(), false, false);
        assertEquals(before, PetVaultServices.STORAGE.getPets(player));
    }
}
