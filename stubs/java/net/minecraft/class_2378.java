// Stand-in for Minecraft's Registry (net.minecraft.class_2378): one simple id <-> value table with
// a registry entry per value; written for this project, not Minecraft code.
package net.minecraft;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
        registry.byId.put(id, value);
        registry.entries.put(value, new class_6880.class_6883<>(registry.key, id, value));
        return value;
    }

    public class_5321<? extends class_2378<T>> getKey() { return key; }

    /** The id of a registered value, or null. */
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = entries.get(value);
        return entry == null ? null : entry.id();
    }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }

    public T method_10223(class_2960 id) { return byId.get(id); }

    public Collection<T> values() { return byId.values(); }

    /** The registry entry of a registered value. */
    public class_6880.class_6883<T> entryOf(T value) {
        class_6880.class_6883<T> entry = entries.get(value);
        if (entry == null) throw new IllegalStateException("Not registered in " + key.value() + ": " + value);
        return entry;
    }

    /** Replaces every entry's tags with the given tag contents (tag -> member ids). */
    public void bindTags(Map<class_6862<T>, ? extends Collection<class_2960>> tags) {
        Map<T, java.util.List<class_6862<T>>> perValue = new IdentityHashMap<>();
        tags.forEach((tag, ids) -> ids.forEach(id -> {
            T value = byId.get(id);
            if (value != null) perValue.computeIfAbsent(value, v -> new java.util.ArrayList<>()).add(tag);
        }));
        entries.forEach((value, entry) -> entry.bindTags(perValue.getOrDefault(value, java.util.List.of())));
    }
}
