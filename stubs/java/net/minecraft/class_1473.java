// Stand-in for Minecraft's SnowGolemEntity (net.minecraft.class_1473); written for this project, not Minecraft code.
package net.minecraft;

public class class_1473 extends class_1308 {
    public class_1473(class_1299<class_1473> type, class_1937 world) { super(type, world); }
}
