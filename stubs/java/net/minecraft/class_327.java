// Stand-in for Minecraft's TextRenderer (net.minecraft.class_327): only the line height; written for this project.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;
}
