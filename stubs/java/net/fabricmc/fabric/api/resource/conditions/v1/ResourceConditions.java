// Stand-in for Fabric API's ResourceConditions (the JsonObject-predicate era); written for this project,
// not Fabric code.
package net.fabricmc.fabric.api.resource.conditions.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_2960;

public final class ResourceConditions {
    /** The key of the condition array in a resource's JSON. */
    public static final String CONDITIONS_KEY = "fabric:load_conditions";
    /** The key naming a condition's type inside one condition object. */
    public static final String CONDITION_ID_KEY = "condition";

    private static final Map<class_2960, Predicate<JsonObject>> CONDITIONS = new HashMap<>();

    private ResourceConditions() {}

    public static void register(class_2960 id, Predicate<JsonObject> condition) {
        if (CONDITIONS.putIfAbsent(id, condition) != null) throw new IllegalArgumentException("Duplicate condition " + id);
    }

    /** True when the object has no conditions or every one of them passes; unknown conditions fail. */
    public static boolean objectMatchesConditions(JsonObject object) {
        if (!object.has(CONDITIONS_KEY)) return true;
        for (JsonElement element : object.getAsJsonArray(CONDITIONS_KEY)) {
            JsonObject condition = element.getAsJsonObject();
            Predicate<JsonObject> test = CONDITIONS.get(new class_2960(condition.get(CONDITION_ID_KEY).getAsString()));
            if (test == null || !test.test(condition)) return false;
        }
        return true;
    }
}
