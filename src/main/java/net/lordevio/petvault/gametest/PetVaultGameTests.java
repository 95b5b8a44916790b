/*
 * Registers in-world game tests for the mod's pet storage features, together with the test-only
 * environment and test-instance types they run under. Each test creates a FakePlayer and spawns
 * mobs in the test area. It then either posts a PlayerInteractEvent.EntityInteract on the NeoForge
 * event bus or calls PetToggleLogic, ModEvents or BodyguardHandler directly. Most tests check the
 * player's PETS attachment and the world a few ticks later through runAfterDelay; a few check in
 * the same tick. Tests that need non-default settings run under environment definitions whose
 * setup writes Config values or rebinds entity tags and whose teardown writes them back.
 * registerCodecTypes registers, on the mod event bus, the codecs that these types report through
 * codec().
 */
package net.lordevio.petvault.gametest;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.lordevio.petvault.Config;
import net.lordevio.petvault.ModTags;
import net.lordevio.petvault.attachment.ModAttachments;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.event.BodyguardHandler;
import net.lordevio.petvault.event.ModEvents;
import net.lordevio.petvault.item.ModItems;
import net.lordevio.petvault.item.UpgradeCrystalItem;
import net.lordevio.petvault.logic.PetEventLogic;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PetVaultGameTests {

    private PetVaultGameTests() {}

    /**
     * Receives the RegisterGameTestsEvent and first registers the shared no-op environment. It
     * then builds TestData variants that differ only in environment and tick limit. For each test
     * it registers one anonymous PVTest whose run() forwards to a static test method. Every test
     * id sits in the pet_vault namespace and every test uses the same pet_vault:empty structure.
     * Which TestData a test receives decides which Config or tag overrides are in force while it
     * runs. Moving a test to another TestData therefore changes its preconditions, not just its
     * timeout.
     */
    public static void register(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "standard"),
                new NoopEnv());

        // All tests share this structure id. The tests place everything they need themselves with
        // spawn calls at BlockPos values relative to the test origin, such as (2, 2, 2).
        Identifier structure = Identifier.fromNamespaceAndPath("pet_vault", "empty");
        // The TestData arguments are the environment holder, the structure, a tick limit of 100,
        // zero setup ticks, required set to true, and no rotation. baseData serves tests that
        // finish after a single short delay or in the same tick.
        TestData<Holder<TestEnvironmentDefinition<?>>> baseData =
                new TestData<>(env, structure, 100, 0, true, Rotation.NONE);
        // Identical to baseData except for a tick limit of 200. It is used by tests that chain
        // several runAfterDelay steps, each of which adds ticks before the final check.
        TestData<Holder<TestEnvironmentDefinition<?>>> longData =
                new TestData<>(env, structure, 200, 0, true, Rotation.NONE);

        // The anonymous subclass captures nothing and only routes run() to the static method. The
        // helper h passed in is the framework's handle for this one test instance, and it provides
        // spawning, delays and pass or fail reporting.
        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "register_pet"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { registerPet(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "summon_then_store"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { summonThenStore(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "unregister_pet"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { unregisterPet(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "register_pet_riding_vehicle"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { registerPetRidingVehicle(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "unregister_ownerless_pet"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { unregisterOwnerlessPet(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "dimension_change_retains_vault"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { dimensionChangeRetainsVault(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "death_retains_vault"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { deathRetainsVault(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "pet_stays_summoned_when_entity_vanishes_passively"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { petStaysSummonedWhenEntityVanishesPassively(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "store_attempt_starts_recall_when_last_known_pos_present"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { storeAttemptStartsRecallWhenLastKnownPosPresent(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "store_falls_back_immediately_with_no_last_known_pos"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { storeFallsBackImmediatelyWithNoLastKnownPos(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "store_all_pets"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { storeAllPets(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "pet_dies_starts_revive_timer"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { petDiesStartsReviveTimer(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "vault_full_rejects_registration"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { vaultFullRejectsRegistration(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "passive_healing_increments_health"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { passiveHealingIncrementsHealth(h); }
        });

        // A separate environment is registered for each config override. Its setup runs before any
        // test that uses crystalData, and its teardown runs after that test, so the crystal flags
        // are only off while that test runs.
        Holder<TestEnvironmentDefinition<?>> crystalDisabledEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "crystal_disabled"),
                new CrystalDisabledEnv());

        TestData<Holder<TestEnvironmentDefinition<?>>> crystalData =
                new TestData<>(crystalDisabledEnv, structure, 100, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "crystal_disabled_blocks_use"),
                new PVTest(crystalData) {
            @Override public void run(GameTestHelper h) { crystalDisabledBlocksUse(h); }
        });

        // The 1 given here becomes the MAX_SUMMONED_PETS value that maxSummonedPetsLimit relies
        // on. With that limit, the first summon succeeds and the second is refused while the first
        // pet is still out.
        Holder<TestEnvironmentDefinition<?>> maxSummonedEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "max_summoned_1"),
                new MaxSummonedEnv(1));

        TestData<Holder<TestEnvironmentDefinition<?>>> maxSummonedData =
                new TestData<>(maxSummonedEnv, structure, 100, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "max_summoned_pets_limit"),
                new PVTest(maxSummonedData) {
            @Override public void run(GameTestHelper h) { maxSummonedPetsLimit(h); }
        });

        // Puts minecraft:wolf into the excluded-entities config.
        // excludedEntityConfigBlocksRegistration therefore expects a tamed, owned wolf to be
        // refused, although the same setup stores the wolf in registerPet.
        Holder<TestEnvironmentDefinition<?>> excludedConfigEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "wolf_excluded_config"),
                new ExcludedConfigEnv("minecraft:wolf"));

        TestData<Holder<TestEnvironmentDefinition<?>>> excludedData =
                new TestData<>(excludedConfigEnv, structure, 100, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "excluded_entity_config_blocks_registration"),
                new PVTest(excludedData) {
            @Override public void run(GameTestHelper h) { excludedEntityConfigBlocksRegistration(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "bodyguard_summons_on_hit"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { bodyguardSummonsOnHit(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "swap_pets_reorders_vault"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { swapPetsReordersVault(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "golden_bone_tames_untamed_animal"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { goldenBoneTamesUntamedAnimal(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "golden_bone_ignores_already_tamed"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { goldenBoneIgnoresAlreadyTamed(h); }
        });

        // Sets both the summon and the store cooldown to 100 ticks. The four tests using
        // cooldownData either act in the same tick as a summon or inject their own cooldown entry,
        // so a cooldown is always still running when they check.
        Holder<TestEnvironmentDefinition<?>> cooldownEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "cooldown_100t"),
                new CooldownEnv(100, 100));

        // Uses the same 100-tick test limit as baseData. The 100 passed to CooldownEnv above is a
        // cooldown length, not this limit.
        TestData<Holder<TestEnvironmentDefinition<?>>> cooldownData =
                new TestData<>(cooldownEnv, structure, 100, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "store_blocked_during_summon_cooldown"),
                new PVTest(cooldownData) {
            @Override public void run(GameTestHelper h) { storeBlockedDuringSummonCooldown(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "summon_blocked_during_store_cooldown"),
                new PVTest(cooldownData) {
            @Override public void run(GameTestHelper h) { summonBlockedDuringStoreCooldown(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "unsummon_all_respects_store_cooldown"),
                new PVTest(cooldownData) {
            @Override public void run(GameTestHelper h) { unsummonAllRespectsStoreCooldown(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "trigger_does_not_bypass_summon_cooldown"),
                new PVTest(cooldownData) {
            @Override public void run(GameTestHelper h) { triggerDoesNotBypassSummonCooldown(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "auto_ride_skips_non_rideable_mob"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { autoRideSkipsNonRideableMob(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "allay_liked_player_persists_through_summon"),
                new PVTest(longData) {
            @Override public void run(GameTestHelper h) { allayLikedPlayerPersistsThroughSummon(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "allay_not_liked_rejects_registration"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { allayNotLikedRejectsRegistration(h); }
        });

        // Adds pet_vault:storable to minecraft:iron_golem at setup; the original tags are restored
        // at teardown.
        Holder<TestEnvironmentDefinition<?>> golemStorableEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "golem_storable"),
                new GolemStorableEnv());

        // The golem-tag environment at two tick limits. The 200-tick variant below is used by the
        // steal test, which nests three two-tick delays.
        TestData<Holder<TestEnvironmentDefinition<?>>> golemStorableData =
                new TestData<>(golemStorableEnv, structure, 100, 0, true, Rotation.NONE);
        TestData<Holder<TestEnvironmentDefinition<?>>> golemStorableLongData =
                new TestData<>(golemStorableEnv, structure, 200, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "storable_tagged_entity_registered"),
                new PVTest(golemStorableData) {
            @Override public void run(GameTestHelper h) { storableTaggedEntityRegistered(h); }
        });

        // Runs under baseData rather than the golem environment. The iron golem therefore keeps
        // its unmodified tags here, which is the condition this rejection test depends on.
        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "non_storable_ownerless_entity_rejected"),
                new PVTest(baseData) {
            @Override public void run(GameTestHelper h) { nonStorableOwnerlessEntityRejected(h); }
        });

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "storable_entity_cannot_be_stolen_after_summon"),
                new PVTest(golemStorableLongData) {
            @Override public void run(GameTestHelper h) { storableEntityCannotBeStolenAfterSummon(h); }
        });

        // Makes the iron golem storable through the storable-entities config list instead of the
        // tag. This covers the config route, while golem_storable covers the tag route.
        Holder<TestEnvironmentDefinition<?>> storableConfigEnv = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("pet_vault", "golem_storable_config"),
                new StorableConfigEnv("minecraft:iron_golem"));

        TestData<Holder<TestEnvironmentDefinition<?>>> storableConfigData =
                new TestData<>(storableConfigEnv, structure, 100, 0, true, Rotation.NONE);

        event.registerTest(Identifier.fromNamespaceAndPath("pet_vault", "storable_entity_config_allows_registration"),
                new PVTest(storableConfigData) {
            @Override public void run(GameTestHelper h) { storableEntityConfigAllowsRegistration(h); }
        });
    }

    // -------------------------------------------------------------------------
    // Tests
    // -------------------------------------------------------------------------

    private static void allayLikedPlayerPersistsThroughSummon(GameTestHelper h) {
        // Registers an allay whose LIKED_PLAYER memory points at the interacting player, then
        // summons it back. The test checks that the liked player is held in the stored entry and
        // is written back into the new allay's brain memory.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // spawnWithNoFreeWill spawns the mob with its AI disabled, so the allay stays at (2, 2, 2)
        // where the player was placed.
        Allay allay = h.spawnWithNoFreeWill(EntityTypes.ALLAY, new BlockPos(2, 2, 2));
        // The memory holds the FakePlayer's random UUID. Both later checks compare against this
        // same UUID: first in the stored entry, then on the summoned allay.
        allay.getBrain().setMemory(MemoryModuleType.LIKED_PLAYER, player.getUUID());

        // Posting the event directly on NeoForge.EVENT_BUS runs the mod's own listeners as a
        // main-hand right-click with the necklace would. Vec3.ZERO is passed as the interaction's
        // hit location.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, allay, Vec3.ZERO));

        // Two ticks pass before the attachment is read, so any work the listener schedules has a
        // chance to finish before the entry list is inspected.
        h.runAfterDelay(2, () -> {
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Allay not registered — expected 1 stored pet, got " + pets.size());
                return;
            }
            // An empty Optional and a different UUID both fail here. The entry must name exactly
            // this player.
            if (pets.get(0).allayLikedPlayer().isEmpty() || !pets.get(0).allayLikedPlayer().get().equals(player.getUUID())) {
                h.fail("allayLikedPlayer not captured on store");
                return;
            }

            // handleDirect with index 0 toggles the first vault entry. Because that entry is
            // currently stored, the toggle is a summon.
            PetToggleLogic.handleDirect(0, player);
            h.runAfterDelay(2, () -> {
                // After a summon, entityId holds the UUID of the new entity. orElse(null) turns an
                // absent id into the failure path below.
                UUID spawnedId = player.getData(ModAttachments.PETS.get()).get(0).entityId().orElse(null);
                if (spawnedId == null) {
                    h.fail("Allay failed to summon");
                    return;
                }
                // Looks the UUID up in the test level only. Both a missing entity and a non-allay
                // fall through the instanceof pattern to the failure.
                Entity spawned = h.getLevel().getEntity(spawnedId);
                if (!(spawned instanceof Allay summonedAllay)) {
                    h.fail("Summoned entity is not an Allay");
                    return;
                }
                // The memory is read back from the summoned allay's own brain, not from the vault
                // entry, so this proves the value was applied to the new entity.
                Optional<UUID> liked = summonedAllay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
                if (liked.isEmpty() || !liked.get().equals(player.getUUID())) {
                    h.fail("LIKED_PLAYER memory not restored on summon");
                    return;
                }
                h.succeed();
            });
        });
    }

    /**
     * Same setup as the liked-player test, except the allay likes a random unrelated UUID. The
     * necklace interaction must therefore leave the allay in the world and add no entry.
     */
    private static void allayNotLikedRejectsRegistration(GameTestHelper h) {
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Allay allay = h.spawnWithNoFreeWill(EntityTypes.ALLAY, new BlockPos(2, 2, 2));
        // UUID.randomUUID cannot collide in practice with the FakePlayer's own random UUID, so the
        // allay always likes someone else.
        allay.getBrain().setMemory(MemoryModuleType.LIKED_PLAYER, UUID.randomUUID());

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, allay, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            // A stored allay is removed from the world, so isAlive doubles as the check that
            // nothing was captured.
            if (!allay.isAlive()) {
                h.fail("Allay should not be captured by a non-liked player");
                return;
            }
            // Checked after the isAlive test, so a failure here means an entry was added while the
            // allay itself was left in place.
            if (player.getData(ModAttachments.PETS.get()).size() != 0) {
                h.fail("Vault should remain empty");
                return;
            }
            h.succeed();
        });
    }

    private static void storableTaggedEntityRegistered(GameTestHelper h) {
        // Runs under golem_storable, so the iron golem carries pet_vault:storable although nothing
        // owns it. One tick after the interaction, the golem must be gone and exactly one entry
        // must exist.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // Iron golems have no owner to set. Storing one here rests only on the tag added by the
        // environment.
        Entity golem = h.spawnWithNoFreeWill(EntityTypes.IRON_GOLEM, new BlockPos(2, 2, 2));

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, golem, Vec3.ZERO));

        h.runAfterDelay(1, () -> {
            // A golem still alive after one tick means the interaction left it in the world, so
            // the vault check below is skipped.
            if (golem.isAlive()) {
                h.fail("Iron golem still alive — not stored by locket interaction");
                return;
            }
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Expected 1 stored pet, got " + pets.size());
                return;
            }
            h.succeed();
        });
    }

    private static void storableEntityConfigAllowsRegistration(GameTestHelper h) {
        // Same steps as storableTaggedEntityRegistered but under the storable config environment.
        // There the golem's tags are untouched and only Config.STORABLE_ENTITIES names
        // minecraft:iron_golem.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // The entity type matches the id the environment wrote into the config,
        // minecraft:iron_golem.
        Entity golem = h.spawnWithNoFreeWill(EntityTypes.IRON_GOLEM, new BlockPos(2, 2, 2));

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, golem, Vec3.ZERO));

        h.runAfterDelay(1, () -> {
            if (golem.isAlive()) {
                h.fail("Iron golem still alive — storableEntities config did not opt it in");
                return;
            }
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Expected 1 stored pet, got " + pets.size());
                return;
            }
            h.succeed();
        });
    }

    private static void nonStorableOwnerlessEntityRejected(GameTestHelper h) {
        // Without the tag and without the config entry, an ownerless iron golem must stay alive
        // and the vault must stay empty after the necklace interaction.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // Same spawn as the two storable tests. Only the environment differs, so the outcome
        // isolates the opt-in checks.
        Entity golem = h.spawnWithNoFreeWill(EntityTypes.IRON_GOLEM, new BlockPos(2, 2, 2));

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, golem, Vec3.ZERO));

        h.runAfterDelay(1, () -> {
            if (!golem.isAlive()) {
                h.fail("Iron golem should not be stored — not in the storable tag");
                return;
            }
            if (!player.getData(ModAttachments.PETS.get()).isEmpty()) {
                h.fail("Vault should be empty — iron golem is not storable by default");
                return;
            }
            h.succeed();
        });
    }

    private static void storableEntityCannotBeStolenAfterSummon(GameTestHelper h) {
        // Player A stores a storable golem and summons it. Player B, a second FakePlayer with a
        // necklace, then interacts with the summoned golem. The golem must stay alive, B's vault
        // must stay empty, and A's entry must still be summoned.
        FakePlayer playerA = freshPlayer(h.getLevel());
        playerA.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        playerA.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Entity golem = h.spawnWithNoFreeWill(EntityTypes.IRON_GOLEM, new BlockPos(2, 2, 2));

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                playerA, InteractionHand.MAIN_HAND, golem, Vec3.ZERO));

        // Two ticks let A's registration finish before the vault size is checked and the summon is
        // requested.
        h.runAfterDelay(2, () -> {
            List<PetEntry> petsA = playerA.getData(ModAttachments.PETS.get());
            if (petsA.size() != 1) {
                h.fail("Expected 1 stored pet for player A, got " + petsA.size());
                return;
            }

            // Summon the golem back into the world under player A
            PetToggleLogic.handleDirect(0, playerA);
            h.runAfterDelay(2, () -> {
                // Reads the summoned entity's UUID from A's entry rather than searching the area,
                // so the later steps work on exactly the entity A summoned.
                UUID summonedId = playerA.getData(ModAttachments.PETS.get()).get(0).entityId().orElse(null);
                if (summonedId == null) {
                    h.fail("Entity UUID missing after summon");
                    return;
                }
                // getEntityInAnyDimension looks the UUID up across all of the server's levels, not
                // only the test level.
                Entity summonedGolem = h.getLevel().getEntityInAnyDimension(summonedId);
                if (summonedGolem == null) {
                    h.fail("Summoned golem not found in level");
                    return;
                }

                // Player B interacts — golem should be untouchable
                FakePlayer playerB = freshPlayer(h.getLevel());
                playerB.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
                // B is placed exactly at the summoned golem's position, so distance is not a
                // factor in B's attempt.
                playerB.setPos(summonedGolem.position());

                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                        playerB, InteractionHand.MAIN_HAND, summonedGolem, Vec3.ZERO));

                h.runAfterDelay(2, () -> {
                    // A golem that is no longer alive means B's interaction removed it from the
                    // world, as storing does.
                    if (!summonedGolem.isAlive()) {
                        h.fail("Golem was stolen — discarded by player B's interaction");
                        return;
                    }
                    if (!playerB.getData(ModAttachments.PETS.get()).isEmpty()) {
                        h.fail("Golem was stolen — registered into player B's vault");
                        return;
                    }
                    // This last check catches the case where B's attempt neither removes the golem
                    // nor adds it to B's vault but still changes A's entry.
                    if (!playerA.getData(ModAttachments.PETS.get()).get(0).summoned()) {
                        h.fail("Golem should still be summoned under player A");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    /**
     * Calls the non-public Holder.Reference#bindTags(Collection) by reflection and passes the
     * whole list. The list becomes the holder's complete tag set; it is not added to the existing
     * tags. This is why GolemStorableEnv copies the tags before adding one. Any reflective
     * failure, including a missing method or a denied access, is rethrown as a RuntimeException.
     * That exception then surfaces from the environment setup or teardown that made the call.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void bindTags(Holder.Reference<T> holder, List<TagKey<T>> tags) {
        try {
            Method bindTags = Holder.Reference.class.getDeclaredMethod("bindTags",
                    Collection.class);
            // Needed because the method is not public. Without it, invoke throws
            // IllegalAccessException, which would end in the catch below.
            bindTags.setAccessible(true);
            // The holder is the receiver. The tags list is passed as the single Collection
            // argument that getDeclaredMethod looked up.
            bindTags.invoke(holder, tags);
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers both NoSuchMethodException and
            // InvocationTargetException, so one handler serves lookup and call failures alike.
            throw new RuntimeException("Failed to bind test tags via reflection", e);
        }
    }

    private static void registerPet(GameTestHelper h) {
        // Basic registration. A tamed wolf owned by the player is removed from the world by the
        // necklace interaction. It then appears as one entry that is neither dead nor summoned and
        // has a positive maxHealth.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // Spawned at the player's own block, so the player and the wolf share a position for the
        // interaction.
        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        // The wolf is tamed and then given the interacting FakePlayer as owner. The wolf-storing
        // tests all repeat this setup before posting the interaction.
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // Checks run one tick after the interaction. If the wolf is alive, the vault checks are
        // skipped, because nothing was stored.
        h.runAfterDelay(1, () -> {
            if (wolf.isAlive()) {
                h.fail("Wolf still alive — not stored by locket interaction");
                return;
            }
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Expected 1 stored pet, got " + pets.size());
                return;
            }
            if (pets.get(0).dead()) {
                h.fail("Stored pet incorrectly marked dead");
                return;
            }
            if (pets.get(0).summoned()) {
                h.fail("Stored pet incorrectly marked summoned");
                return;
            }
            // Zero or negative fails. maxHealth has to be captured from the live wolf rather than
            // left at a default.
            if (pets.get(0).maxHealth() <= 0) {
                h.fail("maxHealth must be positive");
                return;
            }
            h.succeed();
        });
    }

    private static void summonThenStore(GameTestHelper h) {
        // Stores a wolf, summons it, then stores it again. storedHealth must come through the
        // summon-and-store round trip within 0.01.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // Two ticks after the interaction, the single entry is confirmed before its health is
        // captured.
        h.runAfterDelay(2, () -> {
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Expected 1 stored pet before summon, got " + pets.size());
                return;
            }

            // The value is captured from the entry before summoning. It is compared with the value
            // written back by the second store.
            float storedHealth = pets.get(0).storedHealth();
            PetToggleLogic.handleDirect(0, player);

            h.runAfterDelay(2, () -> {
                List<PetEntry> afterSummon = player.getData(ModAttachments.PETS.get());
                if (!afterSummon.get(0).summoned()) {
                    h.fail("Pet not marked summoned after toggle");
                    return;
                }
                if (afterSummon.get(0).entityId().isEmpty()) {
                    h.fail("Entity UUID missing after summon");
                    return;
                }

                // Reset store cooldown so the second toggle fires immediately
                player.setData(ModAttachments.PET_COOLDOWNS.get(), new HashMap<>());
                // The cooldown map was cleared on the line before, so this second toggle of index
                // 0 is a store and is not rejected by the cooldown the summon started.
                PetToggleLogic.handleDirect(0, player);

                h.runAfterDelay(2, () -> {
                    List<PetEntry> afterStore = player.getData(ModAttachments.PETS.get());
                    if (afterStore.get(0).summoned()) {
                        h.fail("Pet still marked summoned after second toggle");
                        return;
                    }
                    // Compares absolute differences against 0.01 rather than requiring exact
                    // equality. For example, 40.0 before and 40.005 after passes, while 40.0 and
                    // 39.5 fails.
                    float diff = Math.abs(storedHealth - afterStore.get(0).storedHealth());
                    if (diff > 0.01f) {
                        h.fail("Health not preserved: was " + storedHealth
                                + " now " + afterStore.get(0).storedHealth());
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    private static void unregisterPet(GameTestHelper h) {
        // Interacting with the necklace on a wolf that is currently summoned from this player's
        // vault removes its entry instead of storing it a second time. The wolf must stay alive.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        // Register the wolf
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // The entry must exist before the summon. Otherwise handleDirect(0) would have no entry to
        // act on.
        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Expected 1 registered pet after locket interaction");
                return;
            }

            // Summon it
            PetToggleLogic.handleDirect(0, player);

            // The summoned flag is checked before the world is searched, so a failed summon is
            // reported as such rather than as a missing wolf.
            h.runAfterDelay(2, () -> {
                if (!player.getData(ModAttachments.PETS.get()).get(0).summoned()) {
                    h.fail("Pet not summoned");
                    return;
                }

                // findOneEntity looks for a wolf in the test area. The wolf that was stored
                // earlier was removed from the world, as registerPet checks.
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                if (summoned == null) {
                    h.fail("Summoned wolf not found in world");
                    return;
                }

                // Reset ownership to the player before the unregistering interaction
                summoned.setOwner(null);
                summoned.setOwner(player);

                // The same necklace interaction that stored the wolf is posted again, now aimed at
                // the summoned copy.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                        player, InteractionHand.MAIN_HAND, summoned, Vec3.ZERO));

                h.runAfterDelay(1, () -> {
                    List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                    if (!after.isEmpty()) {
                        h.fail("Vault should be empty after unregister, got " + after.size());
                        return;
                    }
                    // An empty vault alone is not enough. A wolf that was removed here means the
                    // interaction stored or killed it instead of detaching it.
                    if (!summoned.isAlive()) {
                        h.fail("Wolf should remain alive after unregister");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    // Boards a tamed wolf onto a real boat before storing it, so the stored snapshot can be
    // checked for its id, for stripped passengers and for a surviving boat.
    private static void registerPetRidingVehicle(GameTestHelper h) {
        // Places the player at the test position with a necklace, then spawns a boat and a tamed,
        // owned wolf on the same block.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // h.spawn is used for the boat, while the wolf, as elsewhere, uses spawnWithNoFreeWill.
        Boat boat = h.spawn(EntityTypes.OAK_BOAT, new BlockPos(2, 2, 2));
        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        // The first flag forces the mount. A false result ends the test as a setup failure, so
        // later checks never run against a wolf that is not mounted.
        if (!wolf.startRiding(boat, true, false)) {
            h.fail("Test setup failed: wolf could not board the boat");
            return;
        }

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 1) {
                h.fail("Expected 1 stored pet, got " + pets.size());
                return;
            }
            // The snapshot is read from entityData, the CompoundTag kept with the entry. The next
            // three checks work on this tag.
            PetEntry entry = pets.get(0);
            if (entry.entityData().isEmpty()) {
                h.fail("entity_data is empty — a mounted pet was stored without its NBT");
                return;
            }
            // getString returns an Optional here, so isEmpty covers a missing id key and a
            // non-string value alike.
            if (entry.entityData().getString("id").isEmpty()) {
                h.fail("entity_data has no \"id\" — snapshot cannot be loaded back");
                return;
            }
            if (entry.entityData().contains("Passengers")) {
                h.fail("Passengers survived into the snapshot — summon would duplicate them");
                return;
            }
            // The boat must survive the pet's removal untouched.
            if (!boat.isAlive()) {
                h.fail("Boat was consumed along with the pet");
                return;
            }

            // Summoning it back must give an owned wolf again.
            PetToggleLogic.handleDirect(0, player);
            // Two ticks after handleDirect(0) the summoned wolf is searched for in the test area.
            h.runAfterDelay(2, () -> {
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                if (summoned == null) {
                    h.fail("Summoned wolf not found in world");
                    return;
                }
                // A null owner reference means the wolf was rebuilt without the owner data from
                // the snapshot.
                if (summoned.getOwnerReference() == null) {
                    h.fail("Summoned wolf has no owner — it was rebuilt from its species alone");
                    return;
                }
                h.succeed();
            });
        });
    }

    // A summoned pet whose owner was cleared must still be unregistrable from the locket,
    // and unregistering must leave it alive.
    private static void unregisterOwnerlessPet(GameTestHelper h) {
        // Stores and summons a wolf, clears the summoned wolf's owner, then interacts with it.
        // Unregistering therefore cannot depend on the entity still naming the player as its
        // owner.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Expected 1 registered pet after locket interaction");
                return;
            }

            PetToggleLogic.handleDirect(0, player);
            h.runAfterDelay(2, () -> {
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                if (summoned == null) {
                    h.fail("Summoned wolf not found in world");
                    return;
                }

                // Clear the owner so the pet is ownerless when the locket interacts with it.
                summoned.setOwner(null);
                // Posted in the same tick as the owner was cleared, so no tick runs in between
                // that could restore an owner.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                        player, InteractionHand.MAIN_HAND, summoned, Vec3.ZERO));

                h.runAfterDelay(2, () -> {
                    if (!player.getData(ModAttachments.PETS.get()).isEmpty()) {
                        h.fail("Ownerless pet could not be unregistered from the locket");
                        return;
                    }
                    // As in unregisterPet, a wolf that was removed would mean the interaction
                    // discarded it instead of detaching it.
                    if (!summoned.isAlive()) {
                        h.fail("Unregister killed the pet instead of detaching it");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    private static void dimensionChangeRetainsVault(GameTestHelper h) {
        // Stores a wolf, teleports the player to the Nether, and checks in the same tick that the
        // PETS attachment still holds one entry.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered before dimension change");
                return;
            }

            // getLevel returns null when the server has no level for that key. That case is
            // reported as a failure instead of letting the teleport throw.
            ServerLevel nether = h.getLevel().getServer().getLevel(Level.NETHER);
            if (nether == null) {
                h.fail("Nether level not available in test server");
                return;
            }

            // The teleport keeps the current position, sets zero velocity, yaw 0 and pitch 0, and
            // uses DO_NOTHING as the post-arrival action.
            player.teleport(new TeleportTransition(nether, player.position(), Vec3.ZERO,
                    0f, 0f, TeleportTransition.DO_NOTHING));

            // Read from the same player object right after the teleport. No tick passes between
            // the teleport and the check.
            List<PetEntry> after = player.getData(ModAttachments.PETS.get());
            if (after.size() != 1) {
                h.fail("Vault lost after dimension change — expected 1 pet, got " + after.size());
                return;
            }
            h.succeed();
        });
    }

    private static void deathRetainsVault(GameTestHelper h) {
        // Stores a wolf, then respawns the player through the server's player list as after a
        // death. The vault must be present on the new ServerPlayer object that respawn returns.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered before death");
                return;
            }

            // The false flag selects the respawn-after-death case rather than a full carry-over of
            // player data, and KILLED is the removal reason given for the old player.
            ServerPlayer respawned = h.getLevel().getServer().getPlayerList()
                    .respawn(player, false, Entity.RemovalReason.KILLED);
            // The checks sit inside try so that the finally block runs on the pass path, on the
            // fail path and if an exception is thrown.
            try {
                List<PetEntry> after = respawned.getData(ModAttachments.PETS.get());
                if (after.size() != 1) {
                    h.fail("Vault lost after death — expected 1 pet, got " + after.size());
                    return;
                }
                h.succeed();
            } finally {
                // respawn returns a new player that stays in the server's player list, so it is
                // removed here on every path out of the block.
                h.getLevel().getServer().getPlayerList().remove(respawned);
            }
        });
    }

    private static void petStaysSummonedWhenEntityVanishesPassively(GameTestHelper h) {
        // Summons a wolf, removes it from the world, then runs the per-tick player handler 21
        // times with no store attempt. The entry must still be summoned and keep its entityId. The
        // tick handler alone must not change summoned state when the entity is gone.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Summons the registered wolf. The next step waits two ticks and then confirms
            // summoned and entityId together.
            PetToggleLogic.handleDirect(0, player);

            h.runAfterDelay(2, () -> {
                List<PetEntry> afterSummon = player.getData(ModAttachments.PETS.get());
                if (!afterSummon.get(0).summoned() || afterSummon.get(0).entityId().isEmpty()) {
                    h.fail("Pet not properly summoned");
                    return;
                }

                // Forcibly remove the entity from the world, simulating a despawn or kill
                // outside the player's control.
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                // If no wolf is found, the test fails before discard, since discard needs an
                // entity.
                if (summoned == null) {
                    h.fail("Summoned wolf not found in world");
                    return;
                }
                // discard removes the entity without a death, so this models the pet vanishing
                // rather than dying.
                h.discard(summoned);

                // 21 ticks of passive per-tick updates with no explicit retrieve attempt.
                for (int i = 1; i <= 21; i++) {
                    // Each lambda is scheduled at its own delay i, so onPlayerTick runs once at
                    // each of ticks 1 to 21 after this point. All of these updates are driven by
                    // hand for the FakePlayer.
                    h.runAfterDelay(i, () -> PetEventLogic.onPlayerTick(player));
                }

                // Checked at tick 22, one tick after the last manual update at tick 21.
                h.runAfterDelay(22, () -> {
                    List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                    // summoned is checked first. Then entityId is checked, which must also be left
                    // untouched by the tick updates.
                    if (!after.get(0).summoned()) {
                        h.fail("Pet should stay summoned until an explicit retrieve attempt resolves it — passive per-tick auto-unsummon was removed");
                        return;
                    }
                    if (after.get(0).entityId().isEmpty()) {
                        h.fail("entityId should be untouched while no retrieve attempt has happened");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    // With a lastKnownPos recorded at summon, a store attempt on a vanished pet starts a recall
    // and leaves the entry summoned instead of falling back immediately.
    private static void storeAttemptStartsRecallWhenLastKnownPosPresent(GameTestHelper h) {
        // Registers and summons a wolf, discards it, and stores in the same tick. This relies on
        // the summon having recorded lastKnownPos, which is checked first.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            // No size check precedes this summon. If registration failed, the later get(0) calls
            // throw instead of failing with a message.
            PetToggleLogic.handleDirect(0, player);

            h.runAfterDelay(2, () -> {
                List<PetEntry> afterSummon = player.getData(ModAttachments.PETS.get());
                // An empty position ends the test at once, because every later expectation depends
                // on a recorded position.
                if (afterSummon.get(0).lastKnownPos().isEmpty()) {
                    h.fail("summon() should record a baseline lastKnownPos immediately");
                    return;
                }

                // Discard the wolf and immediately toggle store.
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                if (summoned == null) {
                    h.fail("Summoned wolf not found in world");
                    return;
                }
                // The wolf is removed and handleDirect is called in the same tick, so there is no
                // tick in which anything could notice the entity is gone.
                h.discard(summoned);
                // Toggling a summoned entry is a store attempt. With the entity gone and a
                // position recorded, it is expected to start a recall.
                PetToggleLogic.handleDirect(0, player);

                // One tick later the entry must still be summoned and its snapshot must still
                // contain the UUID key.
                h.runAfterDelay(1, () -> {
                    List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                    if (!after.get(0).summoned()) {
                        h.fail("A pending recall should leave the entry summoned, not fall back immediately");
                        return;
                    }
                    // A pending recall must leave the retained entity UUID in place.
                    if (!after.get(0).entityData().contains("UUID")) {
                        h.fail("A pending recall shouldn't touch the retained entityData yet");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    // With no lastKnownPos there is nothing to recall from, so store falls back at once and
    // strips the stale UUID from the retained snapshot.
    private static void storeFallsBackImmediatelyWithNoLastKnownPos(GameTestHelper h) {
        // The entry is built by hand and marks the pet as summoned under phantomId. No entity with
        // that UUID exists, and no lastKnownPos is given. Storing it must therefore resolve at
        // once, clearing summoned and removing UUID from the snapshot.
        FakePlayer player = freshPlayer(h.getLevel());

        // Entry created directly so there's no stored baseline, and no matching entity is
        // spawned in the world.
        UUID phantomId = UUID.randomUUID();
        // Snapshot tag that carries the same UUID as the entry. This lets the test tell whether
        // the store path strips it.
        CompoundTag data = new CompoundTag();
        // uuidToIntArray writes the UUID in Minecraft's four-int array form. This is the UUID key
        // that the contains check at the end looks for.
        data.putIntArray("UUID", UUIDUtil.uuidToIntArray(phantomId));
        // The arguments are the wolf type id, the name Rex, the summoned flag set to true,
        // phantomId, two health values of 20, an empty Optional, the snapshot, no triggers, and a
        // random UUID.
        PetEntry entry = new PetEntry(
                Identifier.fromNamespaceAndPath("minecraft", "wolf"), "Rex", true,
                Optional.of(phantomId), 20f, 20f,
                Optional.empty(), data, Set.of(), UUID.randomUUID());
        // List.of is unmodifiable, so any change to the vault must arrive through a new list
        // passed to setData; mutating this one in place would throw UnsupportedOperationException.
        player.setData(ModAttachments.PETS.get(), List.of(entry));

        // The player was never given a necklace or position. The store is reached only through
        // handleDirect, not through an interaction.
        PetToggleLogic.handleDirect(0, player);

        // One tick later, summoned must be false and UUID must be gone from entityData.
        h.runAfterDelay(1, () -> {
            List<PetEntry> after = player.getData(ModAttachments.PETS.get());
            // Still summoned after one tick means the store waited instead of falling back.
            if (after.get(0).summoned()) {
                h.fail("With no lastKnownPos to recall from, store() should fall back immediately, not wait");
                return;
            }
            // A UUID left in the snapshot would be written onto the next summoned entity, which is
            // why this check rejects it.
            if (after.get(0).entityData().contains("UUID")) {
                h.fail("Stale UUID should be stripped from the retained entity snapshot");
                return;
            }
            h.succeed();
        });
    }

    private static void storeAllPets(GameTestHelper h) {
        // Registers two wolves, summons both, then passes -1 to handleDirect as store-all.
        // Afterwards both entries must be stored and no wolf may remain within 10 blocks of (2, 2,
        // 2).
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // The two wolves stand one block either side of the player, at x=1 and x=3, so each
        // interaction targets a different entity.
        Wolf wolf1 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(1, 2, 2));
        wolf1.setTame(true, false);
        wolf1.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf1, Vec3.ZERO));

        // Posted in the same tick as the first interaction. The size check two ticks later expects
        // both to have registered.
        Wolf wolf2 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(3, 2, 2));
        wolf2.setTame(true, false);
        wolf2.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf2, Vec3.ZERO));

        // Both entries must exist before indexes 0 and 1 are toggled below.
        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 2) {
                h.fail("Expected 2 registered pets, got " + player.getData(ModAttachments.PETS.get()).size());
                return;
            }

            // Two summons in the same tick, one per index.
            PetToggleLogic.handleDirect(0, player);
            PetToggleLogic.handleDirect(1, player);

            h.runAfterDelay(2, () -> {
                List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
                if (!pets.get(0).summoned() || !pets.get(1).summoned()) {
                    h.fail("Both pets should be summoned before store-all");
                    return;
                }

                // Reset store cooldown so store-all fires immediately
                player.setData(ModAttachments.PET_COOLDOWNS.get(), new HashMap<>());
                // -1 selects every entry rather than one. It is sent once, right after the
                // cooldown map was replaced with an empty one.
                PetToggleLogic.handleDirect(-1, player);

                h.runAfterDelay(2, () -> {
                    List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                    if (after.get(0).summoned()) { h.fail("Pet 0 still summoned after store-all"); return; }
                    if (after.get(1).summoned()) { h.fail("Pet 1 still summoned after store-all"); return; }
                    // findEntities takes a relative centre (2, 2, 2) and a 10.0 radius. This
                    // covers both spawn spots and any summon point near the player.
                    List<Wolf> wolves = h.findEntities(EntityTypes.WOLF, 2, 2, 2, 10.0);
                    if (!wolves.isEmpty()) {
                        h.fail("Expected no wolves in world after store-all, found " + wolves.size());
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    private static void petDiesStartsReviveTimer(GameTestHelper h) {
        // Unlocks revive, stores and summons a wolf, then calls processPetDeath with the summoned
        // wolf's UUID and entity. The entry must become dead, carry deadSince and no longer be
        // summoned.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));
        // REVIVE_UNLOCKED is set before anything else, so it is already in place when the death is
        // processed.
        player.setData(ModAttachments.REVIVE_UNLOCKED.get(), true);

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Summons the stored wolf, so that a live entity exists to pass to the death handler.
            PetToggleLogic.handleDirect(0, player);

            h.runAfterDelay(2, () -> {
                Wolf summoned = h.findOneEntity(EntityTypes.WOLF);
                if (summoned == null) {
                    h.fail("Summoned wolf not found");
                    return;
                }

                // Calls the death handler directly instead of killing the wolf, so its effects can
                // be read in the same tick with no event timing involved.
                ModEvents.processPetDeath(player, summoned.getUUID(), summoned);

                // Read straight after processPetDeath, in the same tick. The three checks cover
                // the dead flag, the timestamp and the summoned flag in turn.
                List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                if (!after.get(0).dead()) { h.fail("Pet should be marked dead"); return; }
                if (after.get(0).deadSince().isEmpty()) { h.fail("deadSince must be set"); return; }
                if (after.get(0).summoned()) { h.fail("Dead pet must not be summoned"); return; }
                h.succeed();
            });
        });
    }

    private static void vaultFullRejectsRegistration(GameTestHelper h) {
        // Fills the vault to Config.MAX_PETS with hand-built stored entries, then checks that an
        // otherwise valid tamed wolf is refused. With a limit of 10, entries Wolf 0 to Wolf 9 are
        // added, and the vault must still hold exactly 10 afterwards.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // Read at run time, so the test follows whatever limit the config holds. With a limit of
        // 0, the loop adds nothing and the check compares against 0.
        int limit = Config.MAX_PETS.get();
        List<PetEntry> full = new ArrayList<>();
        // One entry per slot. Each gets its own random UUID as its last argument, so no two
        // entries share that value.
        for (int i = 0; i < limit; i++) {
            // Each entry is marked not summoned, with no entity id, an empty snapshot and 40 of 40
            // health.
            full.add(new PetEntry(
                    Identifier.fromNamespaceAndPath("minecraft", "wolf"), "Wolf " + i,
                    false, Optional.empty(), 40f, 40f, Optional.empty(), new CompoundTag(), Set.of(), UUID.randomUUID()));
        }
        // An ArrayList is set here, unlike the List.of used in
        // storeFallsBackImmediatelyWithNoLastKnownPos.
        player.setData(ModAttachments.PETS.get(), full);

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        // The interaction comes only after the vault is already full. The wolf is tamed and owned,
        // so the only reason left to refuse it is the vault size.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // One tick later, the wolf must still be alive and the size must equal the limit captured
        // above.
        h.runAfterDelay(1, () -> {
            if (!wolf.isAlive()) { h.fail("Wolf should not be stored when vault is full"); return; }
            int size = player.getData(ModAttachments.PETS.get()).size();
            if (size != limit) { h.fail("Vault should stay at " + limit + " pets, got " + size); return; }
            h.succeed();
        });
    }

    // Calls the shared healing-tick helper directly rather than waiting for real ticks,
    // so the assertion stays exact.
    private static void passiveHealingIncrementsHealth(GameTestHelper h) {
        // Unlocks healing, sets one stored entry at 20 of 40 health, runs a single healing step,
        // and compares the gain with the expected amount.
        FakePlayer player = freshPlayer(h.getLevel());
        // Without this flag, the healing step would have no unlocked healing to apply.
        player.setData(ModAttachments.HEALING_UNLOCKED.get(), true);

        // Starting at half of maxHealth leaves room, so one step of healing cannot be capped by
        // the maximum.
        float maxHealth = 40f;
        float startHealth = 20f;
        List<PetEntry> pets = new ArrayList<>();
        pets.add(new PetEntry(Identifier.fromNamespaceAndPath("minecraft", "wolf"), "Rex", false,
                Optional.empty(), startHealth, maxHealth, Optional.empty(), new CompoundTag(), Set.of(), UUID.randomUUID()));
        player.setData(ModAttachments.PETS.get(), pets);

        // Runs exactly one step synchronously, so the stored value can be read immediately
        // afterwards.
        ModEvents.applyOneHealingTick(player);

        // The expected gain is 1% of maxHealth with a floor of 1. For maxHealth 40, 0.4 is below
        // the floor, so one step should add exactly 1.0 HP, taking 20 to 21.
        float expected = Math.max(maxHealth * 0.01f, 1f);
        float actual = player.getData(ModAttachments.PETS.get()).get(0).storedHealth() - startHealth;
        // A tolerance of 0.001 allows for float rounding only. A gain of 0.4, with the floor
        // skipped, would fail.
        if (Math.abs(actual - expected) > 0.001f) {
            h.fail("Expected +" + expected + " HP per tick, got +" + actual);
            return;
        }
        h.succeed();
    }

    private static void crystalDisabledBlocksUse(GameTestHelper h) {
        // Under crystal_disabled, calls use() on each crystal directly. It checks that neither
        // unlock flag was set and that the held stack was not consumed.
        FakePlayer player = freshPlayer(h.getLevel());

        // The stack goes in the main hand because use() is called with MAIN_HAND, and the
        // consumption check reads that slot.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LIFE_CRYSTAL.get()));
        ((UpgradeCrystalItem) ModItems.LIFE_CRYSTAL.get()).use(h.getLevel(), player, InteractionHand.MAIN_HAND);
        // HEALING_UNLOCKED must still read false on this fresh player after the call.
        if (player.getData(ModAttachments.HEALING_UNLOCKED.get())) {
            h.fail("Life Crystal use() should be a no-op when disabled, but unlocked healing");
            return;
        }
        // An empty hand after use() means the crystal was used up even though its effect was
        // blocked.
        if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            h.fail("Life Crystal should not be consumed when disabled");
            return;
        }

        // The life crystal stack is replaced rather than cleared, so the soul crystal check starts
        // from a full stack in the same slot.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SOUL_CRYSTAL.get()));
        ((UpgradeCrystalItem) ModItems.SOUL_CRYSTAL.get()).use(h.getLevel(), player, InteractionHand.MAIN_HAND);
        // Same pattern for the soul crystal, checked through REVIVE_UNLOCKED.
        if (player.getData(ModAttachments.REVIVE_UNLOCKED.get())) {
            h.fail("Soul Crystal use() should be a no-op when disabled, but unlocked revive");
            return;
        }
        if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            h.fail("Soul Crystal should not be consumed when disabled");
            return;
        }
        h.succeed();
    }

    private static void maxSummonedPetsLimit(GameTestHelper h) {
        // Registers two wolves under the max_summoned_1 environment and summons the first. It then
        // tries to summon the second and expects index 1 to stay stored while index 0 stays
        // summoned.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // Spawned at x=1 and x=3 as in storeAllPets, so the two registrations target different
        // entities.
        Wolf wolf1 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(1, 2, 2));
        wolf1.setTame(true, false);
        wolf1.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf1, Vec3.ZERO));

        Wolf wolf2 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(3, 2, 2));
        wolf2.setTame(true, false);
        wolf2.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf2, Vec3.ZERO));

        // Both entries must exist, or index 1 below would have nothing to address.
        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 2) {
                h.fail("Expected 2 registered pets, got " + player.getData(ModAttachments.PETS.get()).size());
                return;
            }

            // The first summon is made and confirmed alone, so the limit is already reached when
            // the second is tried.
            PetToggleLogic.handleDirect(0, player);

            h.runAfterDelay(2, () -> {
                if (!player.getData(ModAttachments.PETS.get()).get(0).summoned()) {
                    h.fail("Pet 0 should be summoned");
                    return;
                }

                // Second summon exceeds the limit of 1
                PetToggleLogic.handleDirect(1, player);

                // One tick after the second attempt, both entries are checked.
                h.runAfterDelay(1, () -> {
                    List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
                    // Pet 0 must be untouched. A rejection must not make room by storing the pet
                    // that is already out.
                    if (!pets.get(0).summoned()) {
                        h.fail("Pet 0 should still be summoned after rejected second summon");
                        return;
                    }
                    if (pets.get(1).summoned()) {
                        h.fail("Pet 1 should remain stored — max summoned limit should have blocked it");
                        return;
                    }
                    h.succeed();
                });
            });
        });
    }

    private static void excludedEntityConfigBlocksRegistration(GameTestHelper h) {
        // Same setup as registerPet. Only the environment differs, so a stored wolf here can only
        // mean the exclusion list was not applied.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // Checked one tick later. The wolf must still be in the world and the vault must be empty.
        h.runAfterDelay(1, () -> {
            if (!wolf.isAlive()) {
                h.fail("Wolf should not be stored — it is in the excluded config list");
                return;
            }
            if (!player.getData(ModAttachments.PETS.get()).isEmpty()) {
                h.fail("Vault should be empty after interaction with excluded entity");
                return;
            }
            h.succeed();
        });
    }

    private static void goldenBoneTamesUntamedAnimal(GameTestHelper h) {
        // Golden bone in the main hand, used on an untamed wolf. The checks run right after post()
        // with no delay, so the taming must happen within the event dispatch.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOLDEN_BONE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // No setTame or setOwner here, unlike the storing tests. The wolf starts wild.
        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // Both checks run in the same tick as the post.
        if (!wolf.isTame()) {
            h.fail("Wolf should be tamed after Golden Bone interaction");
            return;
        }
        // equals against getOwner also fails when getOwner returns null, so this covers an owner
        // that was never set.
        if (!player.equals(wolf.getOwner())) {
            h.fail("Wolf owner should be the player after Golden Bone tame");
            return;
        }
        h.succeed();
    }

    private static void goldenBoneIgnoresAlreadyTamed(GameTestHelper h) {
        // Two distinct fake players: one owns the wolf, and the other holds the golden bone and
        // interacts.
        FakePlayer owner = freshPlayer(h.getLevel());
        FakePlayer other = freshPlayer(h.getLevel());
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOLDEN_BONE.get()));
        other.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        // The wolf is tamed to owner before other tries the bone on it.
        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(owner);

        // Only the non-owner interacts.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                other, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // The wolf must still be tamed after the interaction.
        if (!wolf.isTame()) {
            h.fail("Wolf should still be tamed after Golden Bone ignored it");
            return;
        }
        // The test only requires that other did not become the owner.
        if (other.equals(wolf.getOwner())) {
            h.fail("Golden Bone should not re-tame an already-tamed wolf to a different player");
            return;
        }
        h.succeed();
    }

    private static void bodyguardSummonsOnHit(GameTestHelper h) {
        // Registers a wolf and turns on its BODYGUARD trigger. It then calls processPlayerHurt
        // directly instead of damaging the player, and expects the pet to be summoned two ticks
        // later.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // The trigger can only be set once the entry exists, so this waits the usual two ticks
        // after registration.
        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Enable the BODYGUARD trigger on the registered wolf
            List<PetEntry> pets = new ArrayList<>(player.getData(ModAttachments.PETS.get()));
            // The vault is copied into an ArrayList first because the list from getData may be
            // unmodifiable, as with the List.of set elsewhere in this class. withTriggerToggled
            // returns the replacement entry with BODYGUARD flipped, and it is called once here.
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            player.setData(ModAttachments.PETS.get(), pets);

            // Calls the hurt handler directly, with the player as the only input.
            BodyguardHandler.processPlayerHurt(player);

            h.runAfterDelay(2, () -> {
                List<PetEntry> after = player.getData(ModAttachments.PETS.get());
                if (!after.get(0).summoned()) {
                    h.fail("Bodyguard pet should be summoned after player takes damage");
                    return;
                }
                h.succeed();
            });
        });
    }

    private static void swapPetsReordersVault(GameTestHelper h) {
        // Registers two wolves, reads the vault UUIDs at slots 0 and 1, swaps them by UUID through
        // handleSwap, and checks the new order in the same tick.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf1 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(1, 2, 2));
        wolf1.setTame(true, false);
        wolf1.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf1, Vec3.ZERO));

        Wolf wolf2 = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(3, 2, 2));
        wolf2.setTame(true, false);
        wolf2.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf2, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (pets.size() != 2) {
                h.fail("Expected 2 registered pets, got " + pets.size());
                return;
            }

            // The swap is addressed by vault UUID, not by index. Capturing the UUIDs first lets
            // the check confirm which entry moved where.
            UUID idA = pets.get(0).vaultId();
            UUID idB = pets.get(1).vaultId();
            // Runs synchronously. The attachment is read back right after, in the same tick.
            PetToggleLogic.handleSwap(player, idA, idB);

            // After the swap, slot 0 must hold idB and slot 1 must hold idA.
            List<PetEntry> after = player.getData(ModAttachments.PETS.get());
            if (!after.get(0).vaultId().equals(idB)) {
                h.fail("Expected vaultId B at slot 0 after swap, got " + after.get(0).vaultId());
                return;
            }
            if (!after.get(1).vaultId().equals(idA)) {
                h.fail("Expected vaultId A at slot 1 after swap, got " + after.get(1).vaultId());
                return;
            }
            h.succeed();
        });
    }

    private static FakePlayer freshPlayer(ServerLevel level) {
        // Each call creates a new FakePlayer with a random UUID and the name [PVTest]. Tests
        // therefore never share player attachments, and two calls give two distinct players, as
        // the steal and golden-bone tests need.
        return new FakePlayer(level, new GameProfile(UUID.randomUUID(), "[PVTest]"));
    }

    // -------------------------------------------------------------------------
    // Cooldown tests
    // -------------------------------------------------------------------------

    private static void storeBlockedDuringSummonCooldown(GameTestHelper h) {
        // Under cooldown_100t, summons and then immediately stores in the same tick. The 100-tick
        // cooldown started by the summon must refuse the store, so the entry stays summoned.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        // Both toggles follow in one tick, two ticks after registration. Far fewer than 100 ticks
        // have passed, so the cooldown is still running at the second toggle.
        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Toggle 1: summon — starts the configured cooldown
            PetToggleLogic.handleDirect(0, player);

            // Toggle 2: store attempt immediately — blocked because the cooldown is active
            PetToggleLogic.handleDirect(0, player);

            // Pet must still be summoned: the store was rejected by the cooldown
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            // Read in the same tick as both toggles. The entry should be summoned only if the
            // first toggle succeeded and the second was refused.
            if (!pets.get(0).summoned()) {
                h.fail("Pet should still be summoned — store cooldown blocked the store");
                return;
            }
            h.succeed();
        });
    }

    private static void summonBlockedDuringStoreCooldown(GameTestHelper h) {
        // Registers a wolf, injects an active cooldown entry for it, and tries to summon in the
        // same tick. The entry must remain stored.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Cooldowns are keyed by the entry's vault UUID, so the injected entry applies only to
            // this pet.
            UUID vid = player.getData(ModAttachments.PETS.get()).get(0).vaultId();

            // Inject a 5s cooldown expiring 5s from now directly into the attachment.
            long now = System.currentTimeMillis();
            // The entry is built against wall-clock milliseconds from System.currentTimeMillis,
            // not game ticks.
            Map<UUID, long[]> cooldowns = new HashMap<>();
            // The array is stored exactly as written. handleDirect runs in the same tick, well
            // inside the 5000 ms the entry spans from now.
            cooldowns.put(vid, new long[]{0L, 5000L, now + 5000, 5000L});
            // setData replaces the whole cooldown map, so the injected entry is the only one
            // present.
            player.setData(ModAttachments.PET_COOLDOWNS.get(), cooldowns);

            // Attempt summon immediately — blocked by the active cooldown
            PetToggleLogic.handleDirect(0, player);

            // Still stored means the summon was refused.
            if (player.getData(ModAttachments.PETS.get()).get(0).summoned()) {
                h.fail("Pet should remain stored — summon cooldown blocked the summon");
                return;
            }
            h.succeed();
        });
    }

    private static void unsummonAllRespectsStoreCooldown(GameTestHelper h) {
        // Same as storeBlockedDuringSummonCooldown, except the second call passes -1, the
        // store-all index. Store-all must also respect the cooldown started by the summon.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Summon the wolf; the configured cooldown is now active
            PetToggleLogic.handleDirect(0, player);

            // Immediately attempt Store All (-1): blocked by the active cooldown
            PetToggleLogic.handleDirect(-1, player);

            // Read in the same tick. A stored entry would mean store-all ran despite the cooldown.
            List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
            if (!pets.get(0).summoned()) {
                h.fail("Pet should still be summoned — unsummon-all must respect store cooldown");
                return;
            }
            h.succeed();
        });
    }

    private static void triggerDoesNotBypassSummonCooldown(GameTestHelper h) {
        // Combines the bodyguard setup with an injected 5-second cooldown on the pet's vault UUID,
        // then calls processPlayerHurt. The entry must stay stored.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Enable the BODYGUARD trigger on the registered wolf
            List<PetEntry> pets = new ArrayList<>(player.getData(ModAttachments.PETS.get()));
            // Same copy-replace-set pattern as bodyguardSummonsOnHit, used because the stored list
            // may be unmodifiable.
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            // The modified list is written back before the cooldown is injected, so the vault UUID
            // read next comes from the updated entry.
            player.setData(ModAttachments.PETS.get(), pets);

            // Inject an active 5s summon cooldown
            UUID vid = player.getData(ModAttachments.PETS.get()).get(0).vaultId();
            // A new map replaces all cooldowns the player had, keeping only this pet's entry.
            Map<UUID, long[]> cooldowns = new HashMap<>();
            // The wall-clock time is read inline. The check below runs in the same tick, so the
            // 5000 ms window cannot have elapsed.
            cooldowns.put(vid, new long[]{0L, 5000L, System.currentTimeMillis() + 5000, 5000L});
            // The cooldown is in place before the hurt handler is called, so the trigger meets it
            // on its first attempt.
            player.setData(ModAttachments.PET_COOLDOWNS.get(), cooldowns);

            // Simulate player being hurt — bodyguard fires but cooldown blocks the summon
            BodyguardHandler.processPlayerHurt(player);

            // If the entry is summoned here, the trigger path went around the cooldown check.
            if (player.getData(ModAttachments.PETS.get()).get(0).summoned()) {
                h.fail("Bodyguard trigger must not bypass the summon cooldown");
                return;
            }
            h.succeed();
        });
    }

    private static void autoRideSkipsNonRideableMob(GameTestHelper h) {
        // Registers a wolf and summons it with the four-argument handleDirect, whose first flag is
        // the autoRide option. Two ticks later, the wolf must be summoned and the player must not
        // be riding anything.
        FakePlayer player = freshPlayer(h.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PET_NECKLACE.get()));
        player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(2, 2, 2))));

        Wolf wolf = h.spawnWithNoFreeWill(EntityTypes.WOLF, new BlockPos(2, 2, 2));
        wolf.setTame(true, false);
        wolf.setOwner(player);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                player, InteractionHand.MAIN_HAND, wolf, Vec3.ZERO));

        h.runAfterDelay(2, () -> {
            if (player.getData(ModAttachments.PETS.get()).size() != 1) {
                h.fail("Wolf not registered");
                return;
            }

            // Summon with autoRide=true on a non-rideable mob — must not leave the player
            // riding anything (wolves aren't vehicles).
            PetToggleLogic.handleDirect(0, true, false, player);
            // Two ticks let the summon, and any ride attempt, take effect before the checks.
            h.runAfterDelay(2, () -> {
                List<PetEntry> pets = player.getData(ModAttachments.PETS.get());
                if (!pets.get(0).summoned()) {
                    h.fail("Wolf should still be summoned even though autoRide is skipped");
                    return;
                }
                // isPassenger is true when the player is mounted on any entity. This catches
                // mounting the wolf as well as anything else.
                if (player.isPassenger()) {
                    h.fail("Player should not be riding a non-rideable wolf after autoRide summon");
                    return;
                }
                h.succeed();
            });
        });
    }

    /**
     * Sets up DeferredRegisters under the pet_vault namespace. One registers each environment
     * CODEC in the test environment definition type registry, and the other registers PVTest.CODEC
     * in the test instance type registry. The names here are registry keys for the codecs, not the
     * environment ids used in register(). For example, cooldown names the codec type and
     * cooldown_100t names a configured environment.
     */
    public static void registerCodecTypes(IEventBus modEventBus) {
        // Environment codec types are keyed by name, so each environment class needs its own entry
        // here to have its codec resolvable.
        DeferredRegister<MapCodec<? extends TestEnvironmentDefinition<?>>> envTypes =
                DeferredRegister.create(Registries.TEST_ENVIRONMENT_DEFINITION_TYPE, "pet_vault");
        envTypes.register("noop", () -> NoopEnv.CODEC);
        envTypes.register("crystal_disabled", () -> CrystalDisabledEnv.CODEC);
        envTypes.register("max_summoned", () -> MaxSummonedEnv.CODEC);
        envTypes.register("excluded_config", () -> ExcludedConfigEnv.CODEC);
        envTypes.register("cooldown", () -> CooldownEnv.CODEC);
        envTypes.register("golem_storable", () -> GolemStorableEnv.CODEC);
        envTypes.register("storable_config", () -> StorableConfigEnv.CODEC);
        // Attaching to the mod event bus is what makes these entries register. The register calls
        // above only queue them.
        envTypes.register(modEventBus);

        // One instance type serves every test, because all tests are PVTest subclasses and report
        // the same CODEC.
        DeferredRegister<MapCodec<? extends GameTestInstance>> testTypes =
                DeferredRegister.create(Registries.TEST_INSTANCE_TYPE, "pet_vault");
        // A single key, pv_test, covers all the anonymous PVTest subclasses.
        testTypes.register("pv_test", () -> PVTest.CODEC);
        // The second register is attached last, after its entry is queued.
        testTypes.register(modEventBus);
    }

    // -------------------------------------------------------------------------
    // Test-only environment and instance types
    // -------------------------------------------------------------------------

    // Rebinds minecraft:iron_golem's tags to include pet_vault:storable through the private
    // Holder.Reference#bindTags method, and restores the original tag list on teardown.
    private static class GolemStorableEnv implements TestEnvironmentDefinition<List<TagKey<EntityType<?>>>> {
        /**
         * MapCodec.unit always decodes to this one instance, because the environment has no fields
         * to read.
         */
        static final MapCodec<GolemStorableEnv> CODEC = MapCodec.unit(new GolemStorableEnv());

        /**
         * The framework passes the value returned here back to teardown, which is how the pre-test
         * tag list reaches teardown.
         */
        @Override
        public List<TagKey<EntityType<?>>> setup(ServerLevel level) {
            // builtInRegistryHolder returns the iron golem's holder in the built-in entity type
            // registry, the holder whose tag set is replaced here.
            Holder.Reference<EntityType<?>> golemHolder = EntityTypes.IRON_GOLEM.builtInRegistryHolder();
            List<TagKey<EntityType<?>>> original = new ArrayList<>();
            // The current tags are copied into a list before the rebind, because bindTags replaces
            // the holder's whole set. This copy is what teardown puts back.
            golemHolder.tags().forEach(original::add);
            // A second list is built from the copy, so adding STORABLE never changes the list that
            // setup returns.
            List<TagKey<EntityType<?>>> withStorable = new ArrayList<>(original);
            withStorable.add(ModTags.STORABLE);
            // From here until teardown, the iron golem type reports pet_vault:storable for any tag
            // check.
            bindTags(golemHolder, withStorable);
            // Returned as the environment's data and handed to teardown.
            return original;
        }

        /**
         * Receives the list setup returned and applies it again, so the holder's tags match their
         * pre-test set.
         */
        @Override
        public void teardown(ServerLevel level, List<TagKey<EntityType<?>>> original) {
            // The holder is fetched again here rather than kept in a field, since the environment
            // class has no fields.
            Holder.Reference<EntityType<?>> golemHolder = EntityTypes.IRON_GOLEM.builtInRegistryHolder();
            // Uses the same reflective helper as setup, so a reflection failure here also surfaces
            // as a RuntimeException.
            bindTags(golemHolder, original);
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<List<TagKey<EntityType<?>>>>> codec() { return CODEC; }
    }

    // Puts the given entity id into the storable-entities config; teardown clears the list.
    private static class StorableConfigEnv implements TestEnvironmentDefinition<Void> {
        /**
         * The codec round-trips the single entity field as a string under the key entity, matching
         * how register() builds this environment with minecraft:iron_golem.
         */
        static final MapCodec<StorableConfigEnv> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.fieldOf("entity").forGetter(e -> e.entityId)
        ).apply(inst, StorableConfigEnv::new));

        /**
         * A registry id in namespace:path form, written into the config exactly as given.
         */
        private final String entityId;
        StorableConfigEnv(String entityId) { this.entityId = entityId; }

        /**
         * Replaces the whole storable list with a one-element list. Any entries already there are
         * not kept.
         */
        @Override public Void setup(ServerLevel level) {
            // List.of yields an unmodifiable list, which is handed to the config value unchanged.
            Config.STORABLE_ENTITIES.set(List.of(entityId));
            return null;
        }

        /**
         * Teardown receives null data, since setup returns null.
         */
        @Override public void teardown(ServerLevel level, Void data) {
            // Writes an empty list. Setup keeps no earlier value for teardown to restore.
            Config.STORABLE_ENTITIES.set(List.of());
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<Void>> codec() { return CODEC; }
    }

    /**
     * Base for every test instance here. Subclasses supply run(), codec() points at the shared
     * CODEC, and typeDescription labels each instance PetVault.
     */
    private abstract static class PVTest extends GameTestInstance {
        /**
         * Decoding wraps a TestData in an anonymous PVTest whose run() does nothing, and encoding
         * reads an instance's TestData back through info(). A decoded instance therefore carries
         * only its data and the empty test body.
         */
        static final MapCodec<PVTest> CODEC = TestData.CODEC.xmap(
                data -> new PVTest(data) { @Override public void run(GameTestHelper helper) {} },
                pv -> pv.info());

        /**
         * Passes the data straight to GameTestInstance, which holds the environment, structure and
         * tick limit.
         */
        PVTest(TestData<Holder<TestEnvironmentDefinition<?>>> data) {
            super(data);
        }

        /**
         * Each anonymous subclass reports this same codec, matching the single pv_test type
         * registered in registerCodecTypes.
         */
        @Override
        public MapCodec<? extends GameTestInstance> codec() { return CODEC; }

        /**
         * Returns a fresh literal component on each call.
         */
        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("PetVault");
        }
    }

    /**
     * Environment with no state. Setup returns null and teardown does nothing. baseData and
     * longData use it.
     */
    private static class NoopEnv implements TestEnvironmentDefinition<Void> {
        /**
         * A unit codec, because there is nothing to encode.
         */
        static final MapCodec<NoopEnv> CODEC = MapCodec.unit(new NoopEnv());

        /**
         * Nothing to set up, so null is the data that teardown receives.
         */
        @Override public Void setup(ServerLevel level) { return null; }
        /**
         * Teardown has nothing to undo.
         */
        @Override public void teardown(ServerLevel level, Void data) {}

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<Void>> codec() { return CODEC; }
    }

    // Disables Life Crystal and Soul Crystal so the early-return guards in UpgradeCrystalItem.use()
    // can be verified; teardown re-enables both.
    private static class CrystalDisabledEnv implements TestEnvironmentDefinition<Void> {
        /**
         * A unit codec, as the environment has no parameters.
         */
        static final MapCodec<CrystalDisabledEnv> CODEC = MapCodec.unit(new CrystalDisabledEnv());

        /**
         * Setup returns null, so teardown receives no data and relies on fixed values.
         */
        @Override
        public Void setup(ServerLevel level) {
            // Both crystal flags are switched off before the test runs.
            Config.ENABLE_LIFE_CRYSTAL.set(false);
            Config.ENABLE_SOUL_CRYSTAL.set(false);
            return null;
        }

        /**
         * Sets both flags to true rather than to any value read before setup, since setup saves
         * none.
         */
        @Override
        public void teardown(ServerLevel level, Void data) {
            // Both flags are set back in the same order in which they were switched off.
            Config.ENABLE_LIFE_CRYSTAL.set(true);
            Config.ENABLE_SOUL_CRYSTAL.set(true);
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<Void>> codec() { return CODEC; }
    }

    // Overrides MAX_SUMMONED_PETS to a specific limit and restores the previous value on teardown.
    private static class MaxSummonedEnv implements TestEnvironmentDefinition<Integer> {
        /**
         * Encodes the single limit under the key limit, so a decoded environment has the same
         * limit as one built in register().
         */
        static final MapCodec<MaxSummonedEnv> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.INT.fieldOf("limit").forGetter(e -> e.limit)
        ).apply(inst, MaxSummonedEnv::new));

        private final int limit;
        MaxSummonedEnv(int limit) { this.limit = limit; }

        /**
         * Returns the previous limit as the environment data.
         */
        @Override
        public Integer setup(ServerLevel level) {
            // Read before the overwrite. Otherwise teardown would get back the test value instead
            // of the earlier one.
            int previous = Config.MAX_SUMMONED_PETS.get();
            Config.MAX_SUMMONED_PETS.set(limit);
            return previous;
        }

        /**
         * Receives the value setup returned. For example, if the config held 3 before the test, it
         * holds 1 during the test and 3 again after it.
         */
        @Override
        public void teardown(ServerLevel level, Integer previous) {
            // Written back unchanged, whatever the earlier value was.
            Config.MAX_SUMMONED_PETS.set(previous);
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<Integer>> codec() { return CODEC; }
    }

    // Sets both store and summon cooldowns to the given tick durations and restores previous values on teardown.
    private static class CooldownEnv implements TestEnvironmentDefinition<int[]> {
        /**
         * Encodes summon and store as two int fields. The group order matches the constructor's
         * (summonTicks, storeTicks) parameter order that apply passes them to.
         */
        static final MapCodec<CooldownEnv> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.INT.fieldOf("summon").forGetter(e -> e.summonTicks),
                Codec.INT.fieldOf("store").forGetter(e -> e.storeTicks)
        ).apply(inst, CooldownEnv::new));

        /**
         * Both durations are in ticks, as their names and the config keys they write say.
         */
        private final int summonTicks;
        private final int storeTicks;
        CooldownEnv(int summonTicks, int storeTicks) {
            this.summonTicks = summonTicks;
            this.storeTicks = storeTicks;
        }

        /**
         * Saves both earlier values before overwriting either one.
         */
        @Override
        public int[] setup(ServerLevel level) {
            // Both values are read before the first set, so neither read sees a value that this
            // setup wrote.
            int prevSummon = Config.SUMMON_COOLDOWN_TICKS.get();
            int prevStore = Config.STORE_COOLDOWN_TICKS.get();
            Config.SUMMON_COOLDOWN_TICKS.set(summonTicks);
            Config.STORE_COOLDOWN_TICKS.set(storeTicks);
            // Index 0 holds the earlier summon cooldown and index 1 the earlier store cooldown.
            // Teardown reads them in that order.
            return new int[]{prevSummon, prevStore};
        }

        /**
         * Receives the two-element array from setup.
         */
        @Override
        public void teardown(ServerLevel level, int[] prev) {
            // Restores in the same index order that setup used when it built the array.
            Config.SUMMON_COOLDOWN_TICKS.set(prev[0]);
            Config.STORE_COOLDOWN_TICKS.set(prev[1]);
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<int[]>> codec() { return CODEC; }
    }

    // Puts the given entity id ("namespace:path") into the excluded-entities config; teardown
    // clears the list.
    private static class ExcludedConfigEnv implements TestEnvironmentDefinition<Void> {
        /**
         * Encodes the single excluded id under the key entity.
         */
        static final MapCodec<ExcludedConfigEnv> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.fieldOf("entity").forGetter(e -> e.entityId)
        ).apply(inst, ExcludedConfigEnv::new));

        private final String entityId;
        ExcludedConfigEnv(String entityId) { this.entityId = entityId; }

        /**
         * Setup returns null, so teardown relies on a fixed value rather than a saved one.
         */
        @Override
        public Void setup(ServerLevel level) {
            // Replaces the excluded list with a one-element list, minecraft:wolf for
            // wolf_excluded_config.
            Config.EXCLUDED_ENTITIES.set(List.of(entityId));
            return null;
        }

        /**
         * Receives null data from setup.
         */
        @Override
        public void teardown(ServerLevel level, Void data) {
            // Writes an empty list. Setup keeps no earlier value to restore.
            Config.EXCLUDED_ENTITIES.set(List.of());
        }

        @Override
        public MapCodec<? extends TestEnvironmentDefinition<Void>> codec() { return CODEC; }
    }
}
