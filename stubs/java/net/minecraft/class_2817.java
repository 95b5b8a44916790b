// Stand-in for Minecraft's CustomPayloadC2SPacket (net.minecraft.class_2817); written for this project.
package net.minecraft;

public record class_2817(class_2960 channel, class_2540 data) implements class_2596<Object> {}
