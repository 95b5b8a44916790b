// Stand-in for Minecraft's BlockStateModelGenerator (net.minecraft.class_4910): this mod has no
// blocks, so it offers nothing; written for this project, not Minecraft code.
package net.minecraft;

public class class_4910 {
}
