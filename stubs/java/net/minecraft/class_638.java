// Stand-in for Minecraft's ClientWorld (net.minecraft.class_638); written for this project, not Minecraft code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638() { super(true, class_1937.field_25179, 64); }

    @Override public MinecraftServer method_8503() { return null; }
}
