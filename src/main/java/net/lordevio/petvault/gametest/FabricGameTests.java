/*
 * Runs the pet vault's server-side logic end to end inside GameTest structures, using fake server
 * players built by freshPlayer. Most tests follow one path: put the pet necklace in the main hand,
 * spawn a mob at relative block (2,2,2), store it with PetInteractLogic.onEntityInteract, then
 * summon or store it with PetToggleLogic.handleDirect and read the result back from
 * PetVaultServices.STORAGE. Checks are usually deferred through helper.method_36003 so entity
 * removal and spawning have been applied first, and nested callbacks give a fixed stage order.
 * Several tests change shared static state, such as FabricConfig values, stored cooldowns or the
 * tags bound to an entity type, and put it back afterwards.
 */
package net.lordevio.petvault.gametest;

import com.google.gson.JsonObject;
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

import net.lordevio.petvault.FabricConfig;
import net.lordevio.petvault.ModTags;
import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.item.FabricModItems;
import net.lordevio.petvault.logic.PetEventLogic;
import net.lordevio.petvault.logic.PetInteractLogic;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1439;
import net.minecraft.class_1452;
import net.minecraft.class_1493;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_4140;
import net.minecraft.class_4516;
import net.minecraft.class_4844;
import net.minecraft.class_6302;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7298;
import net.minecraft.class_7648;
import net.minecraft.server.MinecraftServer;

/**
 * In-game GameTests using fake players - real {@link class_3222}
 * instances created directly via the constructor.
 */
@SuppressWarnings("SameParameterValue")
public class FabricGameTests {

