// Stand-in for Minecraft's NBT int array tag (net.minecraft.class_2495), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;

/** An array of ints; {@link #value()} is the live backing array. */
public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] value() { return value; }

    @Override public byte method_10711() { return 11; }
    @Override public class_2495 method_10707() { return new class_2495(value.clone()); }

    @Override public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(value, other.value);
    }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() {
        return Arrays.stream(value).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
