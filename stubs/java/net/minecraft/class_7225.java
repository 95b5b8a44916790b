// Stand-in for Minecraft's RegistryWrapper (net.minecraft.class_7225) and its WrapperLookup
// (class_7874), as handed to data providers; written for this project, not Minecraft code.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Optional;

public interface class_7225 {

    /** Looks registries up by their key. */
    interface class_7874 {
        <T> Optional<class_2378<T>> registry(class_5321<? extends class_2378<T>> key);

        /** A lookup over the game's built-in registries (the public registry fields of class_7923). */
        static class_7874 builtIn() {
            return new class_7874() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<class_2378<T>> registry(class_5321<? extends class_2378<T>> key) {
                    for (Field field : class_7923.class.getFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) || !class_2378.class.isAssignableFrom(field.getType())) continue;
                        try {
                            class_2378<?> registry = (class_2378<?>) field.get(null);
                            if (registry != null && registry.getKey().equals(key)) return Optional.of((class_2378<T>) registry);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException("Cannot read registry field " + field.getName(), e);
                        }
                    }
                    return Optional.empty();
                }
            };
        }
    }
}
