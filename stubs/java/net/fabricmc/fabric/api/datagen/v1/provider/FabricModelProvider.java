// Stand-in for Fabric API's data-generation FabricModelProvider; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.class_2405;
import net.minecraft.class_2960;
import net.minecraft.class_4910;
import net.minecraft.class_4915;
import net.minecraft.class_7403;

/** Writes the models the subclass generates to assets/<ns>/models/<path>.json. */
public abstract class FabricModelProvider implements class_2405 {
    protected final FabricDataOutput output;

    public FabricModelProvider(FabricDataOutput output) {
        this.output = output;
    }

    public abstract void generateBlockStateModels(class_4910 blockStateModelGenerator);

    public abstract void generateItemModels(class_4915 itemModelGenerator);

    @Override
    public void run(class_7403 writer) throws IOException {
        Map<class_2960, JsonObject> models = new LinkedHashMap<>();
        // Nothing that generateBlockStateModels produces is written here, since only the item
        // models are collected; Fabric API also writes the block states and block models.
        generateBlockStateModels(new class_4910());
        generateItemModels(new class_4915((id, json) -> {
            if (models.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate model " + id);
        }));
        for (Map.Entry<class_2960, JsonObject> model : models.entrySet()) {
            writer.writeJson(output.jsonPath("assets", "models", model.getKey()), model.getValue());
        }
    }

    @Override
    public String getName() { return "Models"; }
}
