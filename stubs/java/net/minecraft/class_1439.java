// Stand-in for Minecraft's IronGolemEntity (net.minecraft.class_1439); written for this project, not Minecraft code.
package net.minecraft;

public class class_1439 extends class_1308 {
    public class_1439(class_1299<class_1439> type, class_1937 world) { super(type, world); }
}
