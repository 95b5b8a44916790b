/*
 * Handles main-hand right-clicks on entities. A magnifier prints debug lines, a golden bone tames
 * an unowned tameable or horse, and a locket either removes an already summoned pet from the vault
 * or captures the target as a new stored entry. Capture runs these checks in order: owner,
 * exclusion, client side, capacity, NBT save. It then appends a PetEntry and discards the live
 * entity. On the client most paths return true without touching storage, so both sides consume the
 * swing while only the server changes state.
 */
package net.lordevio.petvault.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.lordevio.petvault.ModTags;
import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.item.GoldenBoneItem;
import net.lordevio.petvault.item.KeeperLocketItem;
import net.lordevio.petvault.item.KeepersMagnifierItem;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_4140;
import net.minecraft.class_6025;
import net.minecraft.class_7298;
import net.minecraft.class_7923;

public final class PetInteractLogic {

    private PetInteractLogic() {}

    public static boolean onEntityInteract(
        class_1657 player, class_1297 target, class_1268 hand
    ) {
        // Only the main hand is handled; an off-hand call returns false and leaves the interaction
        // unhandled.
        if (hand != class_1268.field_5808) return false;

        class_1799 stack = player.method_5998(class_1268.field_5808);
        // The magnifier is checked before the bone and the locket, so it takes priority; it
        // returns true on both sides but inspects only on the server.
        if (stack.method_7909() instanceof KeepersMagnifierItem) {
            if (!player.method_37908().method_8608())
                inspectEntity((class_3222) player, target);
            return true;
        }
        if (stack.method_7909() instanceof GoldenBoneItem) {
            return handleGoldenBone(player, target, stack);
        }
        if (!(stack.method_7909() instanceof KeeperLocketItem)) return false;
        if (!(target instanceof class_1309 living)) return false;

        // A match means the clicked entity is the live body of one of this player's summoned
        // entries, so the locket acts as a toggle and removes it instead of storing a copy.
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
        int summonedIdx = PetToggleLogic.indexOfSummonedPet(pets, living.method_5667());

        if (summonedIdx >= 0) {
            // Already summoned → deregister and untag
            if (!player.method_37908().method_8608())
                unregister((class_3222) player, living, pets, summonedIdx);
            return true;
        }

        // Owner resolution: ownable entities use their owner UUID (null becomes empty), allays use
        // their liked-player memory, and storable types use the prefixed command tag. Any other
        // entity returns false.
        boolean storable = isStorable(living.method_5864());
        Optional<UUID> ownerUuid;
        if (living instanceof class_6025 ownable) {
            ownerUuid = Optional.ofNullable(ownable.method_6139());
        } else if (living instanceof class_7298 allay) {
            ownerUuid = allay.method_18868().method_18904(class_4140.field_38394);
        } else if (storable) {
            ownerUuid = storableOwnerTag(living);
        } else {
            return false;
        }

        // Storable entities accept unowned targets;
        // everything else requires an owner that matches the clicking player.
        if (ownerUuid.isEmpty() && !storable) return false;
        // An owner that differs from the clicker, such as a wolf tamed by someone else, gets a
        // message and returns true. Nothing is stored, so the click is not passed on.
        if (!ownerUuid.isEmpty() && !ownerUuid.get().equals(player.method_5667())) {
            if (!player.method_37908().method_8608()) {
                ((class_3222) player).method_43502(
                    class_2561.method_43471("item.pet_vault.pet_necklace.not_your_pet"),
                    true);
            }
            return true; // consume the hand-swing without storing
        }

        // Excluded check (excluded tag or config blocklist)
        class_2960 typeId = class_7923.field_41177.method_10221(living.method_5864());
        // Exclusion applies to both paths: the entity-type tag or the config blocklist. The null
        // check skips the config lookup when the registry gives no id.
        boolean excluded = living.method_5864().method_40124().method_40220(ModTags.EXCLUDED)
            || (typeId != null && PetVaultServices.CONFIG.isEntityExcluded(typeId));
        if (excluded) {
            if (!player.method_37908().method_8608()) {
                ((class_3222) player).method_43502(
                    class_2561.method_43471("item.pet_vault.pet_necklace.excluded"),
                    true);
            }
            return true;
        }

        // At this point we're going to register-into-vault: cap check + NBT save.
        if (player.method_37908().method_8608()) return true;

        int maxPets = PetVaultServices.CONFIG.maxPets();
        // The cap counts every entry, dead ones included. With maxPets 10 and 10 entries, the
        // eleventh capture is refused.
        if (pets.size() >= maxPets) {
            ((class_3222) player).method_43502(
                class_2561.method_43469("item.pet_vault.pet_necklace.full", maxPets),
                true);
            return true;
        }

        class_3218 sl = (class_3218) player.method_37908();
        // If the NBT save fails, the player is told and nothing is stored or removed.
        Optional<class_2487> nbt = PetToggleLogic.saveToNbt(living, sl);
        if (nbt.isEmpty()) {
            PetToggleLogic.sendStoreFailed(
                (class_3222) player, living.method_5477().getString());
            return true;
        }
        // For allays the liked-player memory is kept on the entry, alongside the owner check
        // above.
        Optional<UUID> allayLiked = living instanceof class_7298 allay
            ? allay.method_18868().method_18904(class_4140.field_38394)
            : Optional.empty();

        // The entry records the entity's current and max health, the saved NBT and a freshly
        // generated random UUID. It does not reuse the entity's own UUID.
        PetEntry entry = new PetEntry(
            typeId,
            living.method_5477().getString(),
            false,
            Optional.empty(),
            living.method_6032(),
            living.method_6063(),
            Optional.empty(),
            nbt.get(),
            Set.of(),
            UUID.randomUUID(),
            allayLiked
        );

        // As elsewhere, a new list is built and passed to setPets rather than editing the list
        // getPets returned.
        List<PetEntry> updated = new ArrayList<>(pets);
        updated.add(entry);
        PetVaultServices.STORAGE.setPets(player, updated);

        // Discard the source entity — it is now a stored PetEntry with no live-entity coupling
        double lx = living.method_23317(), ly = living.method_23318() + living.method_17682() * 0.5, lz = living.method_23321();
        // The coordinates were read before this removal; the sound and particles below play at
        // half the entity's height.
        living.method_31472();

        sl.method_43128(null, lx, ly, lz, class_3417.field_14879, living.method_5634(), 0.8f, 1.4f);
        sl.method_14199(class_2398.field_11214, lx, ly, lz, 20, 0.3, 0.5, 0.3, 0.1);

        ((class_3222) player).method_43502(
            class_2561.method_43469("item.pet_vault.pet_necklace.registered", entry.displayName()),
            true);
        return true;
    }

