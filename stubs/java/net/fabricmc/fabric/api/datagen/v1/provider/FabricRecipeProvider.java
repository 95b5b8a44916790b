// Stand-in for Fabric API's data-generation FabricRecipeProvider; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.resource.conditions.v1.ConditionJsonProvider;
import net.minecraft.class_175;
import net.minecraft.class_1935;
import net.minecraft.class_2405;
import net.minecraft.class_2444;
import net.minecraft.class_2960;
import net.minecraft.class_7403;
import net.minecraft.class_7923;

/** Writes the recipes the subclass exports to data/<ns>/recipes/<path>.json. */
public abstract class FabricRecipeProvider implements class_2405 {
    protected final FabricDataOutput output;

    public FabricRecipeProvider(FabricDataOutput output) {
        this.output = output;
    }

    /** Exports every recipe of the mod. */
    public abstract void method_10419(Consumer<class_2444> exporter);

    /** An exporter that adds the load conditions to every recipe passed through it. */
    protected Consumer<class_2444> withConditions(Consumer<class_2444> exporter, ConditionJsonProvider... conditions) {
        // This stub does not check that at least one condition is given, unlike Fabric API, which
        // rejects an empty list with an IllegalArgumentException.
        ConditionJsonProvider[] copy = conditions.clone();
        return recipe -> exporter.accept(new class_2444() {
            @Override public class_2960 id() { return recipe.id(); }

            @Override public JsonObject toJson() {
                JsonObject json = recipe.toJson();
                if (json.has("fabric:load_conditions")) {
                    // Conditions already on the recipe stay; these are added after them.
                    JsonArray existing = json.getAsJsonArray("fabric:load_conditions");
                    for (ConditionJsonProvider condition : copy) existing.add(condition.toJson());
                } else {
                    ConditionJsonProvider.write(json, copy);
                }
                return json;
            }
        });
    }

    /** The criterion "has this item in the inventory". */
    public static class_175 method_10426(class_1935 item) {
        class_2960 id = class_7923.field_41178.method_10221(item.method_8389());
        if (id == null) throw new IllegalStateException("Item is not registered: " + item);
        JsonArray ids = new JsonArray();
        ids.add(id.toString());
        JsonObject predicate = new JsonObject();
        predicate.add("items", ids);
        JsonArray predicates = new JsonArray();
        predicates.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", predicates);
        return new class_175(new class_2960("minecraft", "inventory_changed"), conditions);
    }

    @Override
    public void run(class_7403 writer) throws IOException {
        Map<class_2960, JsonObject> recipes = new LinkedHashMap<>();
        method_10419(recipe -> {
            if (recipes.putIfAbsent(recipe.id(), recipe.toJson()) != null) {
                throw new IllegalStateException("Duplicate recipe " + recipe.id());
            }
        });
        // Only the recipe JSON is written; Fabric API also writes each recipe's unlock advancement
        // when the recipe has one.
        for (Map.Entry<class_2960, JsonObject> recipe : recipes.entrySet()) {
            writer.writeJson(output.jsonPath("data", "recipes", recipe.getKey()), recipe.getValue());
        }
    }

    @Override
    public String getName() { return "Recipes"; }
}
