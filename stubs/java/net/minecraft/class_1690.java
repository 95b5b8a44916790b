// Stand-in for Minecraft's BoatEntity (net.minecraft.class_1690); written for this project, not Minecraft code.
package net.minecraft;

public class class_1690 extends class_1297 {
    public class_1690(class_1299<class_1690> type, class_1937 world) { super(type, world); }
}
