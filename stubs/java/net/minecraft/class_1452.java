// Stand-in for Minecraft's PigEntity (net.minecraft.class_1452); written for this project, not Minecraft code.
package net.minecraft;

public class class_1452 extends class_1308 {
    public class_1452(class_1299<class_1452> type, class_1937 world) { super(type, world); }
}
