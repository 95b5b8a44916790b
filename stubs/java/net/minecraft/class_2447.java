// Stand-in for Minecraft's ShapedRecipeJsonBuilder (net.minecraft.class_2447); written for this
// project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds shaped crafting recipe JSON for one output item; unlike Minecraft's builder, which also
 * turns the criteria into an unlock advancement that goes to the exporter, this stub only checks
 * that at least one criterion exists and hands over the recipe JSON alone.
 */
public class class_2447 {
    private final class_7800 category;
    private final class_1792 output;
    private final List<String> pattern = new ArrayList<>();
    private final Map<Character, class_1792> keys = new LinkedHashMap<>();
    private final Map<String, class_175> criteria = new LinkedHashMap<>();

    private class_2447(class_7800 category, class_1792 output) {
        this.category = category;
        this.output = output;
    }

    /** A shaped recipe making one of {@code output}. */
    public static class_2447 method_10437(class_7800 category, class_1935 output) {
        return new class_2447(category, output.method_8389());
    }

    /** Adds one row of the pattern; every row must be as wide as the first. */
    public class_2447 method_10439(String row) {
        if (!pattern.isEmpty() && row.length() != pattern.get(0).length()) {
            throw new IllegalArgumentException("Pattern rows must be the same width: \"" + row + "\"");
        }
        pattern.add(row);
        return this;
    }

    /** Binds a pattern symbol to an item. */
    public class_2447 method_10434(Character symbol, class_1935 item) {
        if (symbol == ' ') throw new IllegalArgumentException("' ' is the empty slot and cannot be defined");
        if (keys.containsKey(symbol)) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined");
        keys.put(symbol, item.method_8389());
        return this;
    }

    /** Adds a criterion that unlocks the recipe. */
    public class_2447 method_10429(String name, class_175 criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /** Checks the recipe and hands it to the exporter under the output item's id. */
    public void method_10431(Consumer<class_2444> exporter) {
        class_2960 id = itemId(output);
        validate(id);
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", category.craftingCategory());
        JsonArray rows = new JsonArray();
        pattern.forEach(rows::add);
        json.add("pattern", rows);
        JsonObject key = new JsonObject();
        keys.forEach((symbol, item) -> {
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("item", itemId(item).toString());
            key.add(String.valueOf(symbol), ingredient);
        });
        json.add("key", key);
        JsonObject result = new JsonObject();
        result.addProperty("item", id.toString());
        json.add("result", result);
        json.addProperty("show_notification", true);
        exporter.accept(new class_2444() {
            @Override public class_2960 id() { return id; }
            @Override public JsonObject toJson() { return json.deepCopy(); }
        });
    }

    private void validate(class_2960 id) {
        if (pattern.isEmpty()) throw new IllegalStateException("No pattern for shaped recipe " + id);
        Set<Character> unused = new LinkedHashSet<>(keys.keySet());
        for (String row : pattern) {
            for (char c : row.toCharArray()) {
                if (c != ' ' && !keys.containsKey(c)) {
                    throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
                }
                unused.remove(c);
            }
        }
        if (!unused.isEmpty()) throw new IllegalStateException("Symbols defined but not used in recipe " + id + ": " + unused);
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
    }

    private static class_2960 itemId(class_1792 item) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) throw new IllegalStateException("Item is not registered: " + item);
        return id;
    }
}
