/*
 * Fabric data generation entry point that creates a single pack and adds the model, recipe and
 * entity-tag providers, so all their output lands in that one pack.
 */
package net.lordevio.petvault.datagen;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class FabricDataGen implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        FabricDataGenerator.Pack pack = fabricDataGenerator.createPack();
        // Constructor references let Fabric build each provider with the output (and, for tags,
        // the registries future) it supplies.
        pack.addProvider(FabricModModelProvider::new);
        pack.addProvider(FabricModRecipeProvider::new);
        pack.addProvider(FabricModEntityTagProvider::new);
    }
}
