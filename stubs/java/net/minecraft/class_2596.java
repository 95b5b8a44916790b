// Stand-in for Minecraft's Packet (net.minecraft.class_2596); written for this project, not Minecraft code.
package net.minecraft;

public interface class_2596<T> {}
