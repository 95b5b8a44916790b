// Stand-in for Minecraft's NBT int tag (net.minecraft.class_2497), written for this project's tests; not Minecraft code.
package net.minecraft;

/** An immutable int value. */
public record class_2497(int value) implements class_2520 {
    @Override public byte method_10711() { return 3; }
    @Override public class_2497 method_10707() { return this; }
    @Override public String toString() { return Integer.toString(value); }
}
