/*
 * Runs server-side game tests for the pet vault: each test builds a TestPlayer with its own
 * in-memory vault data, spawns mobs, calls PetInteractLogic, PetToggleLogic and PetEventLogic
 * directly, and reads the outcome back through PetVaultServices.STORAGE. Most tests chain nested
 * callbacks on the GameTestHelper, so later steps and checks run after earlier ones have taken
 * effect. Each failed check reports a message and returns, so the first failure ends that
 * callback. Tests that change ForgeConfig values or the iron golem's entity-type tags save the
 * previous values and put them back. Helpers at the end create players, search for entities around
 * a test-relative block and rebind tags through reflection.
 */
package net.lordevio.petvault.gametest;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.lordevio.petvault.ForgeConfig;
import net.lordevio.petvault.ModTags;
import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.ForgeAttachments;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.item.ForgeModItems;
import net.lordevio.petvault.item.UpgradeCrystalItem;
import net.lordevio.petvault.logic.PetEventLogic;
import net.lordevio.petvault.logic.PetInteractLogic;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Holds every test under the "pet_vault" value given to GameTestHolder. The tests share no fields,
 * so each one starts from fresh players and its own spawned mobs. Shared server state is touched
 * only through config values, tags, the nether level and the player list, and those tests restore
 * or clean up what they change.
 */
@GameTestHolder("pet_vault")
@PrefixGameTestTemplate(false)
public class ForgeGameTests {

