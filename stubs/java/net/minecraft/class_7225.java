// Stand-in for Minecraft's RegistryWrapper (net.minecraft.class_7225) and its WrapperLookup
// (class_7874), as handed to data providers; written for this project, not Minecraft code.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_7225 {

    /** Looks registries up by their key. */
    interface class_7874 {
        <T> Optional<class_2378<T>> registry(class_5321<? extends class_2378<T>> key);

        /** A lookup over the game's built-in registries (those of class_7923). */
        static class_7874 builtIn() {
            return new class_7874() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<class_2378<T>> registry(class_5321<? extends class_2378<T>> key) {
                    return Stream.of(class_7923.field_41178, class_7923.field_41177, class_7923.field_44687, class_7923.FLUID)
                            .filter(registry -> registry.getKey().equals(key))
                            .map(registry -> (class_2378<T>) registry)
                            .findFirst();
                }
            };
        }
    }
}
