// Stand-in for Minecraft's mutable text component (intermediary name class_5250); written for this project, not Mojang code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The one text implementation of the stand-in: literal, translatable or keybind content plus a
 * list of formatting codes. Equal when content, arguments and formatting are equal.
 */
public class class_5250 implements class_2561 {

    /** What the text holds. */
    public enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    /** The literal string, the translation key or the keybind name, by {@link #kind}. */
    private final String value;
    private final Object[] args;
    /**
     * Codes are kept as a list, with order and duplicates, and the list takes part in equals,
     * whereas Minecraft's Style holds each formatting flag once and keeps only the last colour.
     */
    private final List<class_124> formatting = new ArrayList<>();

    private class_5250(Kind kind, String value, Object[] args) {
        this.kind = kind;
        this.value = value;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(Kind.LITERAL, String.valueOf(text), new Object[0]);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(Kind.TRANSLATABLE, key, args.clone());
    }

    static class_5250 keybind(String keybindKey) {
        return new class_5250(Kind.KEYBIND, keybindKey, new Object[0]);
    }

    // ── Mod-facing methods ───────────────────────────────────────────────────

    /** Adds formatting codes; returns this. */
    public class_5250 method_27695(class_124... codes) {
        for (class_124 c : codes) formatting.add(Objects.requireNonNull(c));
        return this;
    }

    /** Adds one formatting code; returns this. */
    public class_5250 method_27692(class_124 code) {
        formatting.add(Objects.requireNonNull(code));
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(kind, value, args.clone());
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public String getString() {
        switch (kind) {
            case LITERAL:
                return value;
            case KEYBIND:
                return String.valueOf(class_2477.KEYBIND_NAMES.apply(value));
            default:
                return format(class_2477.method_10517().method_4679(value, value), args);
        }
    }

    @Override
    public List<class_124> formatting() {
        return Collections.unmodifiableList(formatting);
    }

    // ── Formatting ───────────────────────────────────────────────────────────

    /** Fills {@code %s} (in order), {@code %N$s} (by position) and {@code %%}; anything else is kept. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder(pattern.length() + 16);
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                out.append(next < args.length ? argString(args[next]) : "%s");
                next++;
                i += 2;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    out.append(index >= 0 && index < args.length ? argString(args[index]) : pattern.substring(i, j + 2));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    // ── Object ───────────────────────────────────────────────────────────────

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_5250 other)) return false;
        return kind == other.kind && value.equals(other.value)
                && Arrays.deepEquals(args, other.args) && formatting.equals(other.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, value, Arrays.deepHashCode(args), formatting);
    }

    @Override
    public String toString() {
        return kind.name().toLowerCase(java.util.Locale.ROOT) + "{" + value
                + (args.length > 0 ? ", args=" + Arrays.deepToString(args) : "")
                + (formatting.isEmpty() ? "" : ", formatting=" + formatting) + "}";
    }
}
