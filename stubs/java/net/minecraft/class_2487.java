// Stand-in for Minecraft's NBT compound tag (net.minecraft.class_2487), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * A mutable map from names to tags (insertion order kept). Typed getters return a default
 * (0, false, "", an empty compound/list/array) when the key is missing or holds another type.
 */
public final class class_2487 implements class_2520 {

    /** Passes compounds through {@link class_2509}: encodes to the compound itself, decodes only a compound. */
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @Override @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 input) {
            if (ops instanceof class_2509) return DataResult.success((T) input);
            return DataResult.error(() -> "Compound tags can only be encoded with NbtOps, not " + ops);
        }
        @Override
        public <T> DataResult<Pair<class_2487, T>> decode(DynamicOps<T> ops, T input) {
            if (input instanceof class_2487 c) return DataResult.success(Pair.of(c, ops.empty()));
            return DataResult.error(() -> "Not a compound tag: " + input);
        }
        @Override public String toString() { return "CompoundTag"; }
    };

    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    @Override public byte method_10711() { return 10; }

    /** Deep copy. */
    @Override public class_2487 method_10707() { return method_10553(); }

    /** Deep copy. */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    // ---- put ----

    /** Stores {@code value} under {@code key}; returns the tag it replaced, or null. */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
    }

    public void method_10556(String key, boolean value) { method_10566(key, new class_2481((byte) (value ? 1 : 0))); }
    public void method_10544(String key, long value) { method_10566(key, new class_2503(value)); }
    public void method_10569(String key, int value) { method_10566(key, new class_2497(value)); }
    public void method_10548(String key, float value) { method_10566(key, new class_2494(value)); }
    public void method_10582(String key, String value) { method_10566(key, new class_2519(value)); }
    public void method_10539(String key, int[] value) { method_10566(key, new class_2495(value)); }
    /** Stored as an int array of 4. */
    public void method_25927(String key, UUID value) { method_10539(key, class_4844.method_26275(value)); }

    // ---- queries ----

    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** The tag under {@code key}, or null. */
    public class_2520 method_10580(String key) { return entries.get(key); }

    /** The stored compound itself (changes show through), or a new empty one not stored. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The stored list if its elements have type {@code type} (or it is empty), else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type)) return list;
        return new class_2499();
    }

    public boolean method_10577(String key) {
        Number n = class_2509.numberOf(entries.get(key));
        return n != null && n.byteValue() != 0;
    }

    public long method_10537(String key) {
        Number n = class_2509.numberOf(entries.get(key));
        return n == null ? 0L : n.longValue();
    }

    public int method_10550(String key) {
        Number n = class_2509.numberOf(entries.get(key));
        return n == null ? 0 : n.intValue();
    }

    public float method_10583(String key) {
        Number n = class_2509.numberOf(entries.get(key));
        return n == null ? 0f : n.floatValue();
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.value() : "";
    }

    /** The stored array itself, or an empty array. */
    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? a.value() : new int[0];
    }

    /** Whether {@code key} holds an int array of length 4. */
    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.value().length == 4;
    }

    /** @throws IllegalArgumentException if {@code key} does not hold an int array of length 4 */
    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("No UUID (int array of 4) under key " + key + ": " + entries.get(key));
        }
        return class_4844.method_26276(method_10561(key));
    }

    public void method_10551(String key) { entries.remove(key); }

    public boolean method_33133() { return entries.isEmpty(); }

    /** The keys; a live view. */
    public Set<String> method_10541() { return entries.keySet(); }

    @Override public boolean equals(Object o) {
        return o == this || (o instanceof class_2487 other && entries.equals(other.entries));
    }
    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String key = e.getKey();
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : class_2519.quote(key)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
