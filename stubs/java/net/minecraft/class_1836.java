// Stand-in for Minecraft's TooltipContext (net.minecraft.class_1836); written for this project, not Minecraft code.
package net.minecraft;

public interface class_1836 {
    class_1836 BASIC = new class_1836() {};
}
