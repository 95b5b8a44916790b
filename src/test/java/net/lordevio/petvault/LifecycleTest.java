/*
 * Exercises the vault through the game's own events. Pets are stored with the locket next to a
 * joined player and summoned by sending toggle packets and ticking the server. They are then
 * killed, ticked, unloaded, logged out, copied on respawn or reloaded from the saved player file.
 * All tests share one booted directory, and several stop a server and build another on it to see
 * what survives a restart. Assertions read entries from storage, chat notices and the saved NBT
 * under world/playerdata.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.lordevio.petvault.platform.PlatformStorage;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Deaths, ticks, unloads, login and logout, respawn, bodyguards and saving, as the game drives them. */
class LifecycleTest {
    /**
     * Short timers keep the real waits small: revival after one second, and a 10 percent heal
     * every 10 ticks. Snow golems are storable so the healing test can use one.
     */
    private static final Path DIR = TestGame.boot("{\"reviveTimerSeconds\": 1, \"healIntervalTicks\": 10, \"healingRatePercent\": 10.0,"
            + " \"storeCooldownTicks\": 0, \"storableEntities\": [\"minecraft:snow_golem\"]}");
    /**
     * S is the shared storage that every helper and assertion reads.
     */
    private static final PlatformStorage S = PetVaultServices.STORAGE;

    @Test
    void aKilledPetIsKeptDeadWithItsSnapshot_thenRevivedAfterTheTimer() throws Exception {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Rae");
        S.setReviveUnlocked(p, true);
        // The wolf is stored at health 6 so that revival can be seen restoring the full 20.
        UUID wolf = store(p, wolf(p), "Rex", 6), ally = store(p, allay(p), "Ally", 20);
        toggle(p, wolf, ally);
        // Moved after summoning, so the death snapshot's position differs from the one stored at
        // summon.
        entity(p, wolf).method_5814(3.5, 64, 3.5);
        kill(p, wolf, ally);
        for (UUID id : List.of(wolf, ally)) {
            PetEntry e = entry(p, id);
            assertTrue(e.dead() && !e.summoned() && e.entityId().isEmpty());
            // Hurt, death and motion keys are stripped from each snapshot.
            for (String key : List.of("HurtTime", "HurtByTimestamp", "DeathTime", "Motion")) assertFalse(e.entityData().method_10545(key), key);
        }
        // The snapshot is the dying wolf (where it died), not the data stored before the summon.
        assertEquals(3.5, ((class_2499) entry(p, wolf).entityData().method_10580("Pos")).method_10611(0));
        // A tameable gets vanilla's death message, so only the allay is told about here.
        assertEquals(List.of("Ally died and will be revived"), notices(p, "died"));

        // Reaching a multiple of 20 before the second has passed leaves the wolf dead.
        tickUntil(s, 20, 0);
        assertTrue(entry(p, wolf).dead(), "the timer has not run out yet");
        // The revive timer runs on wall-clock time, so the test sleeps past the one second instead
        // of ticking.
        Thread.sleep(1100);
        // Stops one tick short of the next multiple of 20; the next tick revives both pets.
        tickUntil(s, 20, 19);
        assertTrue(entry(p, wolf).dead(), "revival waits for a game time multiple of 20");
        s.tick();
        assertFalse(entry(p, wolf).dead());
        // Revived at its max health of 20, not the 6 it was stored with.
        assertEquals(20f, entry(p, wolf).storedHealth());
        assertEquals(List.of("Rex has been revived", "Ally has been revived"), notices(p, "has been revived"));
    }

    @Test
    void withoutReviveAKilledPetLeavesTheVault() {
        class_3222 p = TestGame.join(TestGame.server(DIR), "Lia");
        UUID wolf = store(p, wolf(p), "Rex", 20), ally = store(p, allay(p), "Ally", 20);
        toggle(p, wolf, ally);
        kill(p, wolf, ally);
        assertEquals(List.of(), S.getPets(p));
        assertEquals(List.of("Ally died and is lost"), notices(p, "died"));
    }