    /**
     * Tames only ownable living entities that are not yet owned. Returns false when the target
     * does not qualify, so the bone is then not consumed.
     */
    private static boolean handleGoldenBone(class_1657 player, class_1297 target, class_1799 stack) {
        if (!(target instanceof class_1309 living)) return false;
        if (!(living instanceof class_6025)) return false;

        // "Owned" means a tameable with its tamed flag set or a horse-like mob already marked
        // tame.
        boolean alreadyOwned =
            (living instanceof class_1321 tamable && tamable.method_6181())
            || (living instanceof class_1496 horseMob && horseMob.method_6727());
        if (alreadyOwned) return false;

        // On the client the call returns true without taming; the server performs the change.
        if (player.method_37908().method_8608()) return true;

        // An ownable entity that is neither tameable nor horse-like reaches the final branch and
        // returns false before any item is used.
        if (living instanceof class_1321 tamable) {
            tamable.method_6173(true);
            tamable.method_6174(player.method_5667());
        } else if (living instanceof class_1496 horseMob) {
            horseMob.method_6752(player);
        } else {
            return false;
        }

        // One bone is consumed unless the player's ability flag field_7477 is set.
        if (!player.method_31549().field_7477) stack.method_7934(1);
        ((class_3222) player).method_43502(
            class_2561.method_43469("item.pet_vault.golden_bone.tamed", living.method_5477()),
            false);
        return true;
    }

    /**
     * Whether {@code type} can be stored without a tame owner, either via the
     * storable tag or the config list.
     */
    public static boolean isStorable(class_1299<?> type) {
        // The tag is checked first; the config list is only consulted when the tag does not match.
        if (type.method_40124().method_40220(ModTags.STORABLE)) return true;
        class_2960 typeId = class_7923.field_41177.method_10221(type);
        return typeId != null && PetVaultServices.CONFIG.isEntityStorable(typeId);
    }

