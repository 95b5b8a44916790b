// Stand-in for Minecraft's NBT long tag (net.minecraft.class_2503), written for this project's tests; not Minecraft code.
package net.minecraft;

/** An immutable long value. */
public record class_2503(long value) implements class_2520 {
    @Override public byte method_10711() { return 4; }
    @Override public class_2503 method_10707() { return this; }
    @Override public String toString() { return Long.toString(value) + "L"; }
}
