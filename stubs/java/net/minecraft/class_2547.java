// Stand-in for Minecraft's PacketListener (net.minecraft.class_2547); written for this project, not Minecraft code.
package net.minecraft;

public interface class_2547 {
    /** Handles a packet that arrived over the connection. */
    void handle(class_2596<?> packet);

    /** The connection closed. */
    void method_10839(class_2561 reason);
}
