// Stand-in for Minecraft's PlayerAbilities (net.minecraft.class_1656); written for this project, not Minecraft code.
package net.minecraft;

public class class_1656 {
    /** Creative mode: items are not used up. */
    public boolean field_7477;
}
