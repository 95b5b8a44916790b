// Stand-in for Minecraft's RegistryKey (net.minecraft.class_5321); written for this project, not Minecraft code.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value(), id);
    }
    /** The key naming a registry itself. */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(new class_2960("minecraft", "root"), id);
    }
    public class_2960 method_29177() { return value; }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
