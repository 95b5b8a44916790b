// Stand-in for Minecraft's NBT double tag (net.minecraft.class_2489), written for this project's tests; not Minecraft code.
package net.minecraft;

/** An immutable double value. */
public record class_2489(double value) implements class_2520 {
    @Override public byte method_10711() { return 6; }
    @Override public class_2489 method_10707() { return this; }
    @Override public String toString() { return Double.toString(value) + "d"; }
}
