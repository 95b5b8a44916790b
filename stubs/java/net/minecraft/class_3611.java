// Stand-in for Minecraft's Fluid (net.minecraft.class_3611); written for this project, not Minecraft code.
package net.minecraft;

public class class_3611 {
    private final class_3610 defaultState = new class_3610(this);

    public class_3610 method_15785() { return defaultState; }
}
