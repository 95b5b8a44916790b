// Stand-in for Minecraft's Hand (net.minecraft.class_1268); written for this project, not Minecraft code.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
