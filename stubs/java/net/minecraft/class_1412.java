// Stand-in for Minecraft's SwimNavigation (net.minecraft.class_1412); written for this project, not Minecraft code.
package net.minecraft;

public class class_1412 extends class_1408 {
    public class_1412(class_1308 mob) { super(mob); }
}
