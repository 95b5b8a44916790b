// Stand-in for Minecraft's Items (net.minecraft.class_1802): the few vanilla items this mod names;
// written for this project, not Minecraft code.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 AIR = register("air");
    public static final class_1792 field_8397 = register("gold_nugget");
    public static final class_1792 field_8695 = register("gold_ingot");
    public static final class_1792 field_8634 = register("ender_pearl");
    public static final class_1792 field_8687 = register("emerald");
    public static final class_1792 field_8288 = register("totem_of_undying");
    public static final class_1792 field_8463 = register("golden_apple");

    private class_1802() {}

    /** Loads this class, which registers its items. */
    static void bootstrap() {}

    private static class_1792 register(String name) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(name), new class_1792(new class_1792.class_1793()));
    }
}
