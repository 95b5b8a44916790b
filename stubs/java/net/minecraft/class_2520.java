// Stand-in for Minecraft's NBT element (net.minecraft.class_2520), written for this project's tests; not Minecraft code.
package net.minecraft;

/**
 * Any NBT tag. Type ids: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list,
 * 10 compound, 11 int array. {@code toString()} gives an SNBT-like text.
 */
public interface class_2520 {
    /** The type id of this tag. */
    byte method_10711();

    /** A deep copy (immutable tags return themselves). */
    class_2520 method_10707();

    /** The plain text of the value: a string tag's own string, SNBT for any other tag. */
    default String asString() { return toString(); }
}
