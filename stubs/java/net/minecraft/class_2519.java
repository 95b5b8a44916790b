// Stand-in for Minecraft's NBT string tag (net.minecraft.class_2519), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.Objects;

/** An immutable string value. */
public record class_2519(String value) implements class_2520 {
    public class_2519 {
        Objects.requireNonNull(value, "string tag value");
    }

    @Override public byte method_10711() { return 8; }
    @Override public class_2519 method_10707() { return this; }
    @Override public String asString() { return value; }
    @Override public String toString() { return quote(value); }

    /** The string in double quotes, with quotes and backslashes escaped. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