    @Test
    void storedPetsHealEachIntervalWhenUnlocked_atLeastOne_capped() {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Hal");
        // Low, Almost and Out have max health 20, so each heal step is 10 percent, which is 2.
        UUID low = store(p, wolf(p), "Low", 5), almost = store(p, wolf(p), "Almost", 19.5f), out = store(p, wolf(p), "Out", 5);
        UUID frosty = store(p, class_1299.field_6047.method_5883(p.method_37908()), "Frosty", 1); // max 4: 10% is 0.4
        // Out is summoned, and summoned pets are not healed.
        toggle(p, out);
        // A full interval passes while healing is still locked, so nothing changes.
        tickUntil(s, 10, 0);
        assertEquals(List.of(5f, 19.5f, 5f, 1f), health(p, low, almost, out, frosty), "healing is locked");
        S.setHealingUnlocked(p, true);
        // After the unlock, ticking up to game time 9 mod 10 still heals nothing; the next tick
        // lands on the interval.
        tickUntil(s, 10, 9);
        assertEquals(List.of(5f, 19.5f, 5f, 1f), health(p, low, almost, out, frosty), "between intervals");
        s.tick();
        // Worked: Low 5+2 = 7, Almost 19.5+2 capped at 20, Out stays at 5, Frosty 1 plus 0.4
        // raised to the minimum step of 1 = 2.
        assertEquals(List.of(7f, 20f, 5f, 2f), health(p, low, almost, out, frosty));
    }

    @Test
    void unloadRecordsThePlace_loginVerifies_logoutRecordsTimeAndReleasesTicket() throws Exception {
        MinecraftServer s1 = TestGame.server(DIR);
        class_3222 p = TestGame.join(s1, "Uma");
        UUID id = store(p, wolf(p), "Rex", 20);
        toggle(p, id);
        entity(p, id).method_5814(100.5, 64, 100.5);
        class_1923 chunk = new class_1923(new class_2338(100, 64, 100));
        // Unloading the chunk that holds the summoned wolf records its dimension and block
        // position (100, 64, 100) in lastKnownPos.
        s1.method_30002().unloadChunk(chunk);
        assertEquals(Optional.of(class_4208.method_19443(class_1937.field_25179, new class_2338(100, 64, 100))), entry(p, id).lastKnownPos());
        long before = System.currentTimeMillis();
        leave(p);
        // The saved file holds the logout time in milliseconds, taken between before and now.
        long logout = logout("Uma");
        assertTrue(logout >= before && logout <= System.currentTimeMillis());
        s1.stop();

        // A new server on the same directory reads the player's saved file.
        MinecraftServer s2 = TestGame.server(DIR);
        p = TestGame.join(s2, "Uma");
        assertTrue(entry(p, id).summoned(), "a verify was started, so the pet stays summoned");
        // Logging in to the new server puts one ticket on the recorded chunk and keeps the entry
        // summoned; leaving removes the ticket.
        assertEquals(List.of(new class_3215.Ticket(class_3230.field_14033, chunk, 1, chunk)), s2.method_30002().method_14178().tickets());
        leave(p);
        assertEquals(List.of(), s2.method_30002().method_14178().tickets());
    }

    @Test
    void aDimensionChangeRecordsNoPosition() {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Ned");
        UUID id = store(p, wolf(p), "Rex", 20);
        toggle(p, id);
        Optional<class_4208> summonedAt = entry(p, id).lastKnownPos();
        entity(p, id).method_5814(50.5, 64, 50.5);
        // Moving the pet to another world is not an unload, so the position recorded at summon
        // stays as it was.
        entity(p, id).method_5731(s.method_3847(class_1937.field_25180));
        assertEquals(summonedAt, entry(p, id).lastKnownPos());
    }

