// Stand-in for Fabric API's data-generation FabricTagProvider; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.class_2378;
import net.minecraft.class_2405;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7403;

/**
 * Writes the tags the subclass builds to data/<ns>/tags/<registry>/<path>.json, where
 * &lt;registry&gt; is the path of the registry key (e.g. "entity_type").
 */
public abstract class FabricTagProvider<T> implements class_2405 {
    protected final FabricDataOutput output;
    private final class_5321<? extends class_2378<T>> registryKey;
    private final CompletableFuture<class_7225.class_7874> registries;
    private final Map<class_6862<T>, FabricTagBuilder> builders = new LinkedHashMap<>();

    public FabricTagProvider(FabricDataOutput output, class_5321<? extends class_2378<T>> registryKey,
                             CompletableFuture<class_7225.class_7874> registries) {
        this.output = output;
        this.registryKey = registryKey;
        this.registries = registries;
    }

    /** Builds the tags through {@link #getOrCreateTagBuilder}. */
    protected abstract void method_10514(class_7225.class_7874 wrapperLookup);

    protected FabricTagBuilder getOrCreateTagBuilder(class_6862<T> tag) {
        if (!tag.registry().equals(registryKey)) {
            throw new IllegalArgumentException("Tag " + tag.id() + " is not of registry " + registryKey.value());
        }
        return builders.computeIfAbsent(tag, t -> new FabricTagBuilder());
    }

    @Override
    public void run(class_7403 writer) throws IOException {
        class_7225.class_7874 lookup = registries.join();
        builders.clear();
        method_10514(lookup);
        class_2378<T> registry = lookup.registry(registryKey)
                .orElseThrow(() -> new IllegalStateException("No registry " + registryKey.value()));
        String directory = "tags/" + registryKey.value().method_12832();
        for (Map.Entry<class_6862<T>, FabricTagBuilder> tag : builders.entrySet()) {
            JsonArray values = new JsonArray();
            for (T value : tag.getValue().values) {
                class_2960 id = registry.method_10221(value);
                if (id == null) throw new IllegalStateException("Tag " + tag.getKey().id() + " names an unregistered value " + value);
                values.add(id.toString());
            }
            JsonObject json = new JsonObject();
            // The stub always writes "replace" as false and its builder only adds registered
            // values, while Fabric's tag builder can also set replace and add tags and optional
            // entries.
            json.addProperty("replace", false);
            json.add("values", values);
            writer.writeJson(output.jsonPath("data", directory, tag.getKey().id()), json);
        }
    }

    @Override
    public String getName() { return "Tags for " + registryKey.value(); }

    /** The values of one tag, in the order added (each once). */
    public final class FabricTagBuilder {
        private final Set<T> values = new LinkedHashSet<>();

        private FabricTagBuilder() {}

        public FabricTagBuilder add(T value) {
            values.add(value);
            return this;
        }
    }
}
