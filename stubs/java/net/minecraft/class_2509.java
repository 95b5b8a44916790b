// Stand-in for Minecraft's NbtOps (net.minecraft.class_2509), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Codecs over NBT: strings are string tags, booleans byte tags (1/0), ints/longs/floats their
 * tags, lists list tags, maps compounds, int lists int arrays. Readers accept any number tag
 * as a number or boolean, and an int array or a list of int tags as an int list.
 */
public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {}

    /** An empty compound (what is left over after a value has been read). */
    @Override public class_2520 empty() { return new class_2487(); }

    @Override public class_2520 createString(String value) { return new class_2519(value); }
    @Override public class_2520 createBoolean(boolean value) { return new class_2481((byte) (value ? 1 : 0)); }
    @Override public class_2520 createInt(int value) { return new class_2497(value); }
    @Override public class_2520 createLong(long value) { return new class_2503(value); }
    @Override public class_2520 createFloat(float value) { return new class_2494(value); }

    @Override public class_2520 createList(List<class_2520> elements) {
        class_2499 list = new class_2499();
        list.addAll(elements);
        return list;
    }

    @Override public class_2520 createMap(Map<String, class_2520> entries) {
        class_2487 compound = new class_2487();
        entries.forEach(compound::method_10566);
        return compound;
    }

    @Override public class_2520 createIntList(IntStream values) { return new class_2495(values.toArray()); }

    @Override public DataResult<String> getStringValue(class_2520 input) {
        if (input instanceof class_2519 s) return DataResult.success(s.value());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Number> getNumberValue(class_2520 input) {
        Number n = numberOf(input);
        return n != null ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(class_2520 input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override public DataResult<List<class_2520>> getList(class_2520 input) {
        if (input instanceof class_2499 list) return DataResult.success(new ArrayList<>(list));
        if (input instanceof class_2495 array) {
            List<class_2520> out = new ArrayList<>();
            for (int v : array.value()) out.add(new class_2497(v));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, class_2520>> getMap(class_2520 input) {
        if (input instanceof class_2487 compound) {
            Map<String, class_2520> out = new LinkedHashMap<>();
            for (String key : compound.method_10541()) out.put(key, compound.method_10580(key));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a compound: " + input);
    }

    @Override public DataResult<IntStream> getIntStream(class_2520 input) {
        if (input instanceof class_2495 array) return DataResult.success(IntStream.of(array.value().clone()));
        if (input instanceof class_2499 list && list.stream().allMatch(e -> e instanceof class_2497)) {
            return DataResult.success(list.stream().mapToInt(e -> ((class_2497) e).value()));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    @Override public String toString() { return "NBT"; }

    /** The value of a number tag, or null for any other tag (or null). */
    static Number numberOf(class_2520 tag) {
        if (tag instanceof class_2481 t) return t.value();
        if (tag instanceof class_2497 t) return t.value();
        if (tag instanceof class_2503 t) return t.value();
        if (tag instanceof class_2494 t) return t.value();
        if (tag instanceof class_2489 t) return t.value();
        return null;
    }
}
