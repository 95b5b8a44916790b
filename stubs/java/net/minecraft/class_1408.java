// Stand-in for Minecraft's EntityNavigation (net.minecraft.class_1408); ground movement. Written for this project.
package net.minecraft;

public class class_1408 {
    protected final class_1308 mob;

    public class_1408(class_1308 mob) { this.mob = mob; }
}