    @Test
    void loginResetsAStaleSummonWithoutPosition_keepsOneThatExists() throws Exception {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Rita");
        UUID here = store(p, wolf(p), "Here", 20), gone = store(p, wolf(p), "Gone", 20);
        toggle(p, here, gone);
        UUID hereEntity = entry(p, here).entityId().get();
        // Gone's entity is taken away while its entry still says summoned.
        entity(p, gone).method_31472();
        leave(p);
        // As saved by a version that kept no last position.
        class_2487 nbt = saved("Rita");
        class_2499 pets = nbt.method_10562("PetVault").method_10554("pets", 10);
        // Strips last_known_pos from every saved entry, so login has no position to check against.
        for (int i = 0; i < pets.size(); i++) pets.method_10602(i).method_10551("last_known_pos");
        class_2507.write(nbt, file("Rita"));

        // On login, Here keeps its live entity, while Gone is reset: not summoned, no entity id,
        // no UUID in its data and no ticket.
        p = TestGame.join(s, "Rita");
        assertEquals(Optional.of(hereEntity), entry(p, here).entityId());
        assertTrue(entry(p, here).summoned());
        PetEntry reset = entry(p, gone);
        assertFalse(reset.summoned());
        assertEquals(Optional.empty(), reset.entityId());
        assertFalse(reset.entityData().method_10545("UUID"));
        assertEquals(List.of(), s.method_30002().method_14178().tickets());
    }

    @Test
    void loginHealsStoredPetsForTheTimeSpentOffline() throws Exception {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Otto");
        // Healing is unlocked before storing; Out is then summoned and so left out.
        S.setHealingUnlocked(p, true);
        UUID napping = store(p, wolf(p), "Napping", 5), out = store(p, wolf(p), "Out", 5);
        toggle(p, out);
        leave(p);
        long logout = logout("Otto");
        // 1200 ms offline covers at least two heal steps of 10 ticks × 50 ms = 500 ms.
        Thread.sleep(1200);
        long t0 = System.currentTimeMillis();
        p = TestGame.join(s, "Otto");
        long t1 = System.currentTimeMillis();
        // One heal (2 of 20) per 10 ticks of 50 ms spent offline.
        long minSteps = (t0 - logout) / 500, maxSteps = (t1 - logout) / 500;
        float healed = entry(p, napping).storedHealth();
        assertTrue(minSteps >= 2 && healed >= Math.min(20, 5 + 2 * minSteps) && healed <= Math.min(20, 5 + 2 * maxSteps), "healed " + healed);
        assertEquals(5f, entry(p, out).storedHealth(), "a summoned pet is not healed");
        assertEquals(0L, S.getLogoutTime(p), "offline healing is used up by the login");
    }

    @Test
    void respawnKeepsPetsAndUnlocks_aliveCopyKeepsAll_dimensionChangeKeepsVault() {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Res");
        unlockBoth(p);
        UUID id = store(p, wolf(p), "Rex", 20);
        toggle(p, id);
        // A nonzero logout time shows which copy keeps it.
        S.setLogoutTime(p, 1234L);
        List<PetEntry> pets = S.getPets(p);
        long[] cooldown = S.getPetCooldowns(p).get(id);
        assertNotNull(cooldown);

        // The copy made with true keeps pets, unlocks, logout time and cooldowns.
        class_3222 alive = s.method_3760().method_14556(p, true);
        assertEquals(pets, S.getPets(alive));
        assertTrue(S.isReviveUnlocked(alive) && S.isHealingUnlocked(alive));
        assertEquals(1234L, S.getLogoutTime(alive));
        assertArrayEquals(cooldown, S.getPetCooldowns(alive).get(id));

        alive.hurt(new class_1282("generic"), 1000f);
        // After a death, the copy made with false keeps pets and unlocks, but resets the logout
        // time to 0 and has no cooldowns.
        class_3222 respawned = s.method_3760().method_14556(alive, false);
        assertEquals(pets, S.getPets(respawned));
        assertTrue(S.isReviveUnlocked(respawned) && S.isHealingUnlocked(respawned));
        assertEquals(0L, S.getLogoutTime(respawned));
        assertEquals(Map.of(), S.getPetCooldowns(respawned));

        // Changing world leaves the vault untouched.
        respawned.method_5731(s.method_3847(class_1937.field_25180));
        assertEquals(pets, S.getPets(respawned));
    }

