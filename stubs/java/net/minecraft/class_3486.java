// Stand-in for Minecraft's FluidTags (net.minecraft.class_3486); written for this project, not Minecraft code.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = class_6862.method_40092(class_7924.FLUID, new class_2960("water"));
    public static final class_6862<class_3611> field_15518 = class_6862.method_40092(class_7924.FLUID, new class_2960("lava"));

    private class_3486() {}
}
