// Stand-in for Minecraft's RecipeManager (net.minecraft.class_1863): recipes kept as their JSON;
// written for this project, not Minecraft code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;

public class class_1863 {
    private final Map<class_2960, JsonObject> recipes = new LinkedHashMap<>();

    public Optional<JsonObject> method_8130(class_2960 id) { return Optional.ofNullable(recipes.get(id)); }

    /** Replaces every recipe with the given ones. */
    public void apply(Map<class_2960, JsonObject> loaded) {
        recipes.clear();
        recipes.putAll(loaded);
    }
}
