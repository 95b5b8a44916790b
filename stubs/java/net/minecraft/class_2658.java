// Stand-in for Minecraft's CustomPayloadS2CPacket (net.minecraft.class_2658); written for this project.
package net.minecraft;

public record class_2658(class_2960 channel, class_2540 data) implements class_2596<Object> {}
