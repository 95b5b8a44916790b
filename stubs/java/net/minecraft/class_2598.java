// Stand-in for Minecraft's NetworkSide (net.minecraft.class_2598); written for this project, not Minecraft code.
package net.minecraft;

public enum class_2598 {
    /** The server's end of a connection (it receives what the client sends). */
    field_11941,
    /** The client's end. */
    field_11942
}
