// Stand-in for Minecraft's Registries (net.minecraft.class_7923); written for this project, not Minecraft code.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.ITEM);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.ITEM_GROUP);
    public static final class_2378<class_3611> FLUID = new class_2378<>(class_7924.FLUID);

    static {
        // The game's own entries are registered as soon as the registries exist.
        class_1802.bootstrap();
        class_1299.bootstrap();
        class_3612.bootstrap();
    }

    private class_7923() {}
}
