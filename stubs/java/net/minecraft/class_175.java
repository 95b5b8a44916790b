// Stand-in for Minecraft's CriterionConditions (net.minecraft.class_175): an advancement criterion,
// kept as its trigger id and its conditions JSON; written for this project, not Minecraft code.
package net.minecraft;

import com.google.gson.JsonObject;

public record class_175(class_2960 trigger, JsonObject conditions) {
    /** The criterion as advancement JSON: {"trigger": ..., "conditions": {...}}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("trigger", trigger.toString());
        json.add("conditions", conditions.deepCopy());
        return json;
    }
}