    /**
     * The player a storable entity was captured under, per its command
     * tag. Absent for untagged (wild) entities.
     */
    private static Optional<UUID> storableOwnerTag(class_1309 living) {
        // The first prefixed tag that parses as a UUID wins. A malformed suffix is skipped and the
        // search continues, so an entity whose prefixed tags are all malformed counts as wild.
        for (String tag : living.method_5752()) {
            if (tag.startsWith(STORABLE_OWNER_TAG_PREFIX)) {
                try {
                    return Optional.of(UUID.fromString(tag.substring(STORABLE_OWNER_TAG_PREFIX.length())));
                } catch (IllegalArgumentException ignored) {
                    // malformed tag — skipped
                }
            }
        }
        return Optional.empty();
    }

    /** Claim a storable entity for {@code ownerUuid} (single-owner: replaces any prior tag). */
    public static void setStorableOwnerTag(class_1297 entity, UUID ownerUuid) {
        // Clearing first keeps at most one ownership tag, so a later claim replaces an earlier
        // one.
        clearStorableOwnerTag(entity);
        entity.method_5780(STORABLE_OWNER_TAG_PREFIX + ownerUuid);
    }

    /** Strip the ownership claim (used on unregister so the entity is recapturable). */
    public static void clearStorableOwnerTag(class_1297 entity) {
        entity.method_5752().stream()
            .filter(tag -> tag.startsWith(STORABLE_OWNER_TAG_PREFIX))
            .toList() // copy before mutating the tag set
            .forEach(entity::method_5738);
    }

    /**
     * Prefix shared by the reader, setter and clearer; the owner's UUID string follows it
     * directly.
     */
    private static final String STORABLE_OWNER_TAG_PREFIX = "pet_vault_owner:";

    /**
     * Removes the summoned entry from the vault but leaves the live entity in the world, clearing
     * its ownership tag so any player can capture it again.
     */
    private static void unregister(class_3222 player, class_1309 living, List<PetEntry> pets, int idx) {
        String petName = pets.get(idx).displayName();
        List<PetEntry> updated = new ArrayList<>(pets);
        updated.remove(idx);
        PetVaultServices.STORAGE.setPets(player, updated);
        clearStorableOwnerTag(living); // free it for recapture
        player.method_43502(class_2561.method_43469("item.pet_vault.pet_necklace.unregistered", petName), true);
        class_3218 sl = (class_3218) player.method_37908();
        double lx = living.method_23317(), ly = living.method_23318() + living.method_17682() * 0.5, lz = living.method_23321();
        sl.method_43128(null, lx, ly, lz, class_3417.field_19344, living.method_5634(), 1.0f, 1.0f);
        sl.method_14199(class_2398.field_23190, lx, ly, lz, 20, 0.3, 0.5, 0.3, 0.1);
    }

    private static void inspectEntity(class_3222 player, class_1297 entity) {
        // Sends eight chat lines. Health and max health are NaN for entities that are not living.
        class_2960 typeId = class_7923.field_41177.method_10221(entity.method_5864());
        String name  = entity.method_5477().getString();
        UUID   uuid  = entity.method_5667();
        float  health    = entity instanceof class_1309 living ? living.method_6032()    : Float.NaN;
        float  maxHealth = entity instanceof class_1309 living ? living.method_6063() : Float.NaN;
        boolean isOwnable = entity instanceof class_6025;
        // "Tamed" requires a resolved owner entity. An owner UUID can be set while that entity is
        // not found, in which case tamed is false and ownerName is none, but ownerUuid is still
        // printed.
        boolean isTamed  = entity instanceof class_6025 owned && owned.method_35057() != null;
        String ownerName = entity instanceof class_6025 owned && owned.method_35057() != null
            ? owned.method_35057().method_5477().getString() : "none";
        String ownerUuid = entity instanceof class_6025 owned && owned.method_6139() != null
            ? owned.method_6139().toString() : "none";

        player.method_43502(class_2561.method_43470("[PVDebug] name="     + name),     false);
        player.method_43502(class_2561.method_43470("[PVDebug] type="     + typeId),   false);
        player.method_43502(class_2561.method_43470("[PVDebug] uuid="     + uuid),     false);
        player.method_43502(class_2561.method_43470("[PVDebug] health="   + health + " / " + maxHealth), false);
        player.method_43502(class_2561.method_43470("[PVDebug] ownable="  + isOwnable), false);
        player.method_43502(class_2561.method_43470("[PVDebug] tamed="    + isTamed),  false);
        player.method_43502(class_2561.method_43470("[PVDebug] ownerName=" + ownerName), false);
        player.method_43502(class_2561.method_43470("[PVDebug] ownerUuid=" + ownerUuid), false);
    }

}
