package net.lordevio.petvault.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_6025;
import net.minecraft.class_7298;
import net.minecraft.server.MinecraftServer;

public final class PetEventLogic {

    // Default heal interval in ticks.
    public static final int DEFAULT_HEAL_INTERVAL_TICKS = 60;

    private PetEventLogic() {}

    /**
     * Only class_6025 and class_7298 entities are handled. The first online player whose vault
     * holds the UUID as summoned gets the death, and the search stops there.
     */
    public static void onLivingDeath(class_1309 entity, List<class_3222> onlinePlayers) {
        if (!(entity instanceof class_6025) && !(entity instanceof class_7298)) return;
        UUID dyingUUID = entity.method_5667();
        for (class_3222 sp : onlinePlayers) {
            if (PetToggleLogic.indexOfSummonedPet(PetVaultServices.STORAGE.getPets(sp), dyingUUID) >= 0) {
                processPetDeath(sp, dyingUUID, entity);
                break;
            }
        }
    }

    /**
     * Player-side death handling for a single pet. If revive_unlocked, capture
     * the dying entity's NBT snapshot and mark the stored PetEntry dead;
     * otherwise remove the pet from the vault. Tameable entities already get
     * vanilla's death message, so only the others are notified here.
     */
    public static void processPetDeath(class_3222 sp, UUID dyingPetUUID, class_1309 entity) {
        // Nothing changes unless this player's list still has the UUID as a summoned entry. The
        // edit is made on a copy and written back once with setPets.
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(sp);
        int idx = PetToggleLogic.indexOfSummonedPet(pets, dyingPetUUID);
        if (idx < 0) return;
        PetEntry dying = pets.get(idx);
        List<PetEntry> updated = new ArrayList<>(pets);

        boolean vanillaNotifies = entity instanceof class_1321;

        if (PetVaultServices.STORAGE.isReviveUnlocked(sp)) {
            // If the live entity cannot be saved, the entry's stored entityData is used as the
            // snapshot instead.
            class_2487 snapshot = PetToggleLogic.saveToNbt(entity, (class_3218) entity.method_37908())
                .orElseGet(() -> dying.entityData().method_10553());
            // These keys are stripped so a revived pet does not bring back the dying entity's hurt
            // and death timers or its velocity.
            snapshot.method_10551("HurtTime");
            snapshot.method_10551("HurtByTimestamp");
            snapshot.method_10551("DeathTime");
            snapshot.method_10551("Motion");
            updated.set(idx, dying.withDead(System.currentTimeMillis(), snapshot));

            if (!vanillaNotifies && PetVaultServices.CONFIG.notifyPetDeath()) {
                sp.method_43502(
                    class_2561.method_43469("pet_vault.death.revive", dying.displayName()),
                    false);
            }
        } else {
            updated.remove(idx);
            if (!vanillaNotifies && PetVaultServices.CONFIG.notifyPetDeath()) {
                sp.method_43502(
                    class_2561.method_43469("pet_vault.death.lost", dying.displayName()),
                    false);
            }
        }
        PetVaultServices.STORAGE.setPets(sp, updated);
    }

    /** Per-tick: drive verify state-machine, decay dead-pet timers, heal stored pets. */
    public static void onPlayerTick(class_1657 player) {
        if (player.method_37908().method_8608()) return;

        // Verify state-machine tick (only meaningful for ServerPlayer).
        if (player instanceof class_3222 sp) {
            PetRecallManager.tick(sp);
        }

        // Both cadences below use game time modulo an interval. They fire only on ticks that land
        // exactly on a multiple.
        long gameTime = player.method_37908().method_8510();

        // Once per second: dead-pet timer expiry.
        if (gameTime % 20L == 0L) {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            boolean changed = false;
            List<PetEntry> updated = new ArrayList<>(pets);
            for (int i = 0; i < updated.size(); i++) {
                PetEntry e = updated.get(i);
                if (e.dead()) {
                    // Revival uses wall-clock time, so it keeps counting when game time does not
                    // advance. A dead entry with no deadSince gives elapsed = now -
                    // Long.MAX_VALUE, which is negative, so it never revives.
                    long elapsed = System.currentTimeMillis() - e.deadSince().orElse(Long.MAX_VALUE);
                    if (elapsed >= PetVaultServices.CONFIG.reviveMs()) {
                        updated.set(i, e.withRevived());
                        changed = true;
                        if (PetVaultServices.CONFIG.notifyPetRespawn()) {
                            ((class_3222) player).method_43502(
                                class_2561.method_43469("pet_vault.revive.respawned", e.displayName()), false);
                        }
                    }
                }
            }
            if (changed) PetVaultServices.STORAGE.setPets(player, updated);
        }

        // Heal cadence comes from the configured interval.
        if (gameTime % PetVaultServices.CONFIG.healIntervalTicks() == 0L) {
            applyOneHealingTick(player);
        }
    }

