/*
 * Runs the server-side pet vault actions: summoning a stored pet into the world, storing a
 * summoned one back, storing all summoned pets at once, toggling trigger flags and reordering
 * slots. The actions that change state read the player's pet list from PetVaultServices.STORAGE,
 * edit a copy and write it back with setPets. Summon and store share a per-pet cooldown map keyed
 * by vault UUID. Its four-slot arrays hold a store-ready time and duration, then a summon-ready
 * time and duration. handleDirect picks summon or store from the entry's summoned flag, while
 * unsummonAll stores every eligible pet in one pass. Both fall back to PetRecallManager when a
 * pet's entity is not found in any level.
 */
package net.lordevio.petvault.logic;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.lordevio.petvault.ModTags;
import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1412;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_4208;

import org.slf4j.Logger;

public final class PetToggleLogic {

    /**
     * Used only by saveToNbt, to log serialization exceptions together with the entity's type.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private PetToggleLogic() {}

    /** Searches all server levels for an entity by UUID. Returns null if not found anywhere. */
    private static class_1297 findEntityAcrossLevels(class_3222 player, UUID uuid) {
        // Levels are checked in the server's iteration order and the first hit wins, so a pet is
        // found even in a level other than the player's; null tells callers to try a recall
        // instead.
        for (class_3218 lvl : player.method_5682().method_3738()) {
            class_1297 e = lvl.method_14190(uuid);
            if (e != null) return e;
        }
        return null;
    }

    /** Result of a single pet storage attempt. */
    enum StoreOutcome { STORED, RECALLING, FAILED }

    /**
     * Handles a toggle by vault UUID, or unsummons all pets if empty.
     * Converts vault UUID to slot index, then delegates to handleDirect.
     */
    public static void handleByVaultId(class_3222 player, java.util.Optional<UUID> vaultId,
                                        boolean autoRide, boolean forceSummon) {
        // An empty id is the unsummon-all request, handled without looking at slots.
        if (vaultId.isEmpty()) {
            // Unsummon all
            unsummonAll((class_3218) player.method_37908(), PetVaultServices.STORAGE.getPets(player), player);
            return;
        }
        java.util.List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        // A vault id that matches no slot yields -1 and nothing happens; a match is forwarded with
        // silentLimitFail false, so limit and cooldown feedback are shown.
        int idx = findSlotByVaultId(pets, vaultId.get());
        if (idx >= 0) handleDirect(idx, autoRide, forceSummon, false, player);
    }

    /** Direct server-side toggle: no auto-ride, no force-summon. */
    public static void handleDirect(int slotIndex, class_3222 player) {
        handleDirect(slotIndex, false, false, player);
    }

    /**
     * Direct server-side toggle by slot index.
     * If slotIndex is negative, unsummon all summoned pets.
     */
    public static void handleDirect(int slotIndex, boolean autoRide, boolean forceSummon,
                                    class_3222 player) {
        handleDirect(slotIndex, autoRide, forceSummon, false, player);
    }

    /**
     * Direct server-side toggle with full options.
     * If slotIndex is negative, unsummon all summoned pets.
     * @param silentLimitFail when true, suppresses the summon-cooldown and "limit reached" feedback.
     */
    public static void handleDirect(int slotIndex, boolean autoRide, boolean forceSummon,
                                    boolean silentLimitFail, class_3222 player) {
        // The player's level is cast to the server level type; spawning, effects and storing below
        // all use this level.
        class_3218          level   = (class_3218) player.method_37908();
        java.util.List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);

        if (slotIndex < 0) {
            unsummonAll(level, pets, player);
            return;
        }

        // Out-of-range slots are dropped without feedback and without any write.
        if (slotIndex >= pets.size()) return;

        PetEntry entry = pets.get(slotIndex);
        // summon and store edit this copy, which is written back once at the end, so an early
        // return before that leaves the stored list untouched.
        java.util.List<PetEntry> updated = new java.util.ArrayList<>(pets);

        long now     = System.currentTimeMillis();
        java.util.UUID vid         = entry.vaultId();
        long storeCooldownMs       = PetVaultServices.CONFIG.storeCooldownMs();
        long summonCooldownMs      = PetVaultServices.CONFIG.summonCooldownMs();
        // Arrays read as [store-ready time, store duration, summon-ready time, summon duration]; a
        // pet with no record gets all zeros, which passes both cooldown checks.
        Map<UUID, long[]> cooldowns = new HashMap<>(PetVaultServices.STORAGE.getPetCooldowns(player));
        long[] cd = cooldowns.getOrDefault(vid, new long[]{0L, 0L, 0L, 0L});

