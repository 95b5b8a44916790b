// Stand-in for Minecraft's PacketCallbacks (net.minecraft.class_7648); written for this project, not Minecraft code.
package net.minecraft;

public interface class_7648 {
    default void onSuccess() {}
}
