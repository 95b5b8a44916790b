// Stand-in for Minecraft's EntityHitResult (net.minecraft.class_3966); written for this project, not Minecraft code.
package net.minecraft;

public record class_3966(class_1297 entity) {}
