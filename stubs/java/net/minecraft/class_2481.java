// Stand-in for Minecraft's NBT byte tag (net.minecraft.class_2481), written for this project's tests; not Minecraft code.
package net.minecraft;

/** An immutable byte value. */
public record class_2481(byte value) implements class_2520 {
    @Override public byte method_10711() { return 1; }
    @Override public class_2481 method_10707() { return this; }
    @Override public String toString() { return Byte.toString(value) + "b"; }
}
