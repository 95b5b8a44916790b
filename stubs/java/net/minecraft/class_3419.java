// Stand-in for Minecraft's SoundCategory (net.minecraft.class_3419); written for this project, not Minecraft code.
package net.minecraft;

public enum class_3419 {
    MASTER,
    field_15248,
    field_15254
}
