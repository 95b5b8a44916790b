// Stand-in for Minecraft's PlayerRespawnS2CPacket (net.minecraft.class_2724): tells a client its
// player is now in another level; written for this project, not Minecraft code.
package net.minecraft;

public record class_2724(class_5321<class_1937> dimension) implements class_2596<Object> {}