        if (!entry.summoned()) {
            // ── Summon path ───────────────────────────────────────────────────
            if (summonCooldownMs > 0 && cd[2] > now) {
                // silentLimitFail hides only the message and sound here; the summon is still
                // refused.
                if (!silentLimitFail) {
                    player.method_43502(class_2561.method_43469("pet_vault.cooldown.summon",
                            entry.displayName(), formatCooldownSecs(cd[2] - now)), true);
                    level.method_43128(null, player.method_23317(), player.method_23318(),
                            player.method_23321(), class_3417.field_14701, class_3419.field_15248, 1.0F, 0.8F);
                }
                return;
            }
            // summon reports its own failures and writes updated at idx only on success, so the
            // summoned flag read back at idx tells whether it worked.
            summon(player, level, entry, slotIndex, updated, autoRide, forceSummon, silentLimitFail);
            if (updated.get(slotIndex).summoned()) {
                // After a successful summon the pet cannot be stored before now + storeCooldownMs,
                // and the summon-ready slot is cleared. Example: storeCooldownMs 3000 at now 10000
                // gives {13000, 3000, 0, summonCooldownMs}.
                cooldowns.put(vid, new long[]{now + storeCooldownMs, storeCooldownMs, 0L, summonCooldownMs});
                PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);
            }
        } else {
            // ── Store path ───────────────────────────────────────────────────
            if (storeCooldownMs > 0 && cd[0] > now) {
                // Unlike the summon cooldown feedback, this message is not governed by
                // silentLimitFail.
                player.method_43502(class_2561.method_43469("pet_vault.cooldown.store",
                        entry.displayName(), formatCooldownSecs(cd[0] - now)), true);
                level.method_43128(null, player.method_23317(), player.method_23318(),
                        player.method_23321(), class_3417.field_14701, class_3419.field_15248, 1.0F, 0.8F);
                return;
            }
            StoreOutcome outcome = store(level, player, entry, slotIndex, updated);
            switch (outcome) {
                // STORED clears the store lock and starts the summon lock; RECALLING blocks
                // another store for the recall's maximum wait and keeps the previous summon slots;
                // FAILED leaves the array as it was, though the map is still written back.
                case STORED     -> cooldowns.put(vid, new long[]{0, storeCooldownMs,
                        now + summonCooldownMs, summonCooldownMs});
                case RECALLING  -> { long waitMs = PetRecallManager.maxWaitMs();
                                     cooldowns.put(vid, new long[]{now + waitMs, waitMs, cd[2], cd[3]}); }
                default         -> { /* FAILED: no cooldown */ }
            }
            PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);
        }

        // Also reached after a refused summon, in which case updated still equals the list read at
        // the start.
        PetVaultServices.STORAGE.setPets(player, updated);
    }

    // ── Summon ────────────────────────────────────────────────────────────────

    private static void summon(net.minecraft.class_1657 player, class_3218 level,
                                PetEntry entry, int idx, java.util.List<PetEntry> updated,
                                boolean autoRide, boolean forceSummon, boolean silentLimitFail) {
        // A negative limit disables the cap and 0 refuses every summon. The count runs over
        // updated, where this entry is not yet summoned, so with a limit of 2 and two pets out, a
        // third is refused.
        int maxSummoned = PetVaultServices.CONFIG.maxSummonedPets();
        if (maxSummoned >= 0) {
            long currentlySummoned = updated.stream().filter(PetEntry::summoned).count();
            if (currentlySummoned >= maxSummoned) {
                // Limit feedback goes only to a server player and only when not silenced.
                if (!silentLimitFail && player instanceof class_3222 sp) {
                    sp.method_43502(class_2561.method_43469("pet_vault.summon.limit", maxSummoned), false);
                    level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_14701, player.method_5634(), 1.0F, 1.0F);
                }
                return;
            }
        }

        if (entry.dead()) {
            // A missing death time counts as 0, so elapsed becomes the whole current time and the
            // pet is ready at once. Example: reviveMs 60000 with death 10000 ms ago leaves 50000
            // ms, shown as 50; integer division drops partial seconds, so 2999 ms shows 2.
            long elapsed = System.currentTimeMillis() - entry.deadSince().orElse(0L);
            long reviveMs = PetVaultServices.CONFIG.reviveMs();
            if (elapsed < reviveMs) {
                long secsLeft = (reviveMs - elapsed) / 1000L;
                if (player instanceof class_3222 sp) {
                    sp.method_43502(class_2561.method_43469("pet_vault.revive.not_ready",
                            entry.displayName(), secsLeft), false);
                }
                return;
            }
            // The revived entry lives only in this local and reaches updated together with the
            // summoned state at the end, so any later return leaves the stored entry dead.
            entry = entry.withRevived();
        }

        net.minecraft.class_1297 entity = null;
        // The saved entity data is tried first so the pet keeps its stored state; the type-id path
        // below runs only when that yields null or the check skips it.
        if (!entry.entityData().method_33133()) {
            entity = net.minecraft.class_1299.method_17842(entry.entityData(), level, e -> e);
        }
        if (entity == null) {
            // An unknown type id or a failed creation ends the summon with nothing written and no
            // message.
            net.minecraft.class_1299<?> entityType = net.minecraft.class_7923.field_41177
                    .method_17966(entry.entityType())
                    .orElse(null);
            if (entityType == null) return;
            entity = entityType.method_5883(level);
            if (entity == null) return;

            // A freshly built entity carries none of the stored state. Tamables are therefore
            // tamed and given the player's UUID, the other branch passes the player to the horse,
            // and the display name is applied.
            if (entity instanceof net.minecraft.class_1321 tamable) {
                tamable.method_6173(true);
                tamable.method_6174(player.method_5667());
            } else if (entity instanceof net.minecraft.class_1496 horse) {
                horse.method_6752(player);
            }

            entity.method_5665(class_2561.method_43470(entry.displayName()));
        }

        // With no safe spot, forceSummon uses the player's position plus player.method_5720()
        // scaled by 2, 0 and 2, with no collision or fluid check. Otherwise the player gets the
        // no-space message and nothing changes.
        Optional<net.minecraft.class_243> safePos = findSafeSpawnPos(level, entity, player);
        net.minecraft.class_243 spawnPos;
        if (safePos.isPresent()) {
            spawnPos = safePos.get();
        } else if (forceSummon) {
            spawnPos = player.method_19538().method_1019(
                player.method_5720().method_18805(2, 0, 2));
        } else {
            if (player instanceof class_3222 sp) {
                sp.method_43502(class_2561.method_43469("pet_vault.summon.no_space",
                        entry.displayName()).method_27692(class_124.field_1061), true);
                level.method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(),
                        class_3417.field_14701, class_3419.field_15248, 1.0F, 0.8F);
            }
            return;
        }

        // From here to the level add the entity is configured before it joins the world.
        entity.method_5814(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
        entity.method_36456(player.method_36454());

        if (entity instanceof net.minecraft.class_1309 living) {
            // storedHealth is applied to restored and freshly built entities alike.
            living.method_6033(entry.storedHealth());
        }
        if (entity instanceof net.minecraft.class_1308 mob) {
            mob.method_5971();
        }

        if (entity instanceof net.minecraft.class_7298 allay) {
            entry.allayLikedPlayer().ifPresent(uuid ->
                allay.method_18868().method_18878(net.minecraft.class_4140.field_38394, uuid));
        }

        if (PetInteractLogic.isStorable(entity.method_5864())) {
            PetInteractLogic.setStorableOwnerTag(entity, player.method_5667());
        }

        // The entity joins the world here; the sound and particles are centred half the entity's
        // height above the spawn point.
        level.method_8649(entity);

        level.method_43128(null, spawnPos.field_1352, spawnPos.field_1351 + entity.method_17682() * 0.5,
                spawnPos.field_1350, class_3417.field_14879, class_3419.field_15254, 0.8F, 0.8F);
        level.method_14199(class_2398.field_23190, spawnPos.field_1352,
                spawnPos.field_1351 + entity.method_17682() * 0.5, spawnPos.field_1350,
                20, 0.3, 0.5, 0.3, 0.1);

        // The entity's UUID and a last known position built from this level and the entity's
        // position are recorded, so later stores and recalls can locate it.
        updated.set(idx, entry.withSummoned(true, entity.method_5667())
                .withLastKnownPos(class_4208.method_19443(level.method_27983(), entity.method_24515())));

        if (autoRide) {
            net.minecraft.class_2960 typeId = net.minecraft.class_7923.field_41177.method_10221(entity.method_5864());
            // Auto-ride needs either the mod's tag or the config's per-type opt-in; a null type id
            // skips the config check.
            boolean rideable = entity.method_5864().method_40124().method_40220(ModTags.AUTO_RIDEABLE)
                    || (typeId != null && PetVaultServices.CONFIG.isEntityAutoRideable(typeId));
            if (rideable) {
                player.method_5804(entity);
            }
        }
    }

    // ── Store ─────────────────────────────────────────────────────────────────

    /** Stores a single pet, returning its outcome. Reports a failed capture to the player. */
    private static StoreOutcome store(class_3218 level, class_3222 player,
                                      PetEntry entry, int idx, java.util.List<PetEntry> updated) {
        // A summoned entry without an entity id cannot be looked up, so it is reported as STORED
        // and receives the normal post-store cooldown from handleDirect.
        if (entry.entityId().isEmpty()) {
            // No entity id — reset to a valid inactive state.
            updated.set(idx, entry.resetSummonedState());
            return StoreOutcome.STORED;
        }

        UUID entityId = entry.entityId().get();
        class_1297 entity = findEntityAcrossLevels(player, entityId);

        // A pet found in any level is captured at once. A capture failure is reported here and
        // leaves updated unchanged, so the entry stays summoned.
        if (entity != null) {
            Optional<PetEntry> stored = captureAndStore(level, entry, entity);
            if (stored.isEmpty()) {
                sendStoreFailed(player, entry.displayName());
                return StoreOutcome.FAILED;
            }
            updated.set(idx, stored.get());
            return StoreOutcome.STORED;
        }

        // Not in any loaded level; try a deferred recall.
        if (PetRecallManager.tryStartRecall(level, player, entry)) {
            // On RECALLING nothing is written to updated here, so the entry stays summoned.
            return StoreOutcome.RECALLING;
        }

        // Recall not possible — mark inactive, keeping the last saved data without its UUID.
        net.minecraft.class_2487 nbt = entry.entityData().method_10553();
        // Only the key "UUID" is removed from the copied data; stored health, max health, name and
        // the allay player carry over unchanged.
        nbt.method_10551("UUID");
        updated.set(idx, entry.stored(entry.storedHealth(), entry.maxHealth(), nbt,
                entry.displayName(), entry.allayLikedPlayer()));
        return StoreOutcome.STORED;
    }

    /**
     * Serializes {@code entity} into a stored entry, removes it from the world with store effects,
     * and returns the updated {@link PetEntry}.
     * Returns {@link Optional#empty()} if serialization fails (caller should report the failure).
     */
    static java.util.Optional<PetEntry> captureAndStore(class_3218 level, PetEntry entry,
                                                         class_1297 entity) {
        // Serialization runs before removal, so a failed save returns empty with the pet still in
        // the world.
        java.util.Optional<net.minecraft.class_2487> nbt = saveToNbt(entity, level);
        if (nbt.isEmpty()) return java.util.Optional.empty();

        float health = entry.storedHealth();
        // A living entity's current health replaces the stored value. The name is read from the
        // entity, so a rename made while summoned is kept.
        if (entity instanceof net.minecraft.class_1309 living) health = living.method_6032();

        String name = entity.method_5477().getString();
        java.util.Optional<java.util.UUID> allayLiked = entry.allayLikedPlayer();
        if (entity instanceof net.minecraft.class_7298 allay) {
            allayLiked = allay.method_18868().method_18904(net.minecraft.class_4140.field_38394);
        }

        // Coordinates are read before removal so the store effects play where the pet stood, at
        // half its height.
        double ex = entity.method_23317(), ey = entity.method_23318() + entity.method_17682() * 0.5, ez = entity.method_23321();
        entity.method_31472();
        level.method_43128(null, ex, ey, ez, class_3417.field_14879, class_3419.field_15254, 0.8F, 1.4F);
        level.method_14199(class_2398.field_11214, ex, ey, ez, 20, 0.3, 0.5, 0.3, 0.1);

        // maxHealth is carried over from the entry rather than read from the entity.
        return java.util.Optional.of(entry.stored(health, entry.maxHealth(), nbt.get(), name, allayLiked));
    }

    // ── Failure helpers ───────────────────────────────────────────────────────

    static void sendStoreFailed(class_3222 player, String petName) {
        // Both failure messages use the same feedback flag as the cooldown messages and share the
        // fail sound below.
        player.method_43502(class_2561.method_43469("pet_vault.store.failed", petName)
                .method_27692(class_124.field_1061), true);
        playStoreFailSound(player);
    }

    static void sendStoreFailedMultiple(class_3222 player, int count) {
        player.method_43502(class_2561.method_43469("pet_vault.store.failed_multiple", count)
                .method_27692(class_124.field_1061), true);
        playStoreFailSound(player);
    }

    private static void playStoreFailSound(class_3222 player) {
        // Played at the player's position in the player's own level, whatever level the pet was
        // in.
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(),
                player.method_23321(), class_3417.field_14701, class_3419.field_15248, 1.0F, 0.8F);
    }

    // ── Unsummon All ──────────────────────────────────────────────────────────

    /**
     * Stores all eligible summoned pets in a single pass and writes the list once.
     * Pets still on store cooldown are skipped.
     * Sends a single summary message for failures or started recalls.
     */
    private static void unsummonAll(class_3218 level, java.util.List<PetEntry> pets, class_3222 player) {
        // Config values and the clock are read once, so every pet in the pass is judged against
        // the same now.
        long now               = System.currentTimeMillis();
        long storeCooldownMs   = PetVaultServices.CONFIG.storeCooldownMs();
        long summonCooldownMs  = PetVaultServices.CONFIG.summonCooldownMs();
        Map<UUID, long[]> cooldowns = new HashMap<>(PetVaultServices.STORAGE.getPetCooldowns(player));
        java.util.List<String> recalling = new java.util.ArrayList<>();
        java.util.List<String> failed    = new java.util.ArrayList<>();

        // The lambda fills cooldowns, recalling and failed as it goes, which relies on this stream
        // being sequential. Each summoned entry maps to its new state and the others pass through
        // unchanged.
        java.util.List<PetEntry> updated = pets.stream().map(e -> {
            if (!e.summoned()) return e;
            long[] cd = cooldowns.getOrDefault(e.vaultId(), new long[]{0L, 0L, 0L, 0L});
            // Pets still on store cooldown are kept as they are, with no message.
            if (storeCooldownMs > 0 && cd[0] > now) return e;

            if (e.entityId().isEmpty()) {
                // No entity id — reset to a valid inactive state.
                cooldowns.put(e.vaultId(), new long[]{0L, storeCooldownMs, now + summonCooldownMs, summonCooldownMs});
                return e.resetSummonedState();
            }

            UUID uuid = e.entityId().get();
            class_1297 entity = findEntityAcrossLevels(player, uuid);

            if (entity != null) {
                java.util.Optional<PetEntry> stored = captureAndStore(level, e, entity);
                if (stored.isEmpty()) {
                    failed.add(e.displayName());
                    // A failed capture keeps the entry and its cooldown as they were and only adds
                    // its name to the summary.
                    return e;
                }
                cooldowns.put(e.vaultId(), new long[]{0L, storeCooldownMs, now + summonCooldownMs, summonCooldownMs});
                return stored.get();
            }

            // Not in any loaded level; try a deferred recall.
            if (PetRecallManager.startRecall(level, player, e)) {
                // A started recall leaves the entry summoned and blocks storing it for the
                // recall's maximum wait, keeping the old summon slots.
                recalling.add(e.displayName());
                long waitMs = PetRecallManager.maxWaitMs();
                cooldowns.put(e.vaultId(), new long[]{now + waitMs, waitMs, cd[2], cd[3]});
                return e;
            }

            // Recall not possible — mark inactive, keeping the last saved data without its UUID.
            cooldowns.put(e.vaultId(), new long[]{0L, storeCooldownMs, now + summonCooldownMs, summonCooldownMs});
            net.minecraft.class_2487 nbt = e.entityData().method_10553();
            nbt.method_10551("UUID");
            return e.stored(e.storedHealth(), e.maxHealth(), nbt, e.displayName(), e.allayLikedPlayer());
        }).collect(java.util.stream.Collectors.toList());

        // The pet list and the cooldown map are each written once, after the whole pass.
        PetVaultServices.STORAGE.setPets(player, updated);
        PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);

        // Store failures take precedence over recall messages.
        if (failed.size() == 1) {
            // One failure is named and several are counted; the recall branches below use the same
            // one-versus-many split and add the acknowledge sound.
            sendStoreFailed(player, failed.get(0));
        } else if (failed.size() > 1) {
            sendStoreFailedMultiple(player, failed.size());
        } else if (recalling.size() == 1) {
            player.method_43502(class_2561.method_43469("pet_vault.recall.loading", recalling.get(0)), true);
            PetRecallManager.playAcknowledgeSound(level, player);
        } else if (recalling.size() > 1) {
            player.method_43502(class_2561.method_43469("pet_vault.recall.loading_multiple", recalling.size()), true);
            PetRecallManager.playAcknowledgeSound(level, player);
        }
    }

    // ── Trigger toggle ────────────────────────────────────────────────────────

    /** Toggles a trigger flag server-side and persists the updated pet list. */
    public static void handleToggleTrigger(class_3222 player, UUID vaultId, TriggerType triggerType) {
        // Only the first entry with this vault id changes; an unknown id writes nothing.
        java.util.List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        for (int i = 0; i < pets.size(); i++) {
            if (pets.get(i).vaultId().equals(vaultId)) {
                java.util.List<PetEntry> updated = new java.util.ArrayList<>(pets);
                updated.set(i, pets.get(i).withTriggerToggled(triggerType));
                PetVaultServices.STORAGE.setPets(player, updated);
                return;
            }
        }
    }

    // ── Swap ──────────────────────────────────────────────────────────────────

    /** Swaps two pets' positions in the player's vault list, identified by vault UUID. */
    public static void handleSwap(class_3222 player, UUID vaultIdA, UUID vaultIdB) {
        java.util.List<PetEntry> pets = new java.util.ArrayList<>(PetVaultServices.STORAGE.getPets(player));
        // Because of the else-if, equal ids never set b, so swapping a pet with itself returns
        // without writing; with duplicate ids the later index is used.
        int a = -1, b = -1;
        for (int i = 0; i < pets.size(); i++) {
            if (pets.get(i).vaultId().equals(vaultIdA)) a = i;
            else if (pets.get(i).vaultId().equals(vaultIdB)) b = i;
        }
        if (a < 0 || b < 0 || a == b) return;
        PetEntry tmp = pets.get(a);
        pets.set(a, pets.get(b));
        pets.set(b, tmp);
        PetVaultServices.STORAGE.setPets(player, pets);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static int findSlotByVaultId(java.util.List<PetEntry> pets, UUID vaultId) {
        // Returns the first matching index, or -1 when none matches, which handleByVaultId treats
        // as no such slot.
        for (int i = 0; i < pets.size(); i++) {
            if (pets.get(i).vaultId().equals(vaultId)) return i;
        }
        return -1;
    }

    public static int indexOfSummonedPet(java.util.List<PetEntry> pets, java.util.UUID entityUUID) {
        for (int i = 0; i < pets.size(); i++) {
            // Entries with no entity id never match, and Optional.of throws if entityUUID is null.
            if (pets.get(i).entityId().equals(java.util.Optional.of(entityUUID))) return i;
        }
        return -1;
    }

    /**
     * Serializes {@code entity} to NBT, dropping its {@code Passengers} list.
     * Does not remove the entity from the world.
     * Returns empty if the entity fails to serialize or is not saved (caller should report failure).
     */
    static java.util.Optional<net.minecraft.class_2487> saveToNbt(net.minecraft.class_1297 entity, class_3218 level) {
        net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
        boolean saved;
        // Any Throwable, errors included, is logged and turned into empty, so callers report a
        // failure instead of the toggle aborting.
        try {
            saved = entity.method_5786(nbt);
        } catch (Throwable t) {
            LOGGER.error("Failed to serialize pet {} for storage", entity.method_5864(), t);
            return java.util.Optional.empty();
        }
        // A false result from the save call also counts as a failure.
        if (!saved) return java.util.Optional.empty();

        // Riders are not stored along with the pet.
        nbt.method_10551("Passengers");
        return java.util.Optional.of(nbt);
    }

    private static java.util.Optional<net.minecraft.class_243> findSafeSpawnPos(class_3218 level,
                                                                                net.minecraft.class_1297 entity,
                                                                                class_1657 player) {
        // The movement kind comes from the navigation object. lavaDweller applies only to entities
        // that neither swim nor fly, and the three flags pick the test in isSuitable.
        boolean swims   = entity instanceof class_1308 m
                       && m.method_5942() instanceof class_1412;
        boolean flies   = entity instanceof class_1308 m
                       && m.method_5942() instanceof net.minecraft.class_1407;
        boolean lavaDweller = !swims && !flies && entity instanceof net.minecraft.class_1309 liv
                           && liv.method_26319(net.minecraft.class_3612.field_15908.method_15785());

        net.minecraft.class_243 origin = player.method_19538();
        // Heights are tried nearest first: level, one down, one up, two down, two up.
        int[] dyOrder = {0, -1, 1, -2, 2};

        // Rings of radius 1 to 5 at 8 directions 45 degrees apart give at most 200 candidates,
        // nearest ring first. Example: radius 1, angle 2 gives rad = π/2, so cx is origin x plus
        // about 0 and cz is origin z plus 1.
        for (int radius = 1; radius <= 5; radius++) {
            for (int angle = 0; angle < 8; angle++) {
                double rad = angle * Math.PI / 4.0;
                double cx  = origin.field_1352 + radius * Math.cos(rad);
                double cz  = origin.field_1350 + radius * Math.sin(rad);
                for (int dy : dyOrder) {
                    double cy = origin.field_1351 + dy;
                    net.minecraft.class_2338 pos = net.minecraft.class_2338.method_49637(cx, cy, cz);
                    // x and z snap to the block centre while y stays at the player's exact height
                    // plus dy, keeping the player's fractional y.
                    net.minecraft.class_243 candidate = new net.minecraft.class_243(pos.method_10263() + 0.5, cy, pos.method_10260() + 0.5);
                    if (isSuitable(level, entity, pos, candidate, swims, flies, lavaDweller))
                        return java.util.Optional.of(candidate);
                }
            }
        }
        return java.util.Optional.empty();
    }

    private static boolean isSuitable(class_3218 level, net.minecraft.class_1297 entity,
                                       net.minecraft.class_2338 pos, net.minecraft.class_243 candidate,
                                       boolean swims, boolean flies, boolean lavaDweller) {
        // Swimmers are judged only by the fluid at pos, with no box test.
        if (swims) {
            return level.method_8316(pos).method_15767(class_3486.field_15517);
        }
        if (lavaDweller) {
            // Lava-dwellers need lava at pos and no fluid directly above.
            return level.method_8316(pos).method_15767(net.minecraft.class_3486.field_15518)
                && level.method_8316(pos.method_10084()).method_15769();
        }
        // The entity's box is moved by the offset from its current position to the candidate, so
        // the clearance test uses its real size at the new spot; swimmers and lava-dwellers return
        // before this.
        net.minecraft.class_243 delta = candidate.method_1020(entity.method_19538());
        net.minecraft.class_238 box = entity.method_5829().method_997(delta);
        if (flies) {
            return level.method_18026(box);
        }
        // Ground-walking / generic entities: require solid ground, no fluid at pos, clear bbox.
        net.minecraft.class_2338 below = pos.method_10074();
        // All three conditions must hold, and the box test runs last.
        return !level.method_8320(below).method_26220(level, below).method_1110()
            && level.method_8316(pos).method_15769()
            && level.method_18026(box);
    }

    /** Formats a remaining cooldown in seconds, rounded up to game-tick resolution (50 ms). */
    private static String formatCooldownSecs(long remainingMs) {
        // Adding 49 before dividing rounds up to whole ticks. Example: 1500 ms gives 1549 / 50 =
        // 30 ticks, 1.5 s, shown as "1.5s"; 1000 ms gives 20 ticks, exactly 1.0, shown as "1s".
        long ticks = (remainingMs + 49L) / 50L;
        double secs = ticks / 20.0;
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's locale.
        return secs == Math.floor(secs) ? (int) secs + "s" : String.format(java.util.Locale.ROOT, "%.1fs", secs);
    }

}
