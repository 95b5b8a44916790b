// Stand-in for Minecraft's ChunkTicketType (net.minecraft.class_3230); written for this project, not Minecraft code.
package net.minecraft;

public record class_3230<T>(String name) {
    /** A ticket that keeps chunks loaded until it is removed; its argument is a chunk position. */
    public static final class_3230<class_1923> field_14033 = new class_3230<>("forced");
}
