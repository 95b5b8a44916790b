// Stand-in for Minecraft's InputUtil (net.minecraft.class_3675); written for this project, not Minecraft code.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** Kinds of input a key binding can be bound to. */
    public enum class_307 {
        field_1668,
        MOUSE
    }

    /** The printable name of a keyboard key code ("V" for 86); unbound (-1) is "Not bound". */
    public static String keyName(int code) {
        if (code < 0) return "Not bound";
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) return String.valueOf((char) code);
        return "Key " + code;
    }
}