    /**
     * Stash a summoned pet's final world position when its chunk unloads,
     * so the pet can be located again later.
     */
    public static void onEntityUnloaded(class_1297 entity) {
        if (entity.method_37908().method_8608()) return;
        // Only entities removed with reason class_5529.field_27000 are recorded.
        if (entity.method_35049() != class_1297.class_5529.field_27000) return;
        MinecraftServer server = entity.method_37908().method_8503();
        if (server == null) return;
        UUID uuid = entity.method_5667();
        class_4208 pos = class_4208.method_19443(
            entity.method_37908().method_27983(), entity.method_24515());
        // The first player whose vault has this UUID as summoned gets the position, and the method
        // then returns.
        for (class_3222 sp : server.method_3760().method_14571()) {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(sp);
            int idx = PetToggleLogic.indexOfSummonedPet(pets, uuid);
            if (idx < 0) continue;
            List<PetEntry> updated = new ArrayList<>(pets);
            updated.set(idx, pets.get(idx).withLastKnownPos(pos));
            PetVaultServices.STORAGE.setPets(sp, updated);
            return;
        }
    }

    /**
     * An entry with no entityId counts as absent. Otherwise every level of the server is searched
     * for the UUID.
     */
    private static boolean summonedEntityExists(class_3222 sp, PetEntry e) {
        return e.entityId().map(uuid -> {
            for (class_3218 lvl : sp.method_5682().method_3738()) {
                if (lvl.method_14190(uuid) != null) return true;
            }
            return false;
        }).orElse(false);
    }

    /**
     * Heal every non-summoned, non-dead stored pet by {@code healingRatePercent}% of max health.
     * No-op if healing_unlocked is false.
     */
    public static void applyOneHealingTick(class_1657 player) {
        if (!PetVaultServices.STORAGE.isHealingUnlocked(player)) return;
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        boolean changed = false;
        List<PetEntry> updated = new ArrayList<>(pets);
        for (int i = 0; i < updated.size(); i++) {
            PetEntry e = updated.get(i);
            if (e.summoned() || e.dead()) continue;
            // Entries already at or above max health are skipped. The added amount is not capped
            // here; withHealth caps storedHealth at maxHealth.
            if (e.storedHealth() >= e.maxHealth()) continue;
            // Heal at least 1 HP per tick, even for low max health
            float healAmount = Math.max(e.maxHealth() * (float)(PetVaultServices.CONFIG.healingRatePercent() / 100.0), 1.0f);
            updated.set(i, e.withHealth(e.storedHealth() + healAmount));
            changed = true;
        }
        if (changed) PetVaultServices.STORAGE.setPets(player, updated);
    }

    public static void onPlayerLogin(class_3222 sp) {
        // Reset stale summon flags whose entity no longer exists in any world.
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(sp);
        List<PetEntry> updated = new ArrayList<>(pets);
        for (int i = 0; i < updated.size(); i++) {
            PetEntry e = updated.get(i);
            // Entries whose verify started stay summoned, so the offline healing below skips them.
            if (e.summoned() && !summonedEntityExists(sp, e)) {
                // Try a verify first; if none can be started, clear the summon state right away.
                if (!PetRecallManager.startVerify((class_3218) sp.method_37908(), sp, e)) {
                    updated.set(i, e.resetSummonedState());
                }
            }
        }
        // Logout healing: apply ticks skipped since last logout
        long logoutMs = PetVaultServices.STORAGE.getLogoutTime(sp);
        // A logout time of 0 means none was recorded. It is reset to 0 at the end, so offline
        // healing runs at most once per logout.
        if (logoutMs > 0 && PetVaultServices.STORAGE.isHealingUnlocked(sp)) {
            long elapsedMs = System.currentTimeMillis() - logoutMs;
            // This assumes 50 ms per tick. With an interval of 60, one heal covers 3000 ms, so
            // 600000 ms offline gives 200 heal steps.
            int healTicks = (int)(elapsedMs / (PetVaultServices.CONFIG.healIntervalTicks() * 50L));
            if (healTicks > 0) {
                for (int i = 0; i < updated.size(); i++) {
                    PetEntry e = updated.get(i);
                    if (e.summoned() || e.dead()) continue;
                    if (e.storedHealth() >= e.maxHealth()) continue;
                    // This is the same per-step amount as applyOneHealingTick, multiplied by the
                    // number of missed steps and applied in one go.
                    float healAmount = Math.max(e.maxHealth() * (float)(PetVaultServices.CONFIG.healingRatePercent() / 100.0), 1.0f) * healTicks;
                    updated.set(i, e.withHealth(e.storedHealth() + healAmount));
                }
            }
        }
        PetVaultServices.STORAGE.setPets(sp, updated);
        PetVaultServices.STORAGE.setLogoutTime(sp, 0L);
    }

    public static void onPlayerLogout(class_3222 sp) {
        PetVaultServices.STORAGE.setLogoutTime(sp, System.currentTimeMillis());
        // Drop any in-flight verify transfer interest — the player is gone.
        PetRecallManager.cancelAll(sp);
    }
}
