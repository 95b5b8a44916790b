// Stand-in for Minecraft's FluidState (net.minecraft.class_3610); written for this project, not Minecraft code.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    public boolean method_15767(class_6862<class_3611> tag) {
        return class_7923.FLUID.entryOf(fluid).method_40220(tag);
    }

    public boolean method_15769() { return fluid == class_3612.EMPTY; }
}
