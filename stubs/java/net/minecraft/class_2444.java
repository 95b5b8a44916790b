// Stand-in for Minecraft's RecipeJsonProvider (net.minecraft.class_2444): a finished recipe ready
// to be written; written for this project, not Minecraft code.
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_2444 {
    /** The recipe id; the file goes to data/<namespace>/recipes/<path>.json. */
    class_2960 id();

    /** The complete recipe JSON. */
    JsonObject toJson();
}
