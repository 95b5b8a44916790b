// Stand-in for Minecraft's BlockState (net.minecraft.class_2680): air, a solid block, water and lava;
// written for this project, not Minecraft code.
package net.minecraft;

public record class_2680(String name, boolean solid, class_3610 fluidState) {
    public static final class_2680 AIR = new class_2680("air", false, class_3612.EMPTY.method_15785());
    public static final class_2680 STONE = new class_2680("stone", true, class_3612.EMPTY.method_15785());
    public static final class_2680 WATER = new class_2680("water", false, class_3612.WATER.method_15785());
    public static final class_2680 LAVA = new class_2680("lava", false, class_3612.field_15908.method_15785());

    public class_265 method_26220(class_1937 world, class_2338 pos) {
        return solid ? class_265.FULL_CUBE : class_265.EMPTY;
    }

    public class_3610 method_26227() { return fluidState; }
}
