// Stand-in for Minecraft's RegistryEntry (net.minecraft.class_6880); written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    Stream<class_6862<T>> method_40228();

    /** An entry of a registry: its value, id and the tags bound to it. */
    class class_6883<T> implements class_6880<T> {
        private final class_5321<? extends class_2378<T>> registry;
        private final class_2960 id;
        private final T value;
        private List<class_6862<T>> tags = List.of();

        public class_6883(class_5321<? extends class_2378<T>> registry, class_2960 id, T value) {
            this.registry = registry;
            this.id = id;
            this.value = value;
        }

        public class_2960 id() { return id; }

        @Override public T comp_349() { return value; }

        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }

        @Override public Stream<class_6862<T>> method_40228() { return tags.stream(); }

        void bindTags(Collection<class_6862<T>> newTags) { this.tags = List.copyOf(new ArrayList<>(newTags)); }
    }
}
