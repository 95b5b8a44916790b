// Stand-in for Fabric API's KeyBindingHelper; written for this project, not Fabric code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) {
        for (class_304 existing : REGISTERED) {
            if (existing.getTranslationKey().equals(binding.getTranslationKey()))
                throw new IllegalArgumentException("Duplicate key binding " + binding.getTranslationKey());
        }
        REGISTERED.add(binding);
        return binding;
    }

    /** Every registered key binding, in registration order. */
    public static List<class_304> registered() { return List.copyOf(REGISTERED); }
}
