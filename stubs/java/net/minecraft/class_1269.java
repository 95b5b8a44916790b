// Stand-in for Minecraft's ActionResult (net.minecraft.class_1269); written for this project, not Minecraft code.
package net.minecraft;

public enum class_1269 {
    field_5812,
    CONSUME,
    field_5811,
    FAIL;

    /** Whether the action took place (success or consume). */
    public boolean isAccepted() { return this == field_5812 || this == CONSUME; }
}
