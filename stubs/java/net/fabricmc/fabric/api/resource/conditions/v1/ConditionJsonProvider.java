// Stand-in for Fabric API's ConditionJsonProvider; written for this project, not Fabric code.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_2960;

public interface ConditionJsonProvider {
    class_2960 getConditionId();

    void writeParameters(JsonObject object);

    /** The condition object: its id under "condition", then its parameters. */
    default JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty(ResourceConditions.CONDITION_ID_KEY, getConditionId().toString());
        writeParameters(object);
        return object;
    }

    /** Adds the conditions to a resource's JSON. */
    static void write(JsonObject resource, ConditionJsonProvider... conditions) {
        JsonArray array = new JsonArray();
        for (ConditionJsonProvider condition : conditions) array.add(condition.toJson());
        resource.add(ResourceConditions.CONDITIONS_KEY, array);
    }
}
