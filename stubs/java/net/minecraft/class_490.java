// Stand-in for Minecraft's InventoryScreen (net.minecraft.class_490): only its entity preview drawing;
// written for this project, not Minecraft code.
package net.minecraft;

import org.joml.Quaternionf;

public final class class_490 {
    private class_490() {}

    public static void method_48472(class_332 context, int x, int y, int size, Quaternionf pose, Quaternionf cameraPose,
                                    class_1309 entity) {
        context.drawEntity(x, y, size, pose, entity);
    }
}