    // ── Pet registration via locket interaction ───────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void register_pet(class_4516 helper) {
        // A new player with a random profile uuid is built for this test alone, so its vault
        // starts empty and the size checks below count only what this test stores.
        class_3222 player = freshPlayer(helper.method_35943());
        // The necklace goes into class_1268.field_5808, the same hand value later passed to
        // onEntityInteract, so the item the interaction logic reads and the hand it is told about
        // agree.
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        // The player is moved to a position derived from the absolute form of relative block
        // (2,2,2), which helper.method_36052 converts, so the wolf spawned on that block is right
        // next to it.
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // The wolf is made tame and given this player's uuid as owner, which makes it an owned pet
        // of the interacting player; other tests vary exactly these two settings.
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());

        // The interaction logic is called directly instead of through a simulated click, so any
        // storing happens inside this call and the result depends on the logic alone.
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        // The checks wait one tick so the stored wolf's removal from the world has been applied.
        // Each failing check calls method_35995 and returns at once, so only the first problem is
        // reported.
        helper.method_36003(1L, () -> {
            // Storing takes the entity out of the world, so a wolf that is still alive means
            // onEntityInteract declined to store it.
            if (wolf.method_5805()) {
                helper.method_35995("Wolf still alive — not stored by locket");
                return;
            }
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.method_35995("Expected 1 stored pet, got " + pets.size());
                return;
            }
            // A freshly stored entry must be neither dead nor summoned, and its maxHealth must
            // have been captured from the wolf as a positive number.
            if (pets.get(0).dead()) {
                helper.method_35995("Stored pet incorrectly marked dead");
                return;
            }
            if (pets.get(0).summoned()) {
                helper.method_35995("Stored pet incorrectly marked summoned");
                return;
            }
            if (pets.get(0).maxHealth() <= 0) {
                helper.method_35995("maxHealth must be positive");
                return;
            }
            // method_36036 is reached only after every check above has passed.
            helper.method_36036();
        });
    }

    /**
     * This test and the two storable-entity ownership tests further down share method_35933 =
     * "golem_storable"; all three rebind the tags of a golem entity type.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100, method_35933 = "golem_storable")
    public void storable_tagged_entity_registered(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // golemHolder is the registry entry of the iron golem type. ModTags.STORABLE is added to
        // its bound tags only while withTemporaryTag runs the body below.
        class_6880.class_6883<class_1299<?>> golemHolder = class_1299.field_6147.method_40124();
        // withTemporaryTag restores the original tags as soon as the body returns. The body only
        // schedules the check, so the deferred callback runs with STORABLE already removed; only
        // the synchronous onEntityInteract call sees the extra tag.
        withTemporaryTag(golemHolder, ModTags.STORABLE, () -> {
            class_1439 golem = helper.method_36009(class_1299.field_6147, new class_2338(2, 2, 2));

            // The golem is neither tamed nor owned, so the only path to acceptance here is the
            // STORABLE tag bound just above.
            PetInteractLogic.onEntityInteract(player, golem, class_1268.field_5808);

            helper.method_36003(1L, () -> {
                // A golem that is still alive after one tick means the interaction did not store
                // it.
                if (golem.method_5805()) {
                    helper.method_35995("Iron golem still alive — not stored by locket interaction");
                    return;
                }
                List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                if (pets.size() != 1) {
                    helper.method_35995("Expected 1 stored pet, got " + pets.size());
                    return;
                }
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void non_storable_ownerless_entity_rejected(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // Before testing rejection, the pig's type is checked against the tag, so a data pack that
        // adds pigs to pet_vault:storable fails with a message naming the broken assumption rather
        // than a misleading storage failure.
        class_1452 pig = helper.method_36009(class_1299.field_6093, new class_2338(2, 2, 2));
        if (pig.method_5864().method_40124().method_40220(ModTags.STORABLE)) {
            helper.method_35995("Test assumption broken: pig is in pet_vault:storable");
            return;
        }

        // The pig has no owner and no tame state, so the storable tag was the only way it could be
        // accepted.
        PetInteractLogic.onEntityInteract(player, pig, class_1268.field_5808);

        helper.method_36003(1L, () -> {
            // Rejection must show on both sides: the pig is still alive in the world and the vault
            // holds nothing.
            if (!pig.method_5805()) {
                helper.method_35995("Pig should not be stored — not in the storable tag and has no owner");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.method_35995("Vault should be empty — pig is not storable");
                return;
            }
            helper.method_36036();
        });
    }

    // ── Pet summon via toggle ─────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void summon_then_store(class_4516 helper) {
        // Setup matches register_pet: a fresh player holding the necklace, placed on the spawn
        // block, and a tame wolf owned by that player, stored at once.
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        // Each stage schedules the next from inside its own callback, so register, summon and
        // store run strictly in that order, two ticks apart.
        helper.method_36003(2L, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.method_35995("Expected 1 stored pet before summon, got " + pets.size());
                return;
            }

            // The health saved at store time is the reference value; after a summon and a store
            // the entry must carry the same value back.
            float storedHealth = pets.get(0).storedHealth();

            // handleDirect with index 0 toggles the first vault slot; the pet is stored at this
            // point, so the toggle summons it.
            PetToggleLogic.handleDirect(0, player);

            helper.method_36003(2L, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);

                // After the summon the entry must be flagged summoned and must hold the live
                // entity's uuid in entityId, which links the vault slot to the spawned wolf.
                if (!afterSummon.get(0).summoned()) {
                    helper.method_35995("Pet not marked summoned after toggle");
                    return;
                }
                if (afterSummon.get(0).entityId().isEmpty()) {
                    helper.method_35995("Entity UUID missing after summon");
                    return;
                }

                // Reset cooldown — summon starts a cooldown before store is
                // allowed. The test wants to verify the full cycle, not the
                // cooldown mechanism itself.
                PetVaultServices.STORAGE.setPetCooldowns(player, new HashMap<>());

                // The same index toggled a second time, now on a summoned pet, stores it back;
                // this only works because the cooldown map was cleared just before.
                PetToggleLogic.handleDirect(0, player);

                helper.method_36003(2L, () -> {
                    List<PetEntry> afterStore = PetVaultServices.STORAGE.getPets(player);

                    if (afterStore.get(0).summoned()) {
                        helper.method_35995("Pet still marked summoned after second toggle");
                        return;
                    }
                    // The 0.01 tolerance absorbs float round-off: stored 20.0 read back as 19.995
                    // gives a diff of 0.005 and passes, while 19.98 gives 0.02 and fails.
                    float diff = Math.abs(storedHealth - afterStore.get(0).storedHealth());
                    if (diff > 0.01f) {
                        helper.method_35995("Health not preserved: was " + storedHealth
                                + " now " + afterStore.get(0).storedHealth());
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    // ── Pet unregister via locket interaction ─────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void unregister_pet(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        // The vault must hold the one wolf before the summon, otherwise the later index 0 would
        // not refer to it.
        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Expected 1 registered pet");
                return;
            }
            PetToggleLogic.handleDirect(0, player);

            helper.method_36003(2L, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.method_35995("Pet not summoned");
                    return;
                }
                // findOneEntity searches a box around relative (2,2,2) grown by 4 and returns the
                // first wolf found or null. The original wolf was removed when stored, so a wolf
                // found here is the summoned one.
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 4);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }

                // The owner is cleared and then set to the player again, so the wolf is owned by
                // the player at the moment the interaction below runs.
                summoned.method_6174(null);
                summoned.method_6174(player.method_5667());
                // Interacting with a summoned pet that is already in this player's vault is
                // expected to unregister it rather than store it a second time.
                PetInteractLogic.onEntityInteract(player, summoned, class_1268.field_5808);

                helper.method_36003(1L, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    // Unregistering must empty the vault while leaving the wolf alive in the
                    // world, unlike storing, which removes the entity.
                    if (!after.isEmpty()) {
                        helper.method_35995("Vault should be empty after unregister, got " + after.size());
                        return;
                    }
                    if (!summoned.method_5805()) {
                        helper.method_35995("Wolf should remain alive after unregister");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    /**
     * A pet riding a vehicle is stored with its full NBT but without its
     * passengers, leaves the vehicle in the world, and comes back with its
     * owner when summoned.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void register_pet_riding_vehicle(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        // The player is placed with class_243.method_24953 on the absolute block, a different
        // conversion from method_46558 used by the earlier tests; both put the player at the
        // wolf's spawn block.
        player.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));

        // Spawned empty; the wolf boards it below.
        class_1690 boat = helper.method_35964(class_1299.field_6121, new class_2338(2, 2, 2));

        // The boat is spawned empty first, so the wolf is its only passenger once it boards below.
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());

        // method_5873 returns whether boarding worked. A setup failure gets its own message so a
        // boat problem is not reported as a storage bug.
        if (!wolf.method_5873(boat, true)) {
            helper.method_35995("Test setup failed: wolf could not board the boat");
            return;
        }

        // The wolf is stored while it is still a passenger of the boat.
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.method_35995("Expected 1 stored pet, got " + pets.size());
                return;
            }
            PetEntry entry = pets.get(0);

            // method_33133 true means an empty compound, i.e. no snapshot of the wolf was kept at
            // all.
            if (entry.entityData().method_33133()) {
                helper.method_35995("entity_data is empty — a mounted pet was stored without its NBT");
                return;
            }

            // Without an "id" the snapshot cannot be turned back into an entity.
            if (entry.entityData().method_10558("id").isEmpty()) {
                helper.method_35995("entity_data has no \"id\" — snapshot cannot be loaded back");
                return;
            }

            // Stored passengers would be spawned a second time on summon.
            if (entry.entityData().method_10545("Passengers")) {
                helper.method_35995("Passengers survived into the snapshot — summon would duplicate them");
                return;
            }

            // The boat must still be alive: storing the rider must not remove the vehicle it sat
            // in.
            if (!boat.method_5805()) {
                helper.method_35995("Boat was consumed along with the pet");
                return;
            }

            // The summon rebuilds the wolf from the stored snapshot checked above.
            PetToggleLogic.handleDirect(0, player);

            helper.method_36003(2L, () -> {
                // A radius of 3 is enough here, since only the summoned wolf is looked for around
                // the spawn block.
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 3);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }
                // The owner comes back only if the stored NBT was used.
                if (summoned.method_6139() == null) {
                    helper.method_35995("Summoned wolf has no owner — it was rebuilt from its species alone");
                    return;
                }
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void unregister_ownerless_pet(class_4516 helper) {
        // Setup is the same as unregister_pet, but the owner is cleared outright before the
        // unregister interaction instead of being reset to the player.
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Expected 1 registered pet");
                return;
            }
            PetToggleLogic.handleDirect(0, player);

            helper.method_36003(2L, () -> {
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 3);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }
                // With the owner cleared, the unregister can only go through based on the vault's
                // own record of this summoned entity, and it must detach the wolf without killing
                // it.
                summoned.method_6174(null);
                PetInteractLogic.onEntityInteract(player, summoned, class_1268.field_5808);

                helper.method_36003(2L, () -> {
                    if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                        helper.method_35995("Ownerless pet could not be unregistered from the locket");
                        return;
                    }
                    if (!summoned.method_5805()) {
                        helper.method_35995("Unregister killed the pet instead of detaching it");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    // ── Cross-dimension vault persistence ───────────────────────────────────

    /**
     * The vault must stay intact when the player changes dimension.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void dimension_change_retains_vault(class_4516 helper) {
        // The dimension change talks to the player's connection, so this player needs one.
        class_3222 player = freshPlayerWithConnection(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());
        // setPortalEntrancePos writes the private portalEntrancePos field by reflection before the
        // change, since the dimension change below is started by calling method_5731 directly
        // instead of by walking through a portal.
        setPortalEntrancePos(player, helper.method_36052(new class_2338(2, 2, 2)));

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered before dimension change");
                return;
            }

            // The nether level is looked up on the running server and may be null when the test
            // server does not provide it; that case fails with its own message.
            class_3218 nether = helper.method_35943().method_8503().method_3847(class_1937.field_25180);
            if (nether == null) {
                helper.method_35995("Nether level not available in test server");
                return;
            }
            // The vault is read back in the same callback, straight after method_5731 returns, so
            // the check covers what the player object carries across the change.
            player.method_5731(nether);

            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
            if (after.size() != 1) {
                helper.method_35995("Vault lost after dimension change — expected 1 pet, got " + after.size());
                return;
            }
            helper.method_36036();
        });
    }

    // ── Vault survives death ──────────────────────────────────────────────────

    /**
     * The vault must persist through player death and be found on the
     * respawned player.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void death_retains_vault(class_4516 helper) {
        // This player needs a connection, like the dimension test, because respawning goes through
        // the server's player list.
        class_3222 player = freshPlayerWithConnection(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered before death");
                return;
            }

            // method_14556 with false returns a separate player object; the vault is read from
            // that respawned object, not the old one, so a pass shows the data was carried over to
            // it.
            class_3222 respawned = helper.method_35943().method_8503().method_3760().method_14556(player, false);
            try {
                List<PetEntry> after = PetVaultServices.STORAGE.getPets(respawned);
                if (after.size() != 1) {
                    helper.method_35995("Vault lost after death — expected 1 pet, got " + after.size());
                    return;
                }
                helper.method_36036();
            } finally {
                // The finally block runs method_14611 on the respawned player on every exit path,
                // including the early return after a failed check.
                helper.method_35943().method_8503().method_3760().method_14611(respawned);
            }
        });
    }

    // ── Store all pets at once ────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void store_all_pets(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // Two wolves spawn at relative x 1 and x 3 so they are separate entities; the order of the
        // two interactions fixes them as slots 0 and 1.
        class_1493 wolf1 = helper.method_36009(class_1299.field_6055, new class_2338(1, 2, 2));
        wolf1.method_6173(true);wolf1.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf1, class_1268.field_5808);

        class_1493 wolf2 = helper.method_36009(class_1299.field_6055, new class_2338(3, 2, 2));
        wolf2.method_6173(true);wolf2.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf2, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 2) {
                helper.method_35995("Expected 2 registered pets");
                return;
            }

            // Both slots are toggled in the same tick, one after the other, so both pets are
            // summoned before the store-all.
            PetToggleLogic.handleDirect(0, player);
            PetToggleLogic.handleDirect(1, player);

            helper.method_36003(2L, () -> {
                List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                if (!pets.get(0).summoned() || !pets.get(1).summoned()) {
                    helper.method_35995("Both pets should be summoned before store-all");
                    return;
                }

                // Reset cooldown before store-all so the summon cooldown does
                // not block storing the freshly summoned pets.
                PetVaultServices.STORAGE.setPetCooldowns(player, new HashMap<>());

                // Index -1 selects the store-all form of handleDirect instead of a single slot.
                PetToggleLogic.handleDirect(-1, player);

                helper.method_36003(2L, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    if (after.get(0).summoned()) {
                        helper.method_35995("Pet 0 still summoned after store-all");
                        return;
                    }
                    if (after.get(1).summoned()) {
                        helper.method_35995("Pet 1 still summoned after store-all");
                        return;
                    }

                    // A radius of 4 around (2,2,2) covers both spawn points at x 1 and x 3; any
                    // wolf found means a summoned entity was left in the world after store-all.
                    List<class_1493> wolves = findEntities(helper, class_1299.field_6055, 2, 2, 2, 4);
                    if (!wolves.isEmpty()) {
                        helper.method_35995("Expected no wolves after store-all, found " + wolves.size());
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    // ── Pet death → revive timer ──────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void pet_dies_starts_revive_timer(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // Enable revive tracking — normally granted by Soul Crystal,
        // but we set it directly in tests to avoid needing the crystal item.
        PetVaultServices.STORAGE.setReviveUnlocked(player, true);

        // The wolf is registered after revive tracking is enabled, so the death handled below
        // falls under the unlocked revive path.
        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            PetToggleLogic.handleDirect(0, player);

            helper.method_36003(2L, () -> {
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 4);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found");
                    return;
                }

                // processPetDeath is called directly with the summoned entity's uuid and the
                // entity itself; the checks read storage in the same callback, right after the
                // call.
                PetEventLogic.processPetDeath(player, summoned.method_5667(), summoned);

                List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                // A pet that died must be flagged dead, carry a deadSince value and no longer
                // count as summoned; all three are checked.
                if (!after.get(0).dead()) {
                    helper.method_35995("Pet should be marked dead");
                    return;
                }
                if (after.get(0).deadSince().isEmpty()) {
                    helper.method_35995("deadSince must be set");
                    return;
                }
                if (after.get(0).summoned()) {
                    helper.method_35995("Dead pet must not be summoned");
                    return;
                }
                helper.method_36036();
            });
        });
    }

    // ── Vault full ────────────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void vault_full_rejects_registration(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // The limit is read from the config, so the test follows whatever maximum is set. For
        // example, with a limit of 10 the loop adds 10 entries named "Wolf 0" to "Wolf 9", each
        // with its own random vaultId.
        int limit = FabricConfig.maxPets();
        List<PetEntry> full = new ArrayList<>();
        for (int i = 0; i < limit; i++)
            full.add(new PetEntry(new class_2960("minecraft", "wolf"), "Wolf " + i, false, Optional.empty(),
                    40.0F, 40.0F, Optional.empty(), new class_2487(),
                    Set.of(), UUID.randomUUID()));
        // setPets replaces the player's list outright, so the vault holds exactly limit entries
        // before the interaction.
        PetVaultServices.STORAGE.setPets(player, full);

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(1L, () -> {
            // Rejection shows as a wolf still alive after one tick and a vault size unchanged at
            // limit.
            if (!wolf.method_5805()) {
                helper.method_35995("Wolf should not be stored when vault is full");
                return;
            }
            int size = PetVaultServices.STORAGE.getPets(player).size();
            if (size != limit) {
                helper.method_35995("Vault should stay at " + limit + " pets, got " + size);
                return;
            }
            helper.method_36036();
        });
    }

    // ── Passive healing ───────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void passive_healing_increments_health(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        // The healing unlock is set directly in storage instead of by using a Life Crystal, and no
        // necklace or entity is needed, since healing works on stored entries only.
        PetVaultServices.STORAGE.setHealingUnlocked(player, true);

        float maxHealth = 40.0F;
        float startHealth = 20.0F;

        List<PetEntry> pets = new ArrayList<>();
        // startHealth and maxHealth are passed as the fifth and sixth constructor arguments; the
        // entry is the only pet, so index 0 below is this one.
        pets.add(new PetEntry(new class_2960("minecraft", "wolf"), "Rex", false, Optional.empty(),
                startHealth, maxHealth, Optional.empty(),
                new class_2487(), Set.of(), UUID.randomUUID()));
        PetVaultServices.STORAGE.setPets(player, pets);

        // Exactly one healing tick is applied, synchronously, so the gain read below is the result
        // of that single step.
        PetEventLogic.applyOneHealingTick(player);

        // The gain is 1% of maxHealth but at least 1: with maxHealth 40, 40 × 0.01 = 0.4, raised
        // to 1.0, so stored health must go from 20.0 to 21.0. With a maxHealth of 200 the gain
        // would be 2.0.
        float expected = Math.max(maxHealth * 0.01f, 1.0f);
        float actual = PetVaultServices.STORAGE.getPets(player).get(0).storedHealth() - startHealth;
        // The gain is compared within 0.001 to tolerate float round-off in the subtraction.
        if (Math.abs(actual - expected) > 0.001f) {
            helper.method_35995("Expected +" + expected + " HP per tick, got +" + actual);
            return;
        }
        helper.method_36036();
    }

    // ── Pack-load guard ───────────────────────────────────────────────────────

    /**
     * Recipes can fail to load without the world failing to load, so this checks
     * the recipe manager itself for every recipe the mod ships.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void recipes_loaded(class_4516 helper) {
        // RecipeChecks.missingRecipes inspects the running server and returns the names of the
        // mod's recipes that are not present; an empty list means all of them loaded.
        List<String> missing = RecipeChecks.missingRecipes(helper.method_35943().method_8503());

        if (!missing.isEmpty()) {
            helper.method_35995("Recipes missing from the recipe manager: " + missing
                    + " — the JSON sits in a directory this Minecraft version does not read, is written in"
                    + " another version format, or names a condition serializer that is not registered");
            return;
        }
        helper.method_36036();
    }

    /**
     * Checks the loaded pet_vault:auto_rideable tag rather than the file, since a
     * file in the wrong directory is silently ignored.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void auto_rideable_tag_loaded(class_4516 helper) {
        // TagChecks.missingAutoRideable returns the entity types expected in the loaded tag that
        // are absent; an empty list passes.
        List<String> missing = TagChecks.missingAutoRideable();

        if (!missing.isEmpty()) {
            helper.method_35995("Entity types missing from pet_vault:auto_rideable: " + missing
                    + " — the tag JSON sits in a directory this Minecraft version does not read, or does not list them");
            return;
        }
        helper.method_36036();
    }

    /**
     * The life crystal recipe must carry Fabric load conditions that follow the
     * config toggle. Both toggle states are checked and the previous value is
     * restored afterwards.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystal_recipe_gated(class_4516 helper) {
        // readRecipeJson returns an empty Optional when no data pack serves life_crystal.json,
        // which is turned into null here and reported with its own message.
        JsonObject recipe = RecipeChecks.readRecipeJson(helper.method_35943().method_8503(), "life_crystal").orElse(null);
        if (recipe == null) {
            helper.method_35995("life_crystal.json is not served by any data pack — wrong directory for this Minecraft version?");
            return;
        }
        // The presence of the fabric:load_conditions key is checked first, so a recipe without it
        // gets a specific message instead of a condition result that proves nothing.
        if (!recipe.has("fabric:load_conditions")) {
            helper.method_35995("life_crystal.json has no fabric:load_conditions block, so the config toggle cannot remove the recipe");
            return;
        }

        // The current toggle is saved before it is changed; the finally block puts it back on
        // every path, including both early returns after a failed check.
        boolean previous = FabricConfig.enableLifeCrystal();
        try {
            FabricConfig.setEnableLifeCrystal(true);
            // objectMatchesConditions evaluates the recipe's conditions against the current
            // config, so flipping the toggle must flip the result: pass while enabled, fail while
            // disabled.
            if (!ResourceConditions.objectMatchesConditions(recipe)) {
                helper.method_35995("life_crystal recipe was rejected by its own condition while the crystal is enabled");
                return;
            }

            FabricConfig.setEnableLifeCrystal(false);
            if (ResourceConditions.objectMatchesConditions(recipe)) {
                helper.method_35995("life_crystal recipe still passes its condition with the crystal disabled");
                return;
            }
            helper.method_36036();
        } finally {
            FabricConfig.setEnableLifeCrystal(previous);
        }
    }

    // ── Config gates ──────────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystal_disabled_blocks_use(class_4516 helper) {
        // Both toggles are saved and turned off before the try; the finally block restores both,
        // so a failing check does not leave the crystals disabled for later tests.
        boolean prevLife = FabricConfig.enableLifeCrystal();
        boolean prevSoul = FabricConfig.enableSoulCrystal();
        FabricConfig.setEnableLifeCrystal(false);
        FabricConfig.setEnableSoulCrystal(false);
        try {
            class_3222 player = freshPlayer(helper.method_35943());

            player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.LIFE_CRYSTAL));
            // The item's method_7836 is called directly with the level, player and hand, standing
            // in for the player using the crystal.
            FabricModItems.LIFE_CRYSTAL.method_7836(helper.method_35943(), player, class_1268.field_5808);
            // With the crystal disabled, the healing unlock must stay false.
            if (PetVaultServices.STORAGE.isHealingUnlocked(player)) {
                helper.method_35995("Life Crystal should be no-op when disabled");
                return;
            }
            // A true result from method_7960 on the held stack is treated by the test as the
            // crystal having been consumed.
            if (player.method_5998(class_1268.field_5808).method_7960()) {
                helper.method_35995("Life Crystal should not be consumed when disabled");
                return;
            }

            // The hand is refilled with a Soul Crystal, and the same two checks follow for the
            // revive unlock.
            player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.SOUL_CRYSTAL));
            FabricModItems.SOUL_CRYSTAL.method_7836(helper.method_35943(), player, class_1268.field_5808);
            if (PetVaultServices.STORAGE.isReviveUnlocked(player)) {
                helper.method_35995("Soul Crystal should be no-op when disabled");
                return;
            }
            if (player.method_5998(class_1268.field_5808).method_7960()) {
                helper.method_35995("Soul Crystal should not be consumed when disabled");
                return;
            }

            helper.method_36036();
        } finally {
            FabricConfig.setEnableLifeCrystal(prevLife);
            FabricConfig.setEnableSoulCrystal(prevSoul);
        }
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void max_summoned_pets_limit(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // Two owned wolves are stored as slots 0 and 1, exactly as in store_all_pets.
        class_1493 wolf1 = helper.method_36009(class_1299.field_6055, new class_2338(1, 2, 2));
        wolf1.method_6173(true);wolf1.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf1, class_1268.field_5808);

        class_1493 wolf2 = helper.method_36009(class_1299.field_6055, new class_2338(3, 2, 2));
        wolf2.method_6173(true);wolf2.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf2, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 2) {
                helper.method_35995("Expected 2 registered pets");
                return;
            }
            // Summon first pet
            PetToggleLogic.handleDirect(0, player);
            helper.method_36003(2L, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.method_35995("Pet 0 should be summoned");
                    return;
                }
                // Temporarily drop the limit to 1 so the second summon is rejected
                int prev = FabricConfig.maxSummonedPets();
                FabricConfig.setMaxSummonedPets(1);
                PetToggleLogic.handleDirect(1, player);
                FabricConfig.setMaxSummonedPets(prev);

                helper.method_36003(1L, () -> {
                    List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
                    // Pet 0 must still be summoned and pet 1 still stored: the lowered limit of 1
                    // was already met by pet 0.
                    if (!pets.get(0).summoned()) {
                        helper.method_35995("Pet 0 should still be summoned");
                        return;
                    }
                    if (pets.get(1).summoned()) {
                        helper.method_35995("Pet 1 should remain stored — max summoned limit should block it");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void excluded_entity_config_blocks_registration(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());

        // Temporarily exclude minecraft:wolf via config
        List<String> prev = FabricConfig.excludedEntities();
        // The exclusion list is replaced by the single id "minecraft:wolf" for this one
        // interaction, and the previous list is restored before the deferred check runs.
        FabricConfig.setExcludedEntities(List.of("minecraft:wolf"));
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);
        FabricConfig.setExcludedEntities(prev);

        helper.method_36003(1L, () -> {
            // Exclusion must beat ownership: the wolf is tame and owned by the player, yet it must
            // stay alive and out of the vault.
            if (!wolf.method_5805()) {
                helper.method_35995("Wolf should not be stored — it is excluded");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.method_35995("Vault should be empty after interaction with excluded entity");
                return;
            }
            helper.method_36036();
        });
    }

    // ── Bodyguard trigger ─────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void bodyguard_summons_on_hit(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            // Enable BODYGUARD trigger
            List<PetEntry> pets = new ArrayList<>(PetVaultServices.STORAGE.getPets(player));
            // withTriggerToggled flips BODYGUARD on the first entry; the changed copy of the list
            // is written back with setPets so the loop below sees the trigger.
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            PetVaultServices.STORAGE.setPets(player, pets);

            // Simulate the player taking damage by summoning every eligible
            // bodyguard pet directly through handleDirect.
            List<PetEntry> current = PetVaultServices.STORAGE.getPets(player);
            // Only entries with BODYGUARD that are neither summoned nor dead are toggled, through
            // the five-argument handleDirect overload with these fixed flags; here that is the one
            // wolf at index 0.
            for (int i = 0; i < current.size(); i++) {
                PetEntry e = current.get(i);
                if (e.triggers().contains(TriggerType.BODYGUARD) && !e.summoned() && !e.dead())
                    PetToggleLogic.handleDirect(i, false, false, true, player);
            }

            // After two ticks the bodyguard pet must be flagged summoned.
            helper.method_36003(2L, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.method_35995("Bodyguard pet should be summoned after player takes damage");
                    return;
                }
                helper.method_36036();
            });
        });
    }

    // ── Pet slot swap ─────────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void swap_pets_reorders_vault(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf1 = helper.method_36009(class_1299.field_6055, new class_2338(1, 2, 2));
        wolf1.method_6173(true);wolf1.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf1, class_1268.field_5808);

        class_1493 wolf2 = helper.method_36009(class_1299.field_6055, new class_2338(3, 2, 2));
        wolf2.method_6173(true);wolf2.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf2, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 2) {
                helper.method_35995("Expected 2 registered pets, got " + pets.size());
                return;
            }
            // vaultId is the stable identity of each entry; the swap is requested by these ids,
            // not by slot index.
            UUID idA = pets.get(0).vaultId();
            UUID idB = pets.get(1).vaultId();

            // handleSwap is applied synchronously, so the new order is read back in the same
            // callback.
            PetToggleLogic.handleSwap(player, idA, idB);

            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
            if (!after.get(0).vaultId().equals(idB)) {
                helper.method_35995("Expected vaultId B at slot 0 after swap");
                return;
            }
            if (!after.get(1).vaultId().equals(idA)) {
                helper.method_35995("Expected vaultId A at slot 1 after swap");
                return;
            }
            helper.method_36036();
        });
    }

    // ── Golden Bone ───────────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void golden_bone_tames_untamed_animal(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        // The Golden Bone replaces the necklace in the hand, and the wolf is not made tame or
        // owned before the interaction.
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.GOLDEN_BONE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        // wolf is untamed — setTame is never called

        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        // Taming is checked right away, without waiting a tick.
        if (!wolf.method_6181()) {
            helper.method_35995("Wolf should be tamed after Golden Bone interaction");
            return;
        }
        // equals is called on the player's uuid, so a null owner makes the check fail with a
        // message instead of throwing.
        if (!player.method_5667().equals(wolf.method_6139())) {
            helper.method_35995("Wolf owner should be the player after Golden Bone tame");
            return;
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void golden_bone_ignores_already_tamed(class_4516 helper) {
        // Two fresh players with separate random uuids: owner holds the wolf, other holds the
        // Golden Bone and interacts.
        class_3222 owner = freshPlayer(helper.method_35943());
        class_3222 other = freshPlayer(helper.method_35943());
        other.method_6122(class_1268.field_5808, new class_1799(FabricModItems.GOLDEN_BONE));
        other.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);
        wolf.method_6174(owner.method_5667());

        // The interacting player is other, not the owner; the bone must leave the existing
        // ownership in place.
        PetInteractLogic.onEntityInteract(other, wolf, class_1268.field_5808);

        // Still owned by original owner — no takeover
        if (!wolf.method_6181()) {
            helper.method_35995("Wolf should still be tamed after Golden Bone ignored it");
            return;
        }
        // The test passes as long as the wolf stays tamed and its owner did not become other.
        if (other.method_5667().equals(wolf.method_6139())) {
            helper.method_35995("Golden Bone should not re-tame an already-tamed wolf");
            return;
        }
        helper.method_36036();
    }

    // ── Cooldown enforcement ──────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void store_blocked_during_summon_cooldown(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            // Both toggles run in the same callback with no delay and no cooldown reset, unlike
            // summon_then_store, so the store attempt falls inside the cooldown the summon just
            // started.
            PetToggleLogic.handleDirect(0, player);   // summon
            PetToggleLogic.handleDirect(0, player);   // immediately try store (should be blocked by cooldown)

            // Pet should still be summoned because the second toggle was blocked
            if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.method_35995("Pet should still be summoned — store cooldown blocked the store");
                return;
            }
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void summon_blocked_during_store_cooldown(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            // Simulate a recently-stored state by setting a store cooldown directly
            UUID vid = PetVaultServices.STORAGE.getPets(player).get(0).vaultId();
            // The map is keyed by the pet's vaultId; one slot of the array is a timestamp 5000 ms
            // ahead of now, and setPetCooldowns replaces the player's whole cooldown map with this
            // one entry.
            Map<UUID, long[]> cooldowns = new HashMap<>();
            cooldowns.put(vid, new long[]{0L, 5000L, System.currentTimeMillis() + 5000L, 5000L});
            PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);

            // The summon attempt runs right after the cooldown is written, well inside that
            // five-second window.
            PetToggleLogic.handleDirect(0, player);   // try to summon — should be blocked

            if (PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.method_35995("Pet should remain stored — summon cooldown blocked the summon");
                return;
            }
            helper.method_36036();
        });
    }

    /**
     * Unsummon-all must respect the same store cooldown as storing a single pet.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void unsummon_all_respects_store_cooldown(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            // Summon and store-all run back to back in one callback, so the store-all lands inside
            // the cooldown the summon started.
            PetToggleLogic.handleDirect(0, player);    // summon
            PetToggleLogic.handleDirect(-1, player);   // try store-all immediately — must be blocked

            if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.method_35995("Pet should still be summoned — unsummon-all must respect store cooldown");
                return;
            }
            helper.method_36036();
        });
    }

    /**
     * A trigger such as BODYGUARD must not summon a pet while its summon
     * cooldown is still active.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void trigger_does_not_bypass_summon_cooldown(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            // Set BODYGUARD trigger
            List<PetEntry> pets = new ArrayList<>(PetVaultServices.STORAGE.getPets(player));
            // BODYGUARD is enabled on the entry first, so the trigger loop below would summon it
            // if the cooldown were ignored.
            pets.set(0, pets.get(0).withTriggerToggled(TriggerType.BODYGUARD));
            PetVaultServices.STORAGE.setPets(player, pets);

            // Set an active summon cooldown (simulates recently stored pet)
            UUID vid = PetVaultServices.STORAGE.getPets(player).get(0).vaultId();
            Map<UUID, long[]> cooldowns = new HashMap<>();
            // The same cooldown as in summon_blocked_during_store_cooldown is written, keyed by
            // the vaultId read after the trigger change was saved.
            cooldowns.put(vid, new long[]{0L, 5000L, System.currentTimeMillis() + 5000L, 5000L});
            PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);

            // Fire bodyguard trigger directly — must not bypass the summon cooldown
            List<PetEntry> current = PetVaultServices.STORAGE.getPets(player);
            // The loop is the same one as in bodyguard_summons_on_hit, run here while the cooldown
            // is active; the check follows in the same callback.
            for (int i = 0; i < current.size(); i++) {
                PetEntry e = current.get(i);
                if (e.triggers().contains(TriggerType.BODYGUARD) && !e.summoned() && !e.dead())
                    PetToggleLogic.handleDirect(i, false, false, true, player);
            }

            if (PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                helper.method_35995("Bodyguard trigger must not bypass the summon cooldown");
                return;
            }
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void auto_ride_skips_non_rideable_mob(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }

            // Summon with autoRide requested
            PetToggleLogic.handleDirect(0, true, false, player); // autoRide=true
            // The four-argument handleDirect just above is called with autoRide requested. The
            // checks require the summon itself to succeed while the ride is skipped, shown by
            // method_5765 being false for the player.
            helper.method_36003(2L, () -> {
                if (!PetVaultServices.STORAGE.getPets(player).get(0).summoned()) {
                    helper.method_35995("Wolf should still be summoned even though autoRide is skipped");
                    return;
                }
                // Player should NOT be riding the wolf (mount not rideable)
                if (player.method_5765()) {
                    helper.method_35995("Player should not be riding a non-rideable wolf after autoRide summon");
                    return;
                }
                helper.method_36036();
            });
        });
    }

    // ── Allay-specific ─────────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void allay_liked_player_persists_through_summon(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_7298 allay = helper.method_36009(net.minecraft.class_1299.field_38384,
                new class_2338(2, 2, 2));
        // The memory keyed by class_4140.field_38394, which the failure text below calls
        // LIKED_PLAYER, is set to this player's uuid before the interaction; the allay is not
        // tamed or owned in any other way.
        allay.method_18868().method_18878(class_4140.field_38394, player.method_5667());

        // Acceptance here depends on the allay's liked player matching the interacting player.
        PetInteractLogic.onEntityInteract(player, allay, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
            if (pets.size() != 1) {
                helper.method_35995("Allay not registered — expected 1 stored pet, got " + pets.size());
                return;
            }
            // allayLikedPlayer should be set directly from the entity
            if (pets.get(0).allayLikedPlayer().isEmpty()
                    || !pets.get(0).allayLikedPlayer().get().equals(player.method_5667())) {
                helper.method_35995("allayLikedPlayer not captured on store");
                return;
            }

            PetToggleLogic.handleDirect(0, player);   // summon

            helper.method_36003(2L, () -> {
                // entityId is empty when no entity was spawned, which orElse(null) turns into null
                // for the check below.
                UUID spawnedId = PetVaultServices.STORAGE.getPets(player).get(0).entityId().orElse(null);
                if (spawnedId == null) {
                    helper.method_35995("Allay failed to summon");
                    return;
                }
                // method_14190 looks the entity up by uuid in the level. The instanceof pattern
                // both checks the type and binds summonedAllay; a null result also takes the else
                // branch.
                net.minecraft.class_1297 spawned = helper.method_35943().method_14190(spawnedId);
                if (spawned instanceof class_7298 summonedAllay) {
                    Optional<UUID> liked = summonedAllay.method_18868()
                            .method_18904(class_4140.field_38394);
                    if (liked.isEmpty() || !liked.get().equals(player.method_5667())) {
                        helper.method_35995("LIKED_PLAYER memory not restored on summon");
                        return;
                    }
                } else {
                    helper.method_35995("Summoned entity is not an Allay");
                    return;
                }
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void allay_not_liked_rejects_registration(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        class_7298 allay = helper.method_36009(net.minecraft.class_1299.field_38384,
                new class_2338(2, 2, 2));
        // Allay likes a different player
        allay.method_18868().method_18878(class_4140.field_38394, UUID.randomUUID());

        // The liked player is a random uuid that matches no one, so this player must be refused
        // even though it holds the necklace.
        PetInteractLogic.onEntityInteract(player, allay, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (!allay.method_5805()) {
                helper.method_35995("Allay should not be captured by a non-liked player");
                return;
            }
            if (!PetVaultServices.STORAGE.getPets(player).isEmpty()) {
                helper.method_35995("Vault should remain empty");
                return;
            }
            helper.method_36036();
        });
    }

    // ── Storable entity ownership ─────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200,
            method_35933 = "golem_storable")
    public void storable_entity_cannot_be_stolen_after_summon(class_4516 helper) {
        // Player A stores a storable entity, then summons it.
        // Player B tries to steal it via interaction and must be rejected.
        class_3222 playerA = freshPlayer(helper.method_35943());
        playerA.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        playerA.method_33574(helper.method_36052(new class_2338(2, 2, 2)).method_46558());

        // The tag swap is done by hand instead of with withTemporaryTag, because STORABLE must
        // stay bound across several deferred callbacks and withTemporaryTag would restore the tags
        // as soon as its body returned.
        class_6880.class_6883<class_1299<?>> golemHolder = class_1299.field_6147.method_40124();
        List<class_6862<class_1299<?>>> originalTags = new ArrayList<>();
        golemHolder.method_40228().forEach(originalTags::add);
        List<class_6862<class_1299<?>>> withStorable = new ArrayList<>(originalTags);
        withStorable.add(ModTags.STORABLE);
        bindTags(golemHolder, withStorable);

        net.minecraft.class_1297 golem = helper.method_36009(
                net.minecraft.class_1299.field_6147, new class_2338(2, 2, 2));

        PetInteractLogic.onEntityInteract(playerA, golem, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            List<PetEntry> petsA = PetVaultServices.STORAGE.getPets(playerA);
            if (petsA.size() != 1) {
                // Every early failure restores the original tags before failing, so the extra tag
                // does not stay bound for other tests.
                bindTags(golemHolder, originalTags);
                helper.method_35995("Expected 1 stored pet for player A, got " + petsA.size());
                return;
            }

            PetToggleLogic.handleDirect(0, playerA);

            helper.method_36003(2L, () -> {
                UUID summonedId = PetVaultServices.STORAGE.getPets(playerA).get(0).entityId().orElse(null);
                if (summonedId == null) {
                    bindTags(golemHolder, originalTags);
                    helper.method_35995("Entity UUID missing after summon");
                    return;
                }
                // The summoned golem is looked up by the uuid stored in the entry, not by
                // searching an area, so player B interacts with exactly that entity.
                net.minecraft.class_1297 summonedGolem = helper.method_35943().method_14190(summonedId);
                if (summonedGolem == null) {
                    bindTags(golemHolder, originalTags);
                    helper.method_35995("Summoned golem not found in level");
                    return;
                }

                // Player B is a separate fresh player with its own uuid, placed at the summoned
                // golem's position from method_19538.
                class_3222 playerB = freshPlayer(helper.method_35943());
                playerB.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
                playerB.method_33574(summonedGolem.method_19538());

                PetInteractLogic.onEntityInteract(playerB, summonedGolem, class_1268.field_5808);

                helper.method_36003(2L, () -> {
                    // The tags are restored first in the final callback, so they are put back
                    // whichever check below fails.
                    bindTags(golemHolder, originalTags);
                    if (!summonedGolem.method_5805()) {
                        helper.method_35995("Golem was stolen — discarded by player B's interaction");
                        return;
                    }
                    if (!PetVaultServices.STORAGE.getPets(playerB).isEmpty()) {
                        helper.method_35995("Golem was stolen — registered into player B's vault");
                        return;
                    }
                    // Player A must still have the golem as a summoned entry, showing B's attempt
                    // changed nothing on A's side.
                    if (!PetVaultServices.STORAGE.getPets(playerA).get(0).summoned()) {
                        helper.method_35995("Golem should still be summoned under player A");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200,
            method_35933 = "golem_storable")
    public void storable_entity_reclaimable_after_unregister(class_4516 helper) {
        // Player A stores a storable entity, then unregisters it via re-interaction.
        // The entity is left in the world but no longer owned by player A, so
        // player B's subsequent interaction must be able to register it.
        class_3222 playerA = freshPlayer(helper.method_35943());
        playerA.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        playerA.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));

        // The snow golem type is used here instead of the iron golem, with the same manual tag
        // swap as in the previous test.
        class_6880.class_6883<class_1299<?>> snowGolemHolder = class_1299.field_6047.method_40124();
        List<class_6862<class_1299<?>>> originalTags = new ArrayList<>();
        snowGolemHolder.method_40228().forEach(originalTags::add);
        List<class_6862<class_1299<?>>> withStorable = new ArrayList<>(originalTags);
        withStorable.add(ModTags.STORABLE);
        bindTags(snowGolemHolder, withStorable);

        net.minecraft.class_1297 golem = helper.method_36009(
                net.minecraft.class_1299.field_6047, new class_2338(2, 2, 2));

        PetInteractLogic.onEntityInteract(playerA, golem, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            List<PetEntry> petsA = PetVaultServices.STORAGE.getPets(playerA);
            if (petsA.size() != 1) {
                bindTags(snowGolemHolder, originalTags);
                helper.method_35995("Expected 1 stored pet for player A after store");
                return;
            }

            PetToggleLogic.handleDirect(0, playerA);

            helper.method_36003(2L, () -> {
                UUID summonedId = PetVaultServices.STORAGE.getPets(playerA).get(0).entityId().orElse(null);
                if (summonedId == null) {
                    bindTags(snowGolemHolder, originalTags);
                    helper.method_35995("Entity UUID missing after summon");
                    return;
                }
                net.minecraft.class_1297 summonedGolem = helper.method_35943().method_14190(summonedId);
                if (summonedGolem == null) {
                    bindTags(snowGolemHolder, originalTags);
                    helper.method_35995("Summoned golem not found in level");
                    return;
                }

                // A second interaction by player A on its own summoned golem is expected to
                // unregister it.
                PetInteractLogic.onEntityInteract(playerA, summonedGolem, class_1268.field_5808);

                helper.method_36003(2L, () -> {
                    // The vault must be empty and the golem still alive; on failure the tags are
                    // restored before reporting.
                    if (!PetVaultServices.STORAGE.getPets(playerA).isEmpty()) {
                        bindTags(snowGolemHolder, originalTags);
                        helper.method_35995("Golem should have been unregistered from player A's vault");
                        return;
                    }
                    if (!summonedGolem.method_5805()) {
                        bindTags(snowGolemHolder, originalTags);
                        helper.method_35995("Unregister should leave the golem in the world");
                        return;
                    }

                    class_3222 playerB = freshPlayer(helper.method_35943());
                    playerB.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
                    playerB.method_33574(summonedGolem.method_19538());

                    // Player B, a fresh player placed at the golem, interacts with the now
                    // unregistered golem and must be able to store it.
                    PetInteractLogic.onEntityInteract(playerB, summonedGolem, class_1268.field_5808);

                    helper.method_36003(2L, () -> {
                        // Tags are restored before the size is read, so every outcome of this
                        // final stage leaves the golem type with its original tags.
                        bindTags(snowGolemHolder, originalTags);
                        int sizeB = PetVaultServices.STORAGE.getPets(playerB).size();
                        if (sizeB != 1) {
                            helper.method_35995("Unregistered golem should be claimable by player B, "
                                    + "but player B's vault has " + sizeB + " pets");
                            return;
                        }
                        helper.method_36036();
                    });
                });
            });
        });
    }

    // ── No passive auto-unsummon ──────────────────────────────────────────────

    /**
     * A summoned pet whose entity disappears must stay summoned while the player
     * ticks; only an explicit retrieve attempt may resolve it.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void pet_stays_summoned_when_entity_vanishes_passively(class_4516 helper) {
        // A wolf is stored, summoned and then removed from the world by hand, after which only
        // player ticks run.
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            if (PetVaultServices.STORAGE.getPets(player).size() != 1) {
                helper.method_35995("Wolf not registered");
                return;
            }
            PetToggleLogic.handleDirect(0, player);   // summon

            helper.method_36003(2L, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                if (!afterSummon.get(0).summoned() || afterSummon.get(0).entityId().isEmpty()) {
                    helper.method_35995("Pet not properly summoned");
                    return;
                }

                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 4);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }
                // Simulated despawn.
                summoned.method_31472();

                // onPlayerTick is scheduled at delays 1 through 21, each relative to this
                // callback, and the check at delay 22 runs after the last of them.
                for (int i = 1; i <= 21; i++)
                    helper.method_36003(i, () -> PetEventLogic.onPlayerTick(player));

                helper.method_36003(22L, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);

                    // After 21 ticks the entry must still be summoned and must keep its entityId,
                    // since no retrieve attempt was made.
                    if (!after.get(0).summoned()) {
                        helper.method_35995("Pet should stay summoned until an explicit retrieve attempt resolves it"
                                + " — passive per-tick auto-unsummon was removed");
                        return;
                    }
                    if (after.get(0).entityId().isEmpty()) {
                        helper.method_35995("entityId should be untouched while no retrieve attempt has happened");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    // ── Store-time recall ─────────────────────────────────────────────────────

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void store_attempt_starts_recall_when_last_known_pos_present(class_4516 helper) {
        // Summon a pet normally; summon() records a baseline lastKnownPos that
        // the store-time recall starts from.
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            // The summon runs on the entry stored two ticks earlier, which records a baseline
            // lastKnownPos.
            PetToggleLogic.handleDirect(0, player);                                          // summon

            helper.method_36003(2L, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                // A missing lastKnownPos here fails the test early, since the rest of the test
                // depends on it.
                if (afterSummon.get(0).lastKnownPos().isEmpty()) {
                    helper.method_35995("summon() should record a baseline lastKnownPos immediately");
                    return;
                }

                // The wolf is found, removed with method_31472, and a store attempt follows in the
                // same callback.
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 4);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }
                summoned.method_31472();                                         // entity vanishes
                PetToggleLogic.handleDirect(0, player);                                       // store attempt

                helper.method_36003(1L, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    // One tick after the store attempt, the entry must still be summoned while the
                    // recall is pending.
                    if (!after.get(0).summoned()) {
                        helper.method_35995("A pending recall should leave the entry summoned, not fall back immediately");
                        return;
                    }
                    // The retained entityData must still hold its "UUID" key while the recall has
                    // not finished.
                    if (!after.get(0).entityData().method_10545("UUID")) {
                        helper.method_35995("A pending recall shouldn't touch the retained entityData yet");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void store_falls_back_immediately_with_no_last_known_pos(class_4516 helper) {
        // Pre-seed a summoned entry directly, so lastKnownPos is absent.
        class_3222 player = freshPlayer(helper.method_35943());

        // A random uuid is written into a fresh compound under "UUID" through
        // class_4844.method_26275; no entity with this uuid is ever spawned.
        UUID phantomId = UUID.randomUUID();
        class_2487 data = new class_2487();
        data.method_10539("UUID", class_4844.method_26275(phantomId));

        // The entry is built already summoned and pointing at phantomId, with an empty seventh
        // argument and the compound above as its data.
        PetEntry entry = new PetEntry(new class_2960("minecraft", "wolf"), "Rex",
                true, Optional.of(phantomId), 20.0F, 20.0F, Optional.empty(), data,
                Set.of(), UUID.randomUUID());
        PetVaultServices.STORAGE.setPets(player, List.of(entry));

        // With no position to recall from, the store must complete immediately.
        PetToggleLogic.handleDirect(0, player);
        // One tick after the store, the entry must be stored again and the stale "UUID" key
        // removed from its data.
        helper.method_36003(1L, () -> {
            List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);

            if (after.get(0).summoned()) {
                helper.method_35995("With no lastKnownPos to recall from, store() should fall back immediately, not wait");
                return;
            }
            if (after.get(0).entityData().method_10545("UUID")) {
                helper.method_35995("Stale UUID should be stripped from the retained entity snapshot");
                return;
            }
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void login_starts_recall_instead_of_resetting_when_last_known_pos_present(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());
        player.method_6122(class_1268.field_5808, new class_1799(FabricModItems.PET_NECKLACE));
        player.method_33574(class_243.method_24953(helper.method_36052(new class_2338(2, 2, 2))));

        class_1493 wolf = helper.method_36009(class_1299.field_6055, new class_2338(2, 2, 2));
        wolf.method_6173(true);wolf.method_6174(player.method_5667());
        PetInteractLogic.onEntityInteract(player, wolf, class_1268.field_5808);

        helper.method_36003(2L, () -> {
            // The summon records a baseline lastKnownPos, which the check below requires before
            // the login is simulated.
            PetToggleLogic.handleDirect(0, player);                                       // summon

            helper.method_36003(2L, () -> {
                List<PetEntry> afterSummon = PetVaultServices.STORAGE.getPets(player);
                if (afterSummon.get(0).lastKnownPos().isEmpty()) {
                    helper.method_35995("summon() should record a baseline lastKnownPos immediately");
                    return;
                }

                // Simulates the entity being gone at login, as when its chunk
                // is not loaded yet.
                class_1493 summoned = findOneEntity(helper, class_1299.field_6055, 2, 2, 2, 4);
                if (summoned == null) {
                    helper.method_35995("Summoned wolf not found in world");
                    return;
                }
                summoned.method_31472();

                // onPlayerLogin is called directly on a player that never went through a real
                // login.
                PetEventLogic.onPlayerLogin(player);
                helper.method_36003(1L, () -> {
                    List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
                    // One tick later, the entry must still be summoned and its data still hold
                    // "UUID", since the verify recall has not finished.
                    if (!after.get(0).summoned()) {
                        helper.method_35995("Login should start a verify recall, not immediately reset a pet whose chunk merely isn't loaded yet");
                        return;
                    }
                    if (!after.get(0).entityData().method_10545("UUID")) {
                        helper.method_35995("A pending verify recall shouldn't touch the retained entityData yet");
                        return;
                    }
                    helper.method_36036();
                });
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void login_falls_back_immediately_with_no_last_known_pos(class_4516 helper) {
        class_3222 player = freshPlayer(helper.method_35943());

        // The entry is built the same way as in
        // store_falls_back_immediately_with_no_last_known_pos: summoned, pointing at a uuid that
        // no entity has.
        UUID phantomId = UUID.randomUUID();
        class_2487 data = new class_2487();
        data.method_10539("UUID", class_4844.method_26275(phantomId));

        PetEntry entry = new PetEntry(new class_2960("minecraft", "wolf"), "Rex",
                true, Optional.of(phantomId), 20.0F, 20.0F, Optional.empty(), data,
                Set.of(), UUID.randomUUID());
        PetVaultServices.STORAGE.setPets(player, List.of(entry));

        // The login is handled synchronously and the checks run right after it, with no delay.
        PetEventLogic.onPlayerLogin(player);

        List<PetEntry> after = PetVaultServices.STORAGE.getPets(player);
        // Without a lastKnownPos the entry must be reset to stored at once, and the stale "UUID"
        // key stripped from its data.
        if (after.get(0).summoned()) {
            helper.method_35995("With no lastKnownPos to recall from, login should reset immediately, not wait");
            return;
        }
        if (after.get(0).entityData().method_10545("UUID")) {
            helper.method_35995("Stale UUID should be stripped from the retained entity snapshot");
            return;
        }
        helper.method_36036();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static <T> void bindTags(class_6880.class_6883<T> holder, List<class_6862<T>> tags) {
        // The holder's bindTags method is found by name, with a single Collection parameter, and
        // made accessible; the given list replaces the bound tags, so callers pass the full set
        // they want, not only additions.
        try {
            Method bindTags = class_6880.class_6883.class.getDeclaredMethod(
                    "bindTags", Collection.class);
            bindTags.setAccessible(true);
            bindTags.invoke(holder, tags);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as the method not being found, is rethrown unchecked,
            // so the calling test stops with that error.
            throw new RuntimeException("Failed to bind test tags via reflection", e);
        }
    }

    private static void setPortalEntrancePos(class_1297 entity, class_2338 pos) {
        try {
            // The private field portalEntrancePos on the entity class is set by reflection; a
            // missing field is rethrown unchecked like in bindTags.
            Field field = class_1297.class.getDeclaredField("portalEntrancePos");
            field.setAccessible(true);
            field.set(entity, pos);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to set portalEntrancePos via reflection", e);
        }
    }

    private static <T extends class_1297> List<T> findEntities(
            class_4516 helper, class_1299<T> type,
            int x, int y, int z, double radius) {
        // The relative origin is converted to absolute coordinates, and the box around that block
        // is grown by radius on every side; the predicate accepts every entity of the given type
        // inside it.
        class_2338 origin = new class_2338(x, y, z);
        class_2338 absOrigin = helper.method_36052(origin);
        class_238 area = new class_238(absOrigin).method_1014(radius);
        return helper.method_35943().method_18023(type, area, e -> true);
    }

    private static <T extends class_1297> T findOneEntity(
            class_4516 helper, class_1299<T> type,
            int x, int y, int z, double radius) {
        List<T> found = findEntities(helper, type, x, y, z, radius);
        // Returns null when nothing was found, which every caller checks; with several matches the
        // first element of the returned list is taken.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Temporarily appends {@code extraTag} to {@code holder}'s bound tags for the
     * duration of {@code body}, always restoring the original set afterward.
     */
    private static <T> void withTemporaryTag(class_6880.class_6883<T> holder, class_6862<T> extraTag, Runnable body) {
        // The current tags are copied before rebinding, so the original set can be restored
        // afterwards.
        List<class_6862<T>> original = new ArrayList<>();
        holder.method_40228().forEach(original::add);
        List<class_6862<T>> withExtra = new ArrayList<>(original);
        withExtra.add(extraTag);
        bindTags(holder, withExtra);
        try {
            body.run();
        } finally {
            // The restore runs in finally, so the original tags come back even if the body throws;
            // it happens when the body returns, before any callbacks the body scheduled.
            bindTags(holder, original);
        }
    }

    private static class_3222 freshPlayer(class_3218 level) {
        // Each call builds a new player with a random uuid, so players from different tests or
        // within one test never share a vault; the name "[PVTest]" is shared by all of them.
        return new class_3222(level.method_8503(), level,
                new GameProfile(UUID.randomUUID(), "[PVTest]")) {
            // method_43502 is overridden with an empty body, so messages sent to this player go
            // nowhere.
            @Override
            public void method_43502(class_2561 msg, boolean overlay) {
            }
        };
    }

    private static class_3222 freshPlayerWithConnection(class_3218 level) {
        class_3222 player = freshPlayer(level);
        // field_13987 is set to a NoopPacketListener, giving the player a connection object for
        // code paths that use it, such as the dimension change and respawn tests.
        player.field_13987 = new NoopPacketListener(level.method_8503(), player);
        return player;
    }

    /**
     * A real packet listener whose sending and disconnecting do nothing, so a
     * test player can hold a connection without a client behind it.
     */
    private static class NoopPacketListener extends class_3244 {
        NoopPacketListener(MinecraftServer server, class_3222 player) {
            // The superclass is built with a new class_2535 made from class_2598.field_11941 and
            // the given player.
            super(server, new class_2535(class_2598.field_11941), player);
        }
        /**
         * The five overrides below have empty bodies, so sending packets and disconnecting do
         * nothing on this listener.
         */
        public void method_18784() {}
        public void method_14367(class_2561 message) {}
        public void method_10839(class_2561 details) {}
        public void method_14364(class_2596<?> packet) {}
        public void method_14369(class_2596<?> packet, class_7648 sendListener) {}
    }
}
