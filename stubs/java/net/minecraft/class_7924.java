// Stand-in for Minecraft's RegistryKeys (net.minecraft.class_7924); written for this project, not Minecraft code.
package net.minecraft;

/**
 * Declares only five of the game's registry keys; every other key is absent here.
 */
public final class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(new class_2960("dimension"));
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.ofRegistry(new class_2960("entity_type"));
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.ofRegistry(new class_2960("item"));
    public static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(new class_2960("item_group"));
    public static final class_5321<class_2378<class_3611>> FLUID = class_5321.ofRegistry(new class_2960("fluid"));

    private class_7924() {}
}
