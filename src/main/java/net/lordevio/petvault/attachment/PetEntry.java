/*
 * Holds one stored pet as an immutable record and converts it in two ways: a codec with named
 * fields for saved data, and a fixed-order binary layout for buffers. write and read must handle
 * the fields in the same order, and read rebuilds the trigger set from ordinals, dropping any that
 * are out of range. Every state change goes through a method that returns a new record. Summoning,
 * storing, dying and reviving each reset a different mix of entity id, death time and last
 * position.
 */
package net.lordevio.petvault.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_4208;
import net.minecraft.class_4844;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Immutable stored-pet snapshot.
 */
public record PetEntry(
        class_2960 entityType,
        String displayName,
        boolean summoned,
        Optional<UUID> entityId,
        float storedHealth,
        float maxHealth,
        Optional<Long> deadSince,
        class_2487 entityData,
        Set<TriggerType> triggers,
        UUID vaultId,
        Optional<UUID> allayLikedPlayer,
        Optional<class_4208> lastKnownPos)
{
    /** 10-arg constructor: allayLikedPlayer and lastKnownPos default to empty. */
    public PetEntry(class_2960 entityType, String displayName, boolean summoned, Optional<UUID> entityId,
                    float storedHealth, float maxHealth, Optional<Long> deadSince, class_2487 entityData,
                    Set<TriggerType> triggers, UUID vaultId) {
        // Delegates to the 12-argument canonical constructor with both trailing optionals empty.
        this(entityType, displayName, summoned, entityId, storedHealth, maxHealth,
                deadSince, entityData, triggers, vaultId, Optional.empty(), Optional.empty());
    }

    /** 11-arg constructor: lastKnownPos defaults to empty. */
    public PetEntry(class_2960 entityType, String displayName, boolean summoned, Optional<UUID> entityId,
                    float storedHealth, float maxHealth, Optional<Long> deadSince, class_2487 entityData,
                    Set<TriggerType> triggers, UUID vaultId, Optional<UUID> allayLikedPlayer) {
        this(entityType, displayName, summoned, entityId, storedHealth, maxHealth,
                deadSince, entityData, triggers, vaultId, allayLikedPlayer, Optional.empty());
    }
    /**
     * Saves a position as two fields: "dimension", the location of the dimension key, and "pos".
     * Decoding rebuilds the dimension key from that stored location.
     */
    private static final Codec<class_4208> GLOBAL_POS_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            class_2960.field_25139.fieldOf("dimension").forGetter(gp -> gp.method_19442().method_29177()),
            class_2338.field_25064.fieldOf("pos").forGetter(class_4208::method_19446)
    ).apply(inst, (dimLoc, pos) -> class_4208.method_19443(class_5321.method_29179(class_7924.field_41223, dimLoc), pos)));

    /**
     * The field names are the saved keys. A missing stored_health or max_health decodes as 20.0, a
     * missing entity_data as a new empty compound and missing triggers as an empty HashSet.
     * Triggers are saved as enum names and decoded with valueOf, which throws on an unknown name;
     * the binary read skips unknown ordinals instead.
     */
    public static final MapCodec<PetEntry> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            class_2960.field_25139.fieldOf("entity_type").forGetter(PetEntry::entityType),
            Codec.STRING.fieldOf("display_name").forGetter(PetEntry::displayName),
            Codec.BOOL.fieldOf("summoned").forGetter(PetEntry::summoned),
            class_4844.field_25122.optionalFieldOf("entity_id").forGetter(PetEntry::entityId),
            Codec.FLOAT.optionalFieldOf("stored_health", 20.0f).forGetter(PetEntry::storedHealth),
            Codec.FLOAT.optionalFieldOf("max_health", 20.0f).forGetter(PetEntry::maxHealth),
            Codec.LONG.optionalFieldOf("dead_since").forGetter(PetEntry::deadSince),
            class_2487.field_25128.optionalFieldOf("entity_data", new class_2487()).forGetter(PetEntry::entityData),
            Codec.STRING.xmap(TriggerType::valueOf, Enum::name)
                    .listOf().<Set<TriggerType>>xmap(l -> new HashSet<TriggerType>(l), s -> new ArrayList<TriggerType>(s))
                    .optionalFieldOf("triggers", new HashSet<>()).forGetter(PetEntry::triggers),
            class_4844.field_25122.fieldOf("vault_id").forGetter(PetEntry::vaultId),
            class_4844.field_25122.optionalFieldOf("allay_liked_player").forGetter(PetEntry::allayLikedPlayer),
            GLOBAL_POS_CODEC.optionalFieldOf("last_known_pos").forGetter(PetEntry::lastKnownPos)
    ).apply(inst, PetEntry::new));

    /**
     * Writes the fields in record order with no tags, so read must consume them in exactly this
     * order. Optional fields go through a helper that takes a writer for the present value.
     */
    public void write(class_2540 buf) {
        buf.method_10812(entityType);
        buf.method_10814(displayName);
        buf.writeBoolean(summoned);
        buf.method_37435(entityId, (b, u) -> b.method_10797(u));
        buf.writeFloat(storedHealth);
        buf.writeFloat(maxHealth);
        buf.method_37435(deadSince, (b, l) -> b.writeLong(l));
        buf.method_10794(entityData);
        // Triggers are sent as a count followed by one ordinal each, so reordering the TriggerType
        // constants changes what the reading side gets.
        buf.method_10804(triggers.size());
        for (TriggerType t : triggers) buf.method_10804(t.ordinal());
        buf.method_10797(vaultId);
        buf.method_37435(allayLikedPlayer, (b, u) -> b.method_10797(u));
        // The last position is written as the dimension key's location, then the position itself.
        buf.method_37435(lastKnownPos, (b, gp) -> {
            b.method_10812(gp.method_19442().method_29177());
            b.method_10807(gp.method_19446());
        });
    }

    /**
     * Mirrors write step by step and uses the matching reader helper for each optional field.
     */
    public static PetEntry read(class_2540 buf) {
        class_2960 entityType = buf.method_10810();
        String displayName = buf.method_19772();
        boolean summoned = buf.readBoolean();
        Optional<UUID> entityId = buf.method_37436(b -> b.method_10790());
        float storedHealth = buf.readFloat();
        float maxHealth = buf.readFloat();
        Optional<Long> deadSince = buf.method_37436(b -> b.readLong());
        class_2487 entityData = buf.method_10798();
        // Ordinals outside the current enum are skipped. For example, a count of 2 with ordinals 0
        // and 5 yields only BODYGUARD.
        int triggerCount = buf.method_10816();
        Set<TriggerType> triggers = new HashSet<>();
        TriggerType[] values = TriggerType.values();
        for (int i = 0; i < triggerCount; i++) {
            int ordinal = buf.method_10816();
            if (ordinal >= 0 && ordinal < values.length) {
                triggers.add(values[ordinal]);
            }
        }
        UUID vaultId = buf.method_10790();
        Optional<UUID> allayLikedPlayer = buf.method_37436(b -> b.method_10790());
        Optional<class_4208> lastKnownPos = buf.method_37436(b -> {
            // Rebuilds the dimension key from the location the same way GLOBAL_POS_CODEC does.
            class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, b.method_10810());
            class_2338 pos = b.method_10811();
            return class_4208.method_19443(dim, pos);
        });
        // Set.copyOf makes the trigger set unmodifiable, whereas entries decoded through CODEC
        // carry a mutable HashSet.
        return new PetEntry(entityType, displayName, summoned, entityId, storedHealth, maxHealth,
                deadSince, entityData, Set.copyOf(triggers), vaultId, allayLikedPlayer, lastKnownPos);
    }

    /**
     * Writes a count prefix and then each entry. readList reads that count first and sizes its
     * list from it.
     */
    public static void writeList(class_2540 buf, List<PetEntry> list) {
        buf.method_10804(list.size());
        for (PetEntry e : list) e.write(buf);
    }

    public static List<PetEntry> readList(class_2540 buf) {
        int size = buf.method_10816();
        List<PetEntry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(read(buf));
        return list;
    }

    // ── Immutable "wither" helpers ────────────────────────────────────────────

    public boolean dead() {
        // A pet counts as dead exactly when a death time is present.
        return deadSince.isPresent();
    }

    /**
     * Clears deadSince, so summoning also ends a death. A null entityId becomes an empty Optional.
     */
    public PetEntry withSummoned(boolean summoned, UUID entityId) {
        return new PetEntry(entityType, displayName, summoned, Optional.ofNullable(entityId),
                storedHealth, maxHealth, Optional.empty(), entityData, triggers, vaultId, allayLikedPlayer, lastKnownPos);
    }

    /**
     * Sets summoned to false and clears entityId and lastKnownPos but keeps deadSince, so a dead
     * pet stays dead. It also takes the "UUID" key out of the stored entity data.
     */
    public PetEntry resetSummonedState() {
        class_2487 strippedData = entityData.method_10553();
        strippedData.method_10551("UUID");
        return new PetEntry(entityType, displayName, false, Optional.empty(),
                storedHealth, maxHealth, deadSince, strippedData, triggers, vaultId, allayLikedPlayer, Optional.empty());
    }

    /**
     * Keeps the current allayLikedPlayer.
     */
    public PetEntry stored(float health, float maxH, class_2487 nbt, String name) {
        return stored(health, maxH, nbt, name, allayLikedPlayer);
    }

    /**
     * Replaces the name, health, max health and entity data, marks the pet unsummoned and clears
     * entityId, deadSince and lastKnownPos. Health is not capped here, unlike in withHealth.
     */
    public PetEntry stored(float health, float maxH, class_2487 nbt, String name, Optional<UUID> allayLikedPlayer) {
        return new PetEntry(entityType, name, false, Optional.empty(), health, maxH,
                Optional.empty(), nbt, triggers, vaultId, allayLikedPlayer, Optional.empty());
    }

    /**
     * Changes only the last known position and keeps every other field.
     */
    public PetEntry withLastKnownPos(class_4208 pos) {
        return new PetEntry(entityType, displayName, summoned, entityId, storedHealth, maxHealth,
                deadSince, entityData, triggers, vaultId, allayLikedPlayer, Optional.of(pos));
    }

    /**
     * Caps the value at maxHealth with no lower bound. For example, with maxHealth 20, a newHealth
     * of 25 stores 20 and a newHealth of -3 stores -3.
     */
    public PetEntry withHealth(float newHealth) {
        return new PetEntry(entityType, displayName, summoned, entityId,
                Math.min(newHealth, maxHealth), maxHealth, deadSince, entityData, triggers, vaultId, allayLikedPlayer, lastKnownPos);
    }

    /**
     * Stores the given millisecond time as deadSince and replaces entityData with the snapshot. It
     * clears the summoned flag, entityId and lastKnownPos.
     */
    public PetEntry withDead(long wallClockMs, class_2487 snapshot) {
        return new PetEntry(entityType, displayName, false, Optional.empty(), storedHealth, maxHealth,
                Optional.of(wallClockMs), snapshot, triggers, vaultId, allayLikedPlayer, Optional.empty());
    }

    /**
     * Restores health to maxHealth and clears deadSince, entityId and lastKnownPos. For example,
     * maxHealth 30 gives a storedHealth of 30.
     */
    public PetEntry withRevived() {
        return new PetEntry(entityType, displayName, false, Optional.empty(), maxHealth, maxHealth,
                Optional.empty(), entityData, triggers, vaultId, allayLikedPlayer, Optional.empty());
    }

    public PetEntry withTriggerToggled(TriggerType type) {
        Set<TriggerType> updated = new HashSet<>(triggers);
        // add returns false when the trigger is already present, so a present trigger is removed
        // and an absent one is added. The result is then copied into an unmodifiable set.
        if (!updated.add(type)) updated.remove(type);
        return new PetEntry(entityType, displayName, summoned, entityId, storedHealth, maxHealth,
                deadSince, entityData, Set.copyOf(updated), vaultId, allayLikedPlayer, lastKnownPos);
    }
}
