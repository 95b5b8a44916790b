// Stand-in for Fabric API's data-generation FabricDataOutput; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;

import net.minecraft.class_2960;

/** Where a mod's generated files go: the output root and the mod id. */
public final class FabricDataOutput {
    private final Path root;
    private final String modId;

    public FabricDataOutput(Path root, String modId) {
        this.root = root;
        this.modId = modId;
    }

    public Path root() { return root; }

    public String modId() { return modId; }

    /** {@code <root>/<kind>/<namespace>/<directory>/<path>.json}; kind is "data" or "assets". */
    public Path jsonPath(String kind, String directory, class_2960 id) {
        return root.resolve(kind).resolve(id.method_12836()).resolve(directory).resolve(id.method_12832() + ".json");
    }
}
