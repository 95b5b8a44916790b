// Stand-in for Minecraft's text component interface (intermediary name class_2561); written for this project, not Mojang code.
package net.minecraft;

import java.util.List;

/**
 * A piece of chat/tooltip text. All texts the stand-in makes are {@link class_5250}s.
 * {@link #getString()} gives the plain text, resolved through {@link class_2477} (the language).
 */
public interface class_2561 {

    /** Translatable text for {@code key}. */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    /** Translatable text for {@code key} with format arguments ({@code %s}, {@code %1$s}). */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args == null ? new Object[0] : args);
    }

    /** Literal text. */
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    /** The name of the key bound to {@code keybindKey}, resolved by {@link class_2477#KEYBIND_NAMES}. */
    static class_5250 method_43472(String keybindKey) {
        return class_5250.keybind(keybindKey);
    }

    /** Empty text. */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** The plain string, translated and with arguments filled in. */
    String getString();

    /** A copy that can be changed without touching this one. */
    class_5250 method_27661();

    /** Host accessor: the formatting codes applied to this text, in order. */
    default List<class_124> formatting() {
        return List.of();
    }
}