    @Test
    void aHurtPlayerCallsItsIdleBodyguards_andStillTakesTheDamage() {
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Bo");
        S.setReviveUnlocked(p, true);
        UUID guard = store(p, wolf(p), "Guard", 20), resting = store(p, wolf(p), "Resting", 20), out = store(p, wolf(p), "Out", 20),
                fallen = store(p, wolf(p), "Fallen", 20), plain = store(p, wolf(p), "Plain", 20);
        // Four wolves get the bodyguard trigger, and Plain has none.
        for (UUID id : List.of(guard, resting, out, fallen)) send(p, new ToggleTriggerPayload(id, TriggerType.BODYGUARD));
        // A tick lets the server act on the trigger packets.
        s.tick();
        toggle(p, resting, resting, out, fallen); // resting: summoned and stored again, so on summon cooldown
        // Fallen dies while revive is unlocked, so it stays in the vault marked dead.
        kill(p, fallen);
        Optional<UUID> outEntity = entry(p, out).entityId();
        int messages = p.receivedMessages().size();

        // The 4 damage still lands (20 to 16). Of the guards only Guard, idle and off cooldown, is
        // summoned, and no notice is sent.
        assertTrue(p.hurt(new class_1282("generic"), 4f));
        assertEquals(16f, p.method_6032());
        assertTrue(entry(p, guard).summoned());
        assertFalse(entry(p, resting).summoned() || entry(p, plain).summoned());
        assertEquals(outEntity, entry(p, out).entityId(), "a summoned guard is not stored");
        assertTrue(entry(p, fallen).dead());
        assertEquals(messages, p.receivedMessages().size(), "no cooldown or revive notice");
    }

    @Test
    void vaultUnlocksAndLogoutTimeSurviveARestart_cooldownsDoNot() throws Exception {
        MinecraftServer s1 = TestGame.server(DIR);
        class_3222 p = TestGame.join(s1, "Pia");
        unlockBoth(p);
        UUID wolf = store(p, wolf(p), "Rex", 20), ally = store(p, allay(p), "Ally", 20);
        // The allay's trigger is part of its entry and must survive the restart.
        send(p, new ToggleTriggerPayload(ally, TriggerType.BODYGUARD));
        // Summoning and then storing the wolf leaves a cooldown, which the restart must not keep.
        toggle(p, wolf, wolf);
        assertFalse(S.getPetCooldowns(p).isEmpty());
        List<PetEntry> pets = S.getPets(p); // with the allay's trigger
        leave(p);
        long logout = logout("Pia");
        assertTrue(logout > 0);
        s1.stop();

        MinecraftServer s2 = TestGame.server(DIR);
        // Loaded as the game loads a player, before JOIN uses up the logout time for offline healing.
        class_3222 loaded = new class_3222(s2, s2.method_30002(), p.getGameProfile());
        loaded.method_5651(saved("Pia"));
        assertEquals(logout, S.getLogoutTime(loaded));
        class_3222 back = TestGame.join(s2, "Pia");
        assertEquals(pets, S.getPets(back));
        assertTrue(S.isReviveUnlocked(back) && S.isHealingUnlocked(back));
        assertEquals(Map.of(), S.getPetCooldowns(back));
    }

    @Test
    void aPlayerSavedWithoutAVaultLoadsWithTheDefaults() throws Exception {
        // A saved player with only a Creative flag and no PetVault compound.
        class_2487 nbt = new class_2487();
        nbt.method_10556("Creative", true);
        Files.createDirectories(file("Nova").getParent());
        class_2507.write(nbt, file("Nova"));
        MinecraftServer s = TestGame.server(DIR);
        class_3222 p = TestGame.join(s, "Nova");
        assertTrue(p.method_31549().field_7477, "the saved file was read");
        assertEquals(List.of(), S.getPets(p));
        assertFalse(S.isReviveUnlocked(p) || S.isHealingUnlocked(p));
        assertEquals(0L, S.getLogoutTime(p));
    }

    // ── The game's part ─────────────────────────────────────────────────────

    private static void unlockBoth(class_3222 p) {
        S.setReviveUnlocked(p, true);
        S.setHealingUnlocked(p, true);
    }

