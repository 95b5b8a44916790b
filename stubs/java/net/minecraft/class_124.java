// Stand-in for Minecraft's text formatting codes (intermediary name class_124); written for this project, not Mojang code.
package net.minecraft;

/**
 * Formatting codes a text can carry. Only the constants the mod names exist; the stand-in keeps
 * no colour values, just which constants were applied (see {@link class_2561#formatting()}).
 */
public enum class_124 {
    field_1076,
    field_1056,
    field_1054,
    field_1067,
    field_1080,
    field_1061
}
