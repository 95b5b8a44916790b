// Stand-in for Minecraft's NBT float tag (net.minecraft.class_2494), written for this project's tests; not Minecraft code.
package net.minecraft;

/** An immutable float value. */
public record class_2494(float value) implements class_2520 {
    @Override public byte method_10711() { return 5; }
    @Override public class_2494 method_10707() { return this; }
    @Override public String toString() { return Float.toString(value) + "f"; }
}
