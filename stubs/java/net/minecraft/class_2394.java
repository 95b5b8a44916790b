// Stand-in for Minecraft's ParticleEffect (net.minecraft.class_2394); written for this project, not Minecraft code.
package net.minecraft;

public interface class_2394 {}
