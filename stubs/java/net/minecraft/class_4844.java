// Stand-in for Minecraft's Uuids helper (net.minecraft.class_4844), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.UUID;
import java.util.stream.IntStream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** UUIDs as four ints, most significant first. */
public final class class_4844 {
    private class_4844() {}

    /** A UUID as an int list of exactly 4 (an int array tag with {@link class_2509}). */
    public static final Codec<UUID> field_25122 = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID input) {
            return DataResult.success(ops.createIntList(IntStream.of(method_26275(input))));
        }
        @Override public <T> DataResult<Pair<UUID, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(stream -> {
                int[] ints = stream.toArray();
                if (ints.length != 4) {
                    return DataResult.error(() -> "A UUID needs 4 ints, got " + ints.length);
                }
                return DataResult.success(Pair.of(method_26276(ints), ops.empty()));
            });
        }
        @Override public String toString() { return "UUID"; }
    };

    public static int[] method_26275(UUID uuid) {
        long hi = uuid.getMostSignificantBits();
        long lo = uuid.getLeastSignificantBits();
        return new int[] {(int) (hi >>> 32), (int) hi, (int) (lo >>> 32), (int) lo};
    }

    /** @throws IllegalArgumentException if the array does not have 4 elements */
    public static UUID method_26276(int[] ints) {
        if (ints.length != 4) throw new IllegalArgumentException("A UUID needs 4 ints, got " + ints.length);
        long hi = ((long) ints[0] << 32) | (ints[1] & 0xFFFFFFFFL);
        long lo = ((long) ints[2] << 32) | (ints[3] & 0xFFFFFFFFL);
        return new UUID(hi, lo);
    }
}
