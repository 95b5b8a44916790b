// Stand-in for Minecraft's BirdNavigation (net.minecraft.class_1407); written for this project, not Minecraft code.
package net.minecraft;

public class class_1407 extends class_1408 {
    public class_1407(class_1308 mob) { super(mob); }
}
