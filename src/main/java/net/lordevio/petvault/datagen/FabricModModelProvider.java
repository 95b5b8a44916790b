/*
 * Data generation provider for item models: every one of the five mod items gets a model built
 * from the same class_4943.field_22938 template, and no block models are made.
 */
package net.lordevio.petvault.datagen;

import net.lordevio.petvault.item.FabricModItems;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricModelProvider;
import net.minecraft.class_4910;
import net.minecraft.class_4915;
import net.minecraft.class_4943;

public class FabricModModelProvider extends FabricModelProvider {

    public FabricModModelProvider(FabricDataOutput output) {
        super(output);
    }

    @Override
    public void generateBlockStateModels(class_4910 blockStateModelGenerator) {}

    @Override
    public void generateItemModels(class_4915 itemModelGenerator) {
        // The same five items appear in the creative tab; a new item needs its own line here for a
        // model to be generated.
        itemModelGenerator.method_25733(FabricModItems.PET_NECKLACE, class_4943.field_22938);
        itemModelGenerator.method_25733(FabricModItems.SOUL_CRYSTAL, class_4943.field_22938);
        itemModelGenerator.method_25733(FabricModItems.LIFE_CRYSTAL, class_4943.field_22938);
        itemModelGenerator.method_25733(FabricModItems.KEEPERS_MAGNIFIER, class_4943.field_22938);
        itemModelGenerator.method_25733(FabricModItems.GOLDEN_BONE, class_4943.field_22938);
    }
}
