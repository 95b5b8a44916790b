/*
 * Data generation provider that writes one entity-type tag, ModTags.AUTO_RIDEABLE, filled with a
 * fixed list of class_1299 entries. It only produces data files, so a change to the list takes
 * effect only after data generation is run again.
 */
package net.lordevio.petvault.datagen;

import java.util.concurrent.CompletableFuture;

import net.lordevio.petvault.ModTags;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.minecraft.class_1299;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public class FabricModEntityTagProvider extends FabricTagProvider<class_1299<?>> {

    public FabricModEntityTagProvider(FabricDataOutput output,
                                      CompletableFuture<class_7225.class_7874> registriesFuture) {
        // The class_7924.field_41266 key tells the base provider which registry these tag entries
        // belong to, matching the class_1299 type parameter.
        super(output, class_7924.field_41266, registriesFuture);
    }

    @Override
    protected void method_10514(class_7225.class_7874 wrapperLookup) {
        // Ten entries are added to this one tag; the wrapperLookup argument is not consulted.
        this.getOrCreateTagBuilder(ModTags.AUTO_RIDEABLE)
                .add(class_1299.field_6139)
                .add(class_1299.field_6067)
                .add(class_1299.field_6057)
                .add(class_1299.field_6075)
                .add(class_1299.field_6048)
                .add(class_1299.field_40116)
                .add(class_1299.field_6074)
                .add(class_1299.field_17714)
                .add(class_1299.field_6093)
                .add(class_1299.field_23214);
    }
}