    /**
     * A tamed wolf owned by p that is not yet in the world; store adds it.
     */
    private static class_1493 wolf(class_3222 p) {
        class_1493 wolf = class_1299.field_6055.method_5883(p.method_37908());
        wolf.method_6173(true);
        wolf.method_6174(p.method_5667());
        return wolf;
    }

    /**
     * An allay whose field_38394 memory holds p's UUID, which the vault treats as p owning it.
     */
    private static class_7298 allay(class_3222 p) {
        class_7298 allay = class_1299.field_38384.method_5883(p.method_37908());
        allay.method_18868().method_18878(class_4140.field_38394, p.method_5667());
        return allay;
    }

    /** Spawns the named pet with the given health next to the player, who stores it with the locket; its vault id. */
    private static UUID store(class_3222 p, class_1309 pet, String name, float health) {
        pet.method_5665(class_2561.method_43470(name));
        pet.method_5814(2.5, 64, 0.5);
        pet.method_6033(health);
        p.method_37908().method_8649(pet);
        p.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        p.interactWith(pet);
        List<PetEntry> pets = S.getPets(p);
        // The new entry is taken as the last one; if the interaction stored nothing, this returns
        // an older entry or throws on an empty vault.
        return pets.get(pets.size() - 1).vaultId();
    }

    /** A packet from the player's client reaching the server. */
    private static void send(class_3222 p, PetVaultPayload payload) {
        // Encodes the payload as the client would and hands it to the player's connection as a
        // class_2817 packet.
        class_2540 buf = PacketByteBufs.create();
        payload.write(buf);
        p.field_13987.handle(new class_2817(payload.id(), buf));
    }

    /** A click on each pet in the radial menu, one per tick (the server acts on it in its next tick). */
    private static void toggle(class_3222 p, UUID... vaultIds) {
        for (UUID id : vaultIds) {
            send(p, new TogglePetPayload(Optional.of(id), false, false));
            // The server applies each packet in the tick after the send; passing an id twice
            // toggles that pet twice, summon then store.
            p.method_5682().tick();
        }
    }

    private static void kill(class_3222 p, UUID... vaultIds) {
        // 1000 damage kills outright; the pet must be summoned, or entity throws.
        for (UUID id : vaultIds) entity(p, id).hurt(new class_1282("generic"), 1000f);
    }

    /**
     * Disconnects the player, which runs the logout handling and writes the saved file that
     * logout() reads.
     */
    private static void leave(class_3222 p) { p.field_13987.method_14367(class_2561.method_43470("bye")); }

    /** Ticks at least once, until the overworld's game time modulo {@code every} is {@code at}. */
    private static void tickUntil(MinecraftServer s, int every, int at) {
        // A do-while, so when game time is already at the target a full cycle of every ticks still
        // runs.
        do s.tick(); while (s.method_30002().method_8510() % every != at);
    }

    private static PetEntry entry(class_3222 p, UUID vaultId) {
        // Throws when no entry has this vault id, for example once a killed pet has left the
        // vault.
        return S.getPets(p).stream().filter(e -> e.vaultId().equals(vaultId)).findFirst().orElseThrow();
    }

    private static class_1309 entity(class_3222 p, UUID vaultId) {
        // Finds the live entity by the entry's entity id; throws when the pet is not summoned.
        return (class_1309) ((class_3218) p.method_37908()).method_14190(entry(p, vaultId).entityId().orElseThrow());
    }

    private static List<Float> health(class_3222 p, UUID... ids) {
        return Arrays.stream(ids).map(id -> entry(p, id).storedHealth()).toList();
    }

    private static List<String> notices(class_3222 p, String word) {
        return p.receivedMessages().stream().map(class_2561::getString).filter(m -> m.contains(word)).toList();
    }

    private static Path file(String name) {
        // Player files are named by the name-based UUID of the player's name.
        return DIR.resolve("world/playerdata/" + UUID.nameUUIDFromBytes(name.getBytes()) + ".dat");
    }

    private static class_2487 saved(String name) throws IOException { return class_2507.read(file(name)); }

    /**
     * The logout time is the long "logout" inside the saved PetVault compound.
     */
    private static long logout(String name) throws IOException { return saved(name).method_10562("PetVault").method_10537("logout"); }
}
