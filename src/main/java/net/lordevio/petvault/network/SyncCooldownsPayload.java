/*
 * Sends a whole cooldown map as an entry count, followed by each entry's UUID and its long values.
 */
package net.lordevio.petvault.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Server→Client: full set of pet cooldowns.
 * Sent whenever the cooldowns are set.
 */
public record SyncCooldownsPayload(Map<UUID, long[]> cooldowns) implements PetVaultPayload {

    public static final class_2960 ID = new class_2960("pet_vault", "sync_cooldowns");

    @Override public class_2960 id() { return ID; }

    @Override
    public void write(class_2540 buf) {
        buf.method_10804(cooldowns.size());
        for (var e : cooldowns.entrySet()) {
            buf.method_10797(e.getKey());
            for (long v : e.getValue()) buf.writeLong(v);
        }
    }

    public static SyncCooldownsPayload read(class_2540 buf) {
        int size = buf.method_10816();
        Map<UUID, long[]> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            UUID id = buf.method_10790();
            long[] vals = new long[4];
            // The reader takes exactly four longs per entry, so every array written must hold four
            // values. For example, a map {u -> [1,2,3,4]} goes out as count 1, then u, then 1, 2,
            // 3, 4.
            for (int j = 0; j < 4; j++) vals[j] = buf.readLong();
            map.put(id, vals);
        }
        return new SyncCooldownsPayload(map);
    }
}
