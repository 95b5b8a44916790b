// Stand-in for Minecraft's ActionResult (net.minecraft.class_1269); written for this project, not Minecraft code.
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_5811,
    FAIL
}