    // =========================================================
    // Register / capture
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void register_pet(GameTestHelper helper) {
        // Nearly every test opens with the same three steps: a fresh player with an empty vault,
        // the necklace in the main hand, and a position at the test's block (2, 2, 2), where the
        // mobs are spawned as well.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // Taming the wolf and giving it the player's UUID before the interaction makes it the
        // player's own pet. The pig test below covers the opposite case, a mob with no owner and
        // no storable tag.
        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        // Called directly instead of through a real click. On success the wolf is expected to
        // leave the world and become exactly one vault entry.
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        // The check is deferred so that removing the wolf has taken effect before its liveness is
        // read. The four conditions then cover capture, the two state flags and the health
        // snapshot, in that order.
        helper.m_177306_(1, () -> {
            if (wolf.m_6084_()) {
                helper.m_177284_("Wolf still alive — not stored by locket");
                return;
            }
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.m_177284_("Expected 1 stored pet, got " + pets.size());
                return;
            }
            if (pets.get(0).dead()) {
                helper.m_177284_("Stored pet incorrectly marked dead");
                return;
            }
            if (pets.get(0).summoned()) {
                helper.m_177284_("Stored pet incorrectly marked summoned");
                return;
            }
            // Only positivity is checked, not an exact value, so a change to the wolf's default
            // health does not break this test.
            if (pets.get(0).maxHealth() <= 0) {
                helper.m_177284_("maxHealth must be positive");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Shares the "golem_storable" annotation value with
     * storable_entity_cannot_be_stolen_after_summon, the other test that rebinds the iron golem
     * type's tags.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100, m_177043_ = "golem_storable")
    public void storable_tagged_entity_registered(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // No owner is set on the golem, so the STORABLE tag added below is the only thing that can
        // make it capturable. This makes the test the counterpart of the pig test.
        Holder.Reference<EntityType<?>> golemHolder = EntityType.f_20460_.m_204041_();
        // The interaction runs synchronously inside the body, while the tag is bound. The deferred
        // check is only scheduled there and runs after withTemporaryTag has restored the original
        // tags. That is fine, because the check reads only liveness and the vault.
        withTemporaryTag(golemHolder, ModTags.STORABLE, () -> {
            IronGolem golem = helper.m_177329_(EntityType.f_20460_, new BlockPos(2, 2, 2));
            PetInteractLogic.onEntityInteract(player, golem, InteractionHand.MAIN_HAND);

            helper.m_177306_(1, () -> {
                if (golem.m_6084_()) {
                    helper.m_177284_("Iron golem still alive — not stored by locket interaction");
                    return;
                }
                List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                if (pets.size() != 1) {
                    helper.m_177284_("Expected 1 stored pet, got " + pets.size());
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void non_storable_ownerless_entity_rejected(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // Stops early if pigs ever carry the storable tag. In that case a rejection would no
        // longer be the expected outcome, and the test would report a broken assumption instead of
        // a logic failure.
        Pig pig = helper.m_177329_(EntityType.f_20510_, new BlockPos(2, 2, 2));

        if (pig.m_6095_().m_204041_().m_203656_(ModTags.STORABLE)) {
            helper.m_177284_("Test assumption broken: pig is in pet_vault:storable");
            return;
        }

        PetInteractLogic.onEntityInteract(player, pig, InteractionHand.MAIN_HAND);

        // Both a live pig and an empty vault are required. A pig that was removed but not
        // recorded, or recorded but left alive, fails either way.
        helper.m_177306_(1, () -> {
            if (!pig.m_6084_()) {
                helper.m_177284_("Pig should not be stored — not in the storable tag and has no owner");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.m_177284_("Vault should be empty — pig is not storable");
                return;
            }
            helper.m_177412_();
        });
    }

    // =========================================================
    // Summon and store (manual toggle)
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void summon_then_store(GameTestHelper helper) {
        // Runs a full round trip (capture, summon, store) across three nested callbacks, each
        // deferred by 2 so that the previous toggle has taken effect.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.m_177284_("Expected 1 stored pet before summon, got " + pets.size());
                return;
            }
            // Read before any toggle so the health after the summon-and-store round trip can be
            // compared against it.
            float storedHealth = pets.get(0).storedHealth();

            // Summon
            PetToggleLogic.handleDirect(0, player);

            // The summoned flag and the presence of an entity id are checked separately, so an
            // entry flagged summoned without a recorded entity still fails.
            helper.m_177306_(2, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                if (!afterSummon.get(0).summoned()) {
                    helper.m_177284_("Pet not marked summoned after toggle");
                    return;
                }
                if (afterSummon.get(0).entityId().isEmpty()) {
                    helper.m_177284_("Entity UUID missing after summon");
                    return;
                }

                // Store — reset cooldowns first
                PetVaultServices.STORAGE.setPetCooldowns(player, new HashMap<>());
                // Without the cleared cooldown map, a store toggle issued so soon after a summon
                // would be refused, which is what store_blocked_during_summon_cooldown checks.
                // With the map empty, the same index now stores the summoned pet.
                PetToggleLogic.handleDirect(0, player);

                // Wait for store to complete
                helper.m_177306_(2, () -> {
                    List<PetEntry> afterStore = PetVaultServices.STORAGE.getPets(player);
                    if (afterStore.get(0).summoned()) {
                        helper.m_177284_("Pet still marked summoned after second toggle");
                        return;
                    }
                    // The 0.01 tolerance absorbs float rounding. For example, 20.0 before and
                    // 20.004 after passes, while 20.0 before and 19.9 after fails.
                    float diff = Math.abs(storedHealth - afterStore.get(0).storedHealth());
                    if (diff > 0.01f) {
                        helper.m_177284_("Health not preserved: was " + storedHealth
                                + " now " + afterStore.get(0).storedHealth());
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    // =========================================================
    // Unregister
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void unregister_pet(GameTestHelper helper) {
        // Captures a pet, summons it, then interacts with the summoned mob again. A second
        // interaction on a pet already in the vault is expected to unregister it.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Expected 1 registered pet");
                return;
            }

            // Summoning gives a live, registered mob for the necklace to act on. The original wolf
            // was removed when it was captured.
            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.m_177284_("Pet not summoned");
                    return;
                }

                // Searches wolves within 3.0 blocks of (2, 2, 2). The captured wolf is gone, so
                // the only wolf expected here is the summoned copy.
                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found in world");
                    return;
                }

                // Clears the owner and sets it again to the same player id, so the mob ends with
                // the player as its owner before the second interaction.
                summoned.m_21816_(null);
                summoned.m_21816_(player.m_20148_());

                // Uses the same call that captured the wolf in the first place. This time the
                // entry is expected to be dropped while the mob stays in the world.
                PetInteractLogic.onEntityInteract(player, summoned, InteractionHand.MAIN_HAND);

                helper.m_177306_(1, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    if (!after.isEmpty()) {
                        helper.m_177284_("Vault should be empty after unregister, got " + after.size());
                        return;
                    }
                    // Unregistering must detach only the vault entry, so a removed mob is a
                    // failure even when the vault is empty.
                    if (!summoned.m_6084_()) {
                        helper.m_177284_("Wolf should remain alive after unregister");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    // =========================================================
    // Register pet riding a vehicle
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void register_pet_riding_vehicle(GameTestHelper helper) {
        // Checks that capturing a mob that is riding a boat stores the mob's own data, and that
        // this data summons back into an owned wolf.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(2, 2, 2))));

        // The boat is spawned first, at the same block, so the wolf can board it before capture.
        Boat boat = helper.m_177176_(EntityType.f_20552_, new BlockPos(2, 2, 2));
        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        // If boarding fails the test stops, since otherwise it would only repeat register_pet
        // without a vehicle.
        if (!wolf.m_7998_(boat, true)) {
            helper.m_177284_("Test setup failed: wolf could not board the boat");
            return;
        }

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.m_177284_("Expected 1 stored pet, got " + pets.size());
                return;
            }
            // The stored compound tag is inspected before any summon. Emptiness, the "id" string,
            // the "Passengers" key and the boat's survival are each checked on their own, so the
            // message names the exact property that failed.
            PetEntry entry = pets.get(0);
            // The flattened snapshot must be the mounted mob's own data,
            // not a snapshot of the boat ridden along with it.
            if (entry.entityData().m_128456_()) {
                helper.m_177284_("entity_data is empty — a mounted pet was stored without its NBT");
                return;
            }
            if (entry.entityData().m_128461_("id").isEmpty()) {
                helper.m_177284_("entity_data has no \"id\" — snapshot cannot be loaded back");
                return;
            }
            if (entry.entityData().m_128441_("Passengers")) {
                helper.m_177284_("Passengers survived into the snapshot — summon would duplicate them");
                return;
            }
            if (!boat.m_6084_()) {
                helper.m_177284_("Boat was consumed along with the pet");
                return;
            }

            // And the snapshot must actually summon back into the mob itself.
            PetToggleLogic.handleDirect(0, player);
            // Uses the same 3.0-block wolf search as the other tests. The boat never matches
            // because only the wolf type is searched.
            helper.m_177306_(2, () -> {
                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found in world");
                    return;
                }
                if (summoned.m_21805_() == null) {
                    helper.m_177284_("Summoned wolf has no owner — it was rebuilt from its species alone");
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    /**
     * Has the same flow as unregister_pet, but leaves the summoned mob with no owner before the
     * second interaction.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void unregister_ownerless_pet(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(2, 2, 2))));

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Expected 1 registered pet");
                return;
            }

            // Summoning produces a live copy that the test can then strip of its owner.
            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found in world");
                    return;
                }

                // Clear the owner before trying to unregister the pet.
                summoned.m_21816_(null);

                // This call differs from the one in unregister_pet only in the empty owner. The
                // test therefore fails if unregistering depends on the mob still belonging to the
                // player.
                PetInteractLogic.onEntityInteract(player, summoned, InteractionHand.MAIN_HAND);

                helper.m_177306_(2, () -> {
                    if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                        helper.m_177284_("Ownerless pet could not be unregistered from the locket");
                        return;
                    }
                    if (!summoned.m_6084_()) {
                        helper.m_177284_("Unregister killed the pet instead of detaching it");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    // =========================================================
    // Dimension change
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void dimension_change_retains_vault(GameTestHelper helper) {
        // Uses the connected variant, as does death_retains_vault. These are the two tests that
        // move or replace the player through server-level calls. Every overridden listener method
        // has an empty body.
        TestPlayer player = freshPlayerWithConnection(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());
        // Plant a portal entrance position so the dimension change has a destination to use.
        setPortalEntrancePos(player, helper.m_177449_(new BlockPos(2, 2, 2)));

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        // The wolf is registered first, so the vault holds exactly one entry going into the
        // dimension change.
        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered before dimension change");
                return;
            }

            // Looked up on the server that owns the test level. A server without the nether fails
            // the test instead of letting it pass with nothing checked.
            ServerLevel nether = helper.m_177100_().m_7654_().m_129880_(Level.f_46429_);
            if (nether == null) {
                helper.m_177284_("Nether level not available in test server");
                return;
            }

            // The vault is read in the same callback right after this call, with no further delay,
            // on the same TestPlayer object.
            player.m_5489_(nether);

            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
            if (after.size() != 1) {
                helper.m_177284_("Vault lost after dimension change — expected 1 pet, got " + after.size());
                return;
            }
            helper.m_177412_();
        });
    }

    // =========================================================
    // Death / respawn
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void death_retains_vault(GameTestHelper helper) {
        // Checks that the vault carries over from the original player to the player object
        // returned by the player list's respawn call.
        TestPlayer player = freshPlayerWithConnection(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered before death");
                return;
            }

            // The returned player, not the original TestPlayer, is the one whose vault is read.
            // The false argument is passed through unchanged to the respawn call.
            ServerPlayer respawned = helper.m_177100_().m_7654_().m_6846_()
                    .m_11236_(player, false);

            // The try makes the removal below run on the failure path too, because the failure
            // branch returns from inside the try.
            try {
                List<PetEntry> after = PetVaultServices.STORAGE.getPets(respawned);
                if (after.size() != 1) {
                    helper.m_177284_("Vault lost after death — expected 1 pet, got " + after.size());
                    return;
                }
                helper.m_177412_();
            } finally {
                // Remove the respawned player again so it does not linger in the test world.
                helper.m_177100_().m_7654_().m_6846_().m_11286_(respawned);
            }
        });
    }

    /**
     * Captures two wolves, summons both, then uses the store-all index to put every summoned pet
     * away at once.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void store_all_pets(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // Register 2 wolves
        Wolf wolf1 = helper.m_177329_(EntityType.f_20499_, new BlockPos(1, 2, 2));
        wolf1.m_7105_(true);
        wolf1.m_21816_(player.m_20148_());
        // The two wolves start one block either side of (2, 2, 2). After both interactions the
        // vault is expected to hold two entries, addressed below as index 0 and index 1.
        PetInteractLogic.onEntityInteract(player, wolf1, InteractionHand.MAIN_HAND);

        Wolf wolf2 = helper.m_177329_(EntityType.f_20499_, new BlockPos(3, 2, 2));
        wolf2.m_7105_(true);
        wolf2.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf2, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 2) {
                helper.m_177284_("Expected 2 registered pets");
                return;
            }

            // Summon both
            PetToggleLogic.handleDirect(0, player);
            // Both summon requests run back to back in one callback, so a summon for one entry
            // must not be blocked by the summon just made for the other.
            PetToggleLogic.handleDirect(1, player);

            helper.m_177306_(2, () -> {
                List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                if (!pets.get(0).summoned() || !pets.get(1).summoned()) {
                    helper.m_177284_("Both pets should be summoned before store-all");
                    return;
                }

                // Reset cooldowns, then store all
                PetVaultServices.STORAGE.setPetCooldowns(player, new HashMap<>());
                // Index -1 is the store-all request. It needs the same cooldown reset as a single
                // store, or the recent summons would block it.
                PetToggleLogic.handleDirect(-1, player);

                helper.m_177306_(2, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    if (after.get(0).summoned()) {
                        helper.m_177284_("Pet 0 still summoned after store-all");
                        return;
                    }
                    if (after.get(1).summoned()) {
                        helper.m_177284_("Pet 1 still summoned after store-all");
                        return;
                    }
                    // Both summoned wolves were found around (2, 2, 2) in the other tests, so any
                    // wolf still inside this 3.0-block box means a pet stayed in the world.
                    List<Wolf> wolves = findEntities(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                    if (!wolves.isEmpty()) {
                        helper.m_177284_("Expected no wolves after store-all, found " + wolves.size());
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void pet_dies_starts_revive_timer(GameTestHelper helper) {
        // Checks that a pet death, once the revive upgrade is unlocked, marks the entry dead,
        // stamps deadSince and clears the summoned flag.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // Enable revive upgrade before death fires
        PetVaultServices.STORAGE.setReviveUnlocked(player, true);

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found");
                    return;
                }

                // The death is passed straight to PetEventLogic with the summoned mob's own UUID
                // and entity, without actually killing it. This limits the test to the vault's
                // bookkeeping.
                PetEventLogic.processPetDeath(player, summoned.m_20148_(), summoned);

                // Read in the same callback as processPetDeath, so all three fields must be
                // updated synchronously by that call.
                List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                if (!after.get(0).dead()) {
                    helper.m_177284_("Pet should be marked dead");
                    return;
                }
                if (after.get(0).deadSince().isEmpty()) {
                    helper.m_177284_("deadSince must be set");
                    return;
                }
                if (after.get(0).summoned()) {
                    helper.m_177284_("Dead pet must not be summoned");
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    // =========================================================
    // Config coverage
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void vault_full_rejects_registration(GameTestHelper helper) {
        // Fills the vault to its configured limit and checks that one more capture is refused,
        // leaving both the wolf and the vault unchanged.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // The limit comes from the live config, so the test follows whatever MAX_PETS is set to.
        // For example, a limit of 3 writes three filler wolf entries, while a limit of 0 writes
        // none and the vault must stay empty.
        int limit = ForgeConfig.MAX_PETS.get();
        List<PetEntry> full = new ArrayList<>();
        for (int i = 0; i < limit; i++) {
            // Each filler entry has a distinct name, a random vault id and 40 of 40 health. The
            // entries are valid vault data but no mob exists for any of them.
            full.add(new PetEntry(new ResourceLocation("minecraft", "wolf"), "Wolf " + i,
                    false, Optional.empty(), 40f, 40f, Optional.empty(), new CompoundTag(), Set.of(), UUID.randomUUID()));
        }
        // Writes the filled list in one call, so the vault is at the limit before the wolf is ever
        // interacted with.
        PetVaultServices.STORAGE.setPets(player, full);

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(1, () -> {
            if (!wolf.m_6084_()) {
                helper.m_177284_("Wolf should not be stored when vault is full");
                return;
            }
            int size = PetVaultServices.STORAGE.getPets(player).size();
            // Compared for equality with the limit, so both an extra entry and a lost filler entry
            // fail.
            if (size != limit) {
                helper.m_177284_("Vault should stay at " + limit + " pets, got " + size);
                return;
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void passive_healing_increments_health(GameTestHelper helper) {
        // Healing is unlocked directly in storage, without a crystal, so only applyOneHealingTick
        // is under test. No necklace or position is needed.
        TestPlayer player = freshPlayer(helper.m_177100_());
        PetVaultServices.STORAGE.setHealingUnlocked(player, true);

        float maxHealth = 40f;
        float startHealth = 20f;
        List<PetEntry> pets = new ArrayList<>();
        pets.add(new PetEntry(new ResourceLocation("minecraft", "wolf"), "Rex",
                false, Optional.empty(), startHealth, maxHealth, Optional.empty(), new CompoundTag(), Set.of(), UUID.randomUUID()));
        PetVaultServices.STORAGE.setPets(player, pets);

        // Called once, directly, so no server ticks have to pass and no deferred check is needed.
        PetEventLogic.applyOneHealingTick(player);

        float expected = Math.max(maxHealth * 0.01f, 1.0f); // 1% of 40 = 0.4 → floor 1.0
        // The gain is compared, not the absolute value. Starting at 20, the expected 1.0 gives a
        // stored health of 21.0, and the 0.001 tolerance absorbs float error.
        float actual = PetVaultServices.STORAGE.getPets(player).get(0).storedHealth() - startHealth;
        if (Math.abs(actual - expected) > 0.001f) {
            helper.m_177284_("Expected +" + expected + " HP per tick, got +" + actual);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void crystal_disabled_blocks_use(GameTestHelper helper) {
        // Both previous flags are saved before anything changes, so the finally block can restore
        // them even when a check returns early.
        boolean prevLife = ForgeConfig.ENABLE_LIFE_CRYSTAL.get();
        boolean prevSoul = ForgeConfig.ENABLE_SOUL_CRYSTAL.get();
        ForgeConfig.ENABLE_LIFE_CRYSTAL.set(false);
        ForgeConfig.ENABLE_SOUL_CRYSTAL.set(false);

        try {
            TestPlayer player = freshPlayer(helper.m_177100_());
            // The item's use method is called directly on the same crystal instance the stack was
            // made from, with that stack already in the player's main hand.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.LIFE_CRYSTAL.get()));
            ((UpgradeCrystalItem) ForgeModItems.LIFE_CRYSTAL.get())
                    .m_7203_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);

            if (PetVaultServices.STORAGE.isHealingUnlocked(player)) {
                helper.m_177284_("Life Crystal should be no-op when disabled");
                return;
            }
            // A non-empty main hand after use shows the stack was left alone. Checking the unlock
            // flag alone would miss a crystal that was used up without any effect.
            if (player.m_21120_(InteractionHand.MAIN_HAND).m_41619_()) {
                helper.m_177284_("Life Crystal should not be consumed when disabled");
                return;
            }

            // The soul crystal replaces the life crystal in the hand and goes through the same two
            // checks against the revive flag.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.SOUL_CRYSTAL.get()));
            ((UpgradeCrystalItem) ForgeModItems.SOUL_CRYSTAL.get())
                    .m_7203_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);

            if (PetVaultServices.STORAGE.isReviveUnlocked(player)) {
                helper.m_177284_("Soul Crystal should be no-op when disabled");
                return;
            }
            if (player.m_21120_(InteractionHand.MAIN_HAND).m_41619_()) {
                helper.m_177284_("Soul Crystal should not be consumed when disabled");
                return;
            }
            helper.m_177412_();
        } finally {
            ForgeConfig.ENABLE_LIFE_CRYSTAL.set(prevLife);
            ForgeConfig.ENABLE_SOUL_CRYSTAL.set(prevSoul);
        }
    }

    /**
     * Captures two wolves, summons one, then lowers the summon limit to 1 and checks that the
     * second summon is refused.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void max_summoned_pets_limit(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf1 = helper.m_177329_(EntityType.f_20499_, new BlockPos(1, 2, 2));
        wolf1.m_7105_(true);
        wolf1.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf1, InteractionHand.MAIN_HAND);

        Wolf wolf2 = helper.m_177329_(EntityType.f_20499_, new BlockPos(3, 2, 2));
        wolf2.m_7105_(true);
        wolf2.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf2, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 2) {
                helper.m_177284_("Expected 2 registered pets");
                return;
            }

            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.m_177284_("Pet 0 should be summoned");
                    return;
                }

                // The limit is changed only around the second summon request and restored right
                // after it. Pet 0 is already out, so pet 1 would be the second summoned pet.
                int prev = ForgeConfig.MAX_SUMMONED_PETS.get();
                ForgeConfig.MAX_SUMMONED_PETS.set(1);
                PetToggleLogic.handleDirect(1, player);
                ForgeConfig.MAX_SUMMONED_PETS.set(prev);

                // Pet 0 is checked as well, so a limit enforced by storing the first pet, instead
                // of refusing the second, also fails.
                helper.m_177306_(1, () -> {
                    List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                    if (!pets.get(0).summoned()) {
                        helper.m_177284_("Pet 0 should still be summoned");
                        return;
                    }
                    if (pets.get(1).summoned()) {
                        helper.m_177284_("Pet 1 should remain stored — max summoned limit should block it");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    /**
     * Puts the wolf's type on the exclusion list for one interaction, then checks that the wolf
     * stays in the world and the vault stays empty.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void excluded_entity_config_blocks_registration(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());

        // The list is swapped only for the single interaction. The previous list is back before
        // the deferred check runs.
        List<? extends String> prev = ForgeConfig.EXCLUDED_ENTITIES.get();
        ForgeConfig.EXCLUDED_ENTITIES.set(List.of("minecraft:wolf"));
        // The wolf is tamed and owned by the player, so without the exclusion it would be captured
        // as in register_pet.
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);
        ForgeConfig.EXCLUDED_ENTITIES.set(prev);

        helper.m_177306_(1, () -> {
            if (!wolf.m_6084_()) {
                helper.m_177284_("Wolf should not be stored — it is excluded");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.m_177284_("Vault should be empty after interaction with excluded entity");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Checks that a stored pet marked with the BODYGUARD trigger is summoned by the trigger path
     * used when the player is hurt.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void bodyguard_summons_on_hit(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            // Mark pet as bodyguard directly
            List<PetEntry> pets = new ArrayList<>(PetVaultServices.STORAGE.getPets(player));
            // The stored list is copied into a new ArrayList so that set(0, ...) can replace the
            // entry with its toggled copy. The whole list is then written back.
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            PetVaultServices.STORAGE.setPets(player, pets);

            // Simulate player taking damage
            List<PetEntry> current = PetVaultServices.STORAGE.getPets(player);
            // This loop plays the part of the damage event. It summons each bodyguard entry that
            // is neither summoned nor dead through the five-argument handleDirect, with true as
            // the last flag.
            for (int i = 0; i < current.size(); i++) {
                PetEntry e = current.get(i);
                if (e.triggers().contains(TriggerType.BODYGUARD) && !e.summoned() && !e.dead()) {
                    PetToggleLogic.handleDirect(i, false, false, true, player);
                }
            }

            helper.m_177306_(2, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.m_177284_("Bodyguard pet should be summoned after player takes damage");
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    /**
     * Checks that handleSwap, given two vault ids, exchanges the positions of the two entries in
     * the vault list.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void swap_pets_reorders_vault(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf1 = helper.m_177329_(EntityType.f_20499_, new BlockPos(1, 2, 2));
        wolf1.m_7105_(true);
        wolf1.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf1, InteractionHand.MAIN_HAND);

        Wolf wolf2 = helper.m_177329_(EntityType.f_20499_, new BlockPos(3, 2, 2));
        wolf2.m_7105_(true);
        wolf2.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf2, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 2) {
                helper.m_177284_("Expected 2 registered pets, got " + pets.size());
                return;
            }

            java.util.UUID idA = pets.get(0).vaultId();
            java.util.UUID idB = pets.get(1).vaultId();

            // The swap is addressed by vault id, not by index, and the result is read immediately
            // in the same callback.
            PetToggleLogic.handleSwap(player, idA, idB);

            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
            // With A at index 0 and B at index 1 before the call, a correct swap leaves B at 0 and
            // A at 1.
            if (!after.get(0).vaultId().equals(idB)) {
                helper.m_177284_("Expected vaultId B at slot 0 after swap");
                return;
            }
            if (!after.get(1).vaultId().equals(idA)) {
                helper.m_177284_("Expected vaultId A at slot 1 after swap");
                return;
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void golden_bone_tames_untamed_animal(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.GOLDEN_BONE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // The checks after the interaction run immediately, with no deferred callback, so taming
        // has to finish inside onEntityInteract.
        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        // wolf starts untamed — no owner set

        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        if (!wolf.m_21824_()) {
            helper.m_177284_("Wolf should be tamed after Golden Bone interaction");
            return;
        }
        if (!player.m_20148_().equals(wolf.m_21805_())) {
            helper.m_177284_("Wolf owner should be the player after Golden Bone tame");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void golden_bone_ignores_already_tamed(GameTestHelper helper) {
        // Two players are needed: owner tames the wolf first, and other holds the golden bone and
        // interacts with it.
        TestPlayer owner = freshPlayer(helper.m_177100_());
        TestPlayer other = freshPlayer(helper.m_177100_());
        other.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.GOLDEN_BONE.get()));
        other.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(owner.m_20148_());

        PetInteractLogic.onEntityInteract(other, wolf, InteractionHand.MAIN_HAND);

        if (!wolf.m_21824_()) {
            helper.m_177284_("Wolf should still be tamed after Golden Bone ignored it");
            return;
        }
        // Only a change of owner to the other player fails. The first player's id is not compared
        // directly.
        if (other.m_20148_().equals(wolf.m_21805_())) {
            helper.m_177284_("Golden Bone should not re-tame an already-tamed wolf");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that a store request sent straight after a summon is refused while the summon
     * cooldown is active.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void store_blocked_during_summon_cooldown(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            // This summon starts the cooldown that the next call should run into. Unlike
            // summon_then_store, the cooldown map is not cleared between the two calls.
            PetToggleLogic.handleDirect(0, player);
            // Summon cooldown is active — attempt to store immediately (blocked by summon-to-store cooldown)
            PetToggleLogic.handleDirect(0, player);

            // Read right after both calls, with no deferred check, so the refusal must happen
            // synchronously.
            if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.m_177284_("Pet should still be summoned — store cooldown blocked the store");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Injects an active cooldown for a stored pet and checks that a summon request for it is
     * refused.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void summon_blocked_during_store_cooldown(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            // The entry's vault id is the key of the cooldown map, so the injected cooldown
            // applies to this pet alone.
            java.util.UUID vid = PetVaultServices.STORAGE.getPets(player).get(0).vaultId();
            // Inject an active store cooldown directly to block summon immediately
            Map<java.util.UUID, long[]> cooldowns = new HashMap<>();
            // The four-element array follows the layout used by the cooldown code.
            // trigger_does_not_bypass_summon_cooldown injects the same array, with its third
            // element built from the current time at injection.
            cooldowns.put(vid, new long[]{0L, 5000L, System.currentTimeMillis() + 5000L, 5000L});
            PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);

            // Attempt summon — should be blocked by store cooldown
            PetToggleLogic.handleDirect(0, player);

            if (PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.m_177284_("Pet should remain stored — summon cooldown blocked the summon");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Same setup as store_blocked_during_summon_cooldown, but the second request uses the
     * store-all index instead of the pet's own index.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void unsummon_all_respects_store_cooldown(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            PetToggleLogic.handleDirect(0, player); // summon
            // Summon cooldown active; store-all should be blocked
            PetToggleLogic.handleDirect(-1, player);

            // Fails if store-all ignored the cooldown that the summon just started.
            // store_all_pets, by contrast, clears cooldowns before the same call.
            if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.m_177284_("Pet should still be summoned — unsummon-all must respect store cooldown");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Combines the bodyguard setup with an injected cooldown and checks that the trigger path is
     * refused like a manual summon.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void trigger_does_not_bypass_summon_cooldown(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            // Mark as bodyguard
            List<PetEntry> pets = new ArrayList<>(PetVaultServices.STORAGE.getPets(player));
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            PetVaultServices.STORAGE.setPets(player, pets);

            // Inject active summon cooldown — triggers must not bypass it
            java.util.UUID vid = PetVaultServices.STORAGE.getPets(player).get(0).vaultId();
            Map<java.util.UUID, long[]> cooldowns = new HashMap<>();
            cooldowns.put(vid, new long[]{0L, 5000L, System.currentTimeMillis() + 5000L, 5000L});
            PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);

            // This is the same loop as in bodyguard_summons_on_hit. Only the injected cooldown
            // differs between the two tests, so a summon here means triggers skip the cooldown
            // check.
            List<PetEntry> current = PetVaultServices.STORAGE.getPets(player);
            for (int i = 0; i < current.size(); i++) {
                PetEntry e = current.get(i);
                if (e.triggers().contains(TriggerType.BODYGUARD) && !e.summoned() && !e.dead()) {
                    PetToggleLogic.handleDirect(i, false, false, true, player);
                }
            }

            // Checked immediately after the loop. bodyguard_summons_on_hit shows that the same
            // loop does summon when no cooldown is set.
            if (PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.m_177284_("Bodyguard trigger must not bypass the summon cooldown");
                return;
            }
            helper.m_177412_();
        });
    }

    /**
     * Summons a wolf through the four-argument handleDirect with the auto-ride flag set.
     */
    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void auto_ride_skips_non_rideable_mob(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            // autoRide=true with a wolf, which the player cannot ride
            PetToggleLogic.handleDirect(0, true, false, player);

            helper.m_177306_(2, () -> {
                // Two conditions must hold together: the summon itself must still go through, and
                // the player must not be riding anything afterwards.
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.m_177284_("Wolf should still be summoned even though autoRide is skipped");
                    return;
                }
                if (player.m_20159_()) {
                    helper.m_177284_("Player should not be riding a non-rideable wolf after autoRide summon");
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    // =========================================================
    // Allay
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200)
    public void allay_liked_player_persists_through_summon(GameTestHelper helper) {
        // An allay is captured through the player's UUID in its brain memory instead of through
        // taming. The test then checks that this memory survives a store-and-summon round trip.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Allay allay = helper.m_177329_(EntityType.f_217014_, new BlockPos(2, 2, 2));
        // The memory is set before the interaction. allay_not_liked_rejects_registration covers
        // the case where it names a different UUID.
        allay.m_6274_().m_21879_(MemoryModuleType.f_217778_, player.m_20148_());
        PetInteractLogic.onEntityInteract(player, allay, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.m_177284_("Allay not registered — expected 1 stored pet, got " + pets.size());
                return;
            }
            // The captured UUID is compared with the player's own, not just checked for presence.
            if (pets.get(0).allayLikedPlayer().isEmpty() || !pets.get(0).allayLikedPlayer().get().equals(player.m_20148_())) {
                helper.m_177284_("allayLikedPlayer not captured on store");
                return;
            }

            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                // The summoned allay is looked up by the entity id saved in the entry, not by an
                // area search, so another entity near the player cannot satisfy the check.
                java.util.UUID spawnedId = PetVaultServices.STORAGE.getPets(player).get(0).entityId().orElse(null);
                if (spawnedId == null) {
                    helper.m_177284_("Allay failed to summon");
                    return;
                }
                Entity spawned = helper.m_177100_().m_8791_(spawnedId);
                // The pattern match rejects a missing entity and an entity of another type in a
                // single check.
                if (!(spawned instanceof Allay summonedAllay)) {
                    helper.m_177284_("Summoned entity is not an Allay");
                    return;
                }
                // Reading the memory from the new entity shows the liked player was written back
                // onto the mob at summon time, not merely kept in the vault entry.
                Optional<java.util.UUID> liked = summonedAllay.m_6274_().m_21952_(MemoryModuleType.f_217778_);
                if (liked.isEmpty() || !liked.get().equals(player.m_20148_())) {
                    helper.m_177284_("LIKED_PLAYER memory not restored on summon");
                    return;
                }
                helper.m_177412_();
            });
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void allay_not_liked_rejects_registration(GameTestHelper helper) {
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        Allay allay = helper.m_177329_(EntityType.f_217014_, new BlockPos(2, 2, 2));
        // A random UUID makes the allay like someone other than this player, which is expected to
        // block capture.
        allay.m_6274_().m_21879_(MemoryModuleType.f_217778_, UUID.randomUUID());
        PetInteractLogic.onEntityInteract(player, allay, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (!allay.m_6084_()) {
                helper.m_177284_("Allay should not be captured by a non-liked player");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.m_177284_("Vault should remain empty");
                return;
            }
            helper.m_177412_();
        });
    }

    // =========================================================
    // Storable tag theft guard
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 200, m_177043_ = "golem_storable")
    public void storable_entity_cannot_be_stolen_after_summon(GameTestHelper helper) {
        // Player A captures and summons a tag-storable golem, then player B tries to capture the
        // summoned golem with a necklace of their own.
        TestPlayer playerA = freshPlayer(helper.m_177100_());
        playerA.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        playerA.m_146884_(helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());

        // Tag the golem as storable for the whole test; every exit path restores the original tags
        Holder.Reference<EntityType<?>> golemHolder = EntityType.f_20460_.m_204041_();
        // The original tags are copied into a list before rebinding, because each nested callback
        // needs that list to restore the holder.
        List<TagKey<EntityType<?>>> originalTags = new ArrayList<>();
        golemHolder.m_203616_().forEach(originalTags::add);
        List<TagKey<EntityType<?>>> withStorable = new ArrayList<>(originalTags);
        withStorable.add(ModTags.STORABLE);
        // withTemporaryTag cannot be used here, unlike in storable_tagged_entity_registered. Its
        // finally block would restore the tags as soon as the first callback is scheduled, but the
        // summon and player B's interaction run later, in nested callbacks, and still need the
        // tag.
        bindTags(golemHolder, withStorable);

        Entity golem = helper.m_177329_(EntityType.f_20460_, new BlockPos(2, 2, 2));
        PetInteractLogic.onEntityInteract(playerA, golem, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            List<PetEntry> petsA = PetVaultServices.STORAGE.getPets(playerA);
            if (petsA.size() != 1) {
                bindTags(golemHolder, originalTags);
                helper.m_177284_("Expected 1 stored pet for player A, got " + petsA.size());
                return;
            }

            PetToggleLogic.handleDirect(0, playerA);

            helper.m_177306_(2, () -> {
                java.util.UUID summonedId = PetVaultServices.STORAGE.getPets(playerA).get(0).entityId().orElse(null);
                if (summonedId == null) {
                    bindTags(golemHolder, originalTags);
                    helper.m_177284_("Entity UUID missing after summon");
                    return;
                }
                // The golem is fetched by the entity id in player A's entry, so player B interacts
                // with exactly the summoned copy.
                Entity summonedGolem = helper.m_177100_().m_8791_(summonedId);
                if (summonedGolem == null) {
                    bindTags(golemHolder, originalTags);
                    helper.m_177284_("Summoned golem not found in level");
                    return;
                }

                // A second player tries to capture the summoned golem
                TestPlayer playerB = freshPlayer(helper.m_177100_());
                playerB.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
                playerB.m_146884_(summonedGolem.m_20182_());
                PetInteractLogic.onEntityInteract(playerB, summonedGolem, InteractionHand.MAIN_HAND);

                helper.m_177306_(2, () -> {
                    // Tags are restored before any check can return, so this last callback leaves
                    // the golem type's tags as they were, whatever the outcome.
                    bindTags(golemHolder, originalTags);
                    if (!summonedGolem.m_6084_()) {
                        helper.m_177284_("Golem was stolen — discarded by player B's interaction");
                        return;
                    }
                    if (!PetVaultServices.STORAGE.getPets(playerB).isEmpty()) {
                        helper.m_177284_("Golem was stolen — registered into player B's vault");
                        return;
                    }
                    if (!PetVaultServices.STORAGE.getPets(playerA).get(0).summoned()) {
                        helper.m_177284_("Golem should still be summoned under player A");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    // =========================================================
    // Vanished entities and recall
    // =========================================================

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void pet_stays_summoned_when_entity_vanishes_passively(GameTestHelper helper) {
        // Removes a summoned wolf from the world without the vault knowing, runs the player tick
        // handler repeatedly, and checks that the entry is left untouched.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(2, 2, 2))));

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.m_177284_("Wolf not registered");
                return;
            }

            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                if (!afterSummon.get(0).summoned() || afterSummon.get(0).entityId().isEmpty()) {
                    helper.m_177284_("Pet not properly summoned");
                    return;
                }

                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found in world");
                    return;
                }

                // Remove the entity without going through the vault, then run player ticks
                summoned.m_146870_();
                // Schedules onPlayerTick at delays 1 through 21, one call per callback, so the
                // player logic runs 21 times after the removal.
                for (int i = 1; i <= 21; i++) {
                    helper.m_177306_(i, () -> PetEventLogic.onPlayerTick(player));
                }

                // Delay 22 is one past the last tick callback, so the check sees the entry after
                // all 21 ticks have run.
                helper.m_177306_(22, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    if (!after.get(0).summoned()) {
                        helper.m_177284_("Pet should stay summoned until an explicit retrieve attempt resolves it \u2014 passive per-tick auto-unsummon was removed");
                        return;
                    }
                    if (after.get(0).entityId().isEmpty()) {
                        helper.m_177284_("entityId should be untouched while no retrieve attempt has happened");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void store_attempt_starts_recall_when_last_known_pos_present(GameTestHelper helper) {
        // Checks that a store attempt for a vanished mob, when a last known position exists,
        // starts a pending recall instead of finishing the store at once.
        TestPlayer player = freshPlayer(helper.m_177100_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeModItems.PET_NECKLACE.get()));
        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(2, 2, 2))));

        Wolf wolf = helper.m_177329_(EntityType.f_20499_, new BlockPos(2, 2, 2));
        wolf.m_7105_(true);
        wolf.m_21816_(player.m_20148_());
        PetInteractLogic.onEntityInteract(player, wolf, InteractionHand.MAIN_HAND);

        helper.m_177306_(2, () -> {
            PetToggleLogic.handleDirect(0, player);

            helper.m_177306_(2, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                // The baseline position must exist right after the summon. Without it the store
                // attempt below would take the immediate fallback covered by the next test.
                if (afterSummon.get(0).lastKnownPos().isEmpty()) {
                    helper.m_177284_("summon() should record a baseline lastKnownPos immediately");
                    return;
                }

                Wolf summoned = findOneEntity(helper, EntityType.f_20499_, 2, 2, 2, 3.0);
                if (summoned == null) {
                    helper.m_177284_("Summoned wolf not found in world");
                    return;
                }

                // Entity is gone; the store attempt has only the last known position to go on
                summoned.m_146870_();
                // The store request runs right after the removal, so the only thing it has to go
                // on is the recorded lastKnownPos.
                PetToggleLogic.handleDirect(0, player);

                helper.m_177306_(1, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    if (!after.get(0).summoned()) {
                        helper.m_177284_("A pending recall should leave the entry summoned, not fall back immediately");
                        return;
                    }
                    // The "UUID" key in entityData serves as the marker. The fallback test below
                    // expects it removed, while a pending recall must still keep it.
                    if (!after.get(0).entityData().m_128441_("UUID")) {
                        helper.m_177284_("A pending recall shouldn't touch the retained entityData yet");
                        return;
                    }
                    helper.m_177412_();
                });
            });
        });
    }

    @GameTest(m_177046_ = "pet_vault.empty", m_177042_ = 100)
    public void store_falls_back_immediately_with_no_last_known_pos(GameTestHelper helper) {
        // Builds a summoned entry by hand whose entity never existed, then checks that a store
        // request falls back at once and removes the stale id from the snapshot.
        TestPlayer player = freshPlayer(helper.m_177100_());

        // A summoned entry whose entity never existed and has no last known position
        java.util.UUID phantomId = UUID.randomUUID();
        // The snapshot stores phantomId under "UUID", so the test can see whether that key is
        // removed when the store falls back.
        CompoundTag data = new CompoundTag();
        data.m_128385_("UUID", UUIDUtil.m_235881_(phantomId));
        // Built as summoned with phantomId as its entity id and no last known position, and no mob
        // is ever spawned. No necklace or position is needed because no interaction takes place.
        PetEntry entry = new PetEntry(new ResourceLocation("minecraft", "wolf"), "Rex",
                true, Optional.of(phantomId), 20f, 20f, Optional.empty(), data, Set.of(), UUID.randomUUID());
        // Setting the list directly puts this single entry at index 0 without any capture.
        PetVaultServices.STORAGE.setPets(player, List.of(entry));

        // This is the normal store toggle. With no entity to find and no last known position, it
        // is expected to mark the entry stored straight away.
        PetToggleLogic.handleDirect(0, player);

        helper.m_177306_(1, () -> {
            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
            if (after.get(0).summoned()) {
                helper.m_177284_("With no lastKnownPos to recall from, store() should fall back immediately, not wait");
                return;
            }
            if (after.get(0).entityData().m_128441_("UUID")) {
                helper.m_177284_("Stale UUID should be stripped from the retained entity snapshot");
                return;
            }
            helper.m_177412_();
        });
    }

    // =========================================================
    // Helpers
    // =========================================================

    @SuppressWarnings("unchecked")
    private static <T> void bindTags(net.minecraft.core.Holder.Reference<T> holder, List<net.minecraft.tags.TagKey<T>> tags) {
        // bindTags is not publicly accessible, so call it via reflection.
        try {
            // The lookup depends on a declared method named exactly "bindTags" that takes a
            // Collection. If none exists, the lookup exception becomes the RuntimeException below
            // and the calling test errors out.
            Method bindTags = Holder.Reference.class.getDeclaredMethod("bindTags", Collection.class);
            bindTags.setAccessible(true);
            // The full tag list is passed, not just the added tag, so passing the saved original
            // list puts the holder back exactly as it was.
            bindTags.invoke(holder, tags);
        } catch (ReflectiveOperationException e) {
            // Wrapped as unchecked so callers inside Runnable bodies and test lambdas need no
            // throws clause.
            throw new RuntimeException("Failed to bind test tags via reflection", e);
        }
    }

    /**
     * Writes pos into the Entity field declared as "portalEntrancePos" on the given entity. A
     * missing field shows up as a RuntimeException.
     */
    private static void setPortalEntrancePos(Entity entity, net.minecraft.core.BlockPos pos) {
        // portalEntrancePos is not accessible, so set it via reflection.
        try {
            Field field = Entity.class.getDeclaredField("portalEntrancePos");
            field.setAccessible(true);
            field.set(entity, pos);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to set portalEntrancePos via reflection", e);
        }
    }

    /**
     * Builds a player with empty vault data and a random UUID, with no packet listener attached.
     * Tests that need one use freshPlayerWithConnection instead.
     */
    private static TestPlayer freshPlayer(ServerLevel level) {
        return new TestPlayer(level, false /* no ServerGamePacketListenerImpl */);
    }

    /**
     * Same as freshPlayer, but attaches a NoopPacketListener. Only the dimension-change and death
     * tests use it.
     */
    private static TestPlayer freshPlayerWithConnection(ServerLevel level) {
        return new TestPlayer(level, true);
    }

    /**
     * A server player whose pet vault capability is answered from its own field, so every
     * TestPlayer starts with empty vault data and no two tests share it.
     */
    private static class TestPlayer extends ServerPlayer {
        /**
         * Created once per player. Every storage call that goes through PET_VAULT_CAP for this
         * player reads and writes this same object.
         */
        private final ForgeAttachments.Data pvData = new ForgeAttachments.Data();

        TestPlayer(ServerLevel level, boolean withConnection) {
            // Each player gets a random UUID, so two fresh players in one test, as in the golden
            // bone and theft tests, are distinct owners.
            super(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "[PVTest]"));
            if (withConnection) {
                // Assigned to the inherited f_8906_ field only when requested. Every method the
                // listener overrides has an empty body.
                this.f_8906_ = new NoopPacketListener(level.m_7654_(), this);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
                net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
            // Compared by identity with the capability constant. The supplier returns the final
            // pvData field, so every lookup yields the same instance.
            if (cap == ForgeAttachments.PET_VAULT_CAP) {
                return net.minecraftforge.common.util.LazyOptional.of(() -> pvData).cast();
            }
            // Every other capability falls back to the normal ServerPlayer lookup.
            return super.getCapability(cap, side);
        }

        /**
         * Applies to every TestPlayer, including those built with a connection, so no message to
         * the player reaches a packet listener through this method.
         */
        @Override
        public void m_240418_(Component msg, boolean overlay) {
            // no-op — avoids NPE from connection.send() in test environment
        }
    }

    /**
     * Gives a TestPlayer a game packet listener without a real network peer. It wraps a newly
     * created serverbound Connection, and each of its five overridden methods has an empty body.
     */
    private static class NoopPacketListener extends ServerGamePacketListenerImpl {
        NoopPacketListener(MinecraftServer server, ServerPlayer player) {
            super(server, new net.minecraft.network.Connection(PacketFlow.SERVERBOUND), player);
        }

        @Override public void m_9933_() {}
        @Override public void m_7026_(Component details) {}
        @Override public void m_9942_(Component message) {}
        @Override public void m_9829_(net.minecraft.network.protocol.Packet<?> packet) {}
        @Override public void m_243119_(net.minecraft.network.protocol.Packet<?> packet, PacketSendListener sendListener) {}
    }

    /** Returns all entities of the given type within radius blocks of (x, y, z) relative to helper. */
    private static <T extends Entity> List<T> findEntities(GameTestHelper helper, EntityType<T> type,
                                                            int x, int y, int z, double radius) {
        // The box is the test-relative block (x, y, z) turned into world space and widened by
        // radius on each side. With radius 3.0 it spans 7 blocks along each axis.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                helper.m_177449_(new BlockPos(x, y, z))).m_82400_(radius);
        // The predicate accepts every entity, so all entities of the given type inside the box are
        // returned.
        return helper.m_177100_().m_142425_(type, area, e -> true);
    }

    /** Returns the first entity of the given type near (x, y, z), or null. */
    private static <T extends Entity> T findOneEntity(GameTestHelper helper, EntityType<T> type,
                                                       int x, int y, int z, double radius) {
        // When several match, such as two summoned wolves, the one returned depends on list order.
        // Tests that need a specific mob look it up by entity id instead.
        List<T> found = findEntities(helper, type, x, y, z, radius);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Temporarily adds {@code extraTag} to the holder's tag set while {@code body} runs,
     * then restores the original set regardless of outcome.
     */
    private static <T> void withTemporaryTag(
            net.minecraft.core.Holder.Reference<T> holder, net.minecraft.tags.TagKey<T> extraTag, Runnable body) {
        // The current tags are copied into a list before rebinding, so the restore does not depend
        // on the holder's state after the change.
        List<net.minecraft.tags.TagKey<T>> original = new ArrayList<>();
        holder.m_203616_().forEach(original::add);

        List<net.minecraft.tags.TagKey<T>> withExtra = new ArrayList<>(original);
        withExtra.add(extraTag);
        bindTags(holder, withExtra);
        // The finally restores the original list even if body throws. It covers only work done
        // synchronously inside body; callbacks that body schedules run after the tags are back.
        try {
            body.run();
        } finally {
            bindTags(holder, original);
        }
    }

}
