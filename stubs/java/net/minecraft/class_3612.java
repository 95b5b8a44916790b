// Stand-in for Minecraft's Fluids (net.minecraft.class_3612); written for this project, not Minecraft code.
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_3612 {
    public static final class_3611 EMPTY = class_2378.method_10230(class_7923.FLUID, new class_2960("empty"), new class_3611());
    public static final class_3611 WATER = class_2378.method_10230(class_7923.FLUID, new class_2960("water"), new class_3611());
    public static final class_3611 field_15908 = class_2378.method_10230(class_7923.FLUID, new class_2960("lava"), new class_3611());

    private class_3612() {}

    /** Loads this class, which registers its fluids. */
    static void bootstrap() {}

    static {
        class_7923.FLUID.bindTags(Map.of(
                class_3486.field_15517, List.of(new class_2960("water")),
                class_3486.field_15518, List.of(new class_2960("lava"))));
    }
}
