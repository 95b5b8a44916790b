/*
 * Generates the mod's three shaped crafting recipes. The necklace recipe is always exported, while
 * each crystal recipe goes through withConditions with a condition made by crystalEnabled, so that
 * recipe loads only when FabricCrystalEnabledCondition's check passes. Condition ID and "crystal"
 * value come from FabricCrystalEnabledCondition, tying generated JSON to the runtime check.
 */
package net.lordevio.petvault.datagen;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import net.lordevio.petvault.condition.FabricCrystalEnabledCondition;
import net.lordevio.petvault.item.FabricModItems;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricRecipeProvider;
import net.fabricmc.fabric.api.resource.conditions.v1.ConditionJsonProvider;
import net.minecraft.class_1802;
import net.minecraft.class_2444;
import net.minecraft.class_2447;
import net.minecraft.class_2960;
import net.minecraft.class_7800;

public class FabricModRecipeProvider extends FabricRecipeProvider {

    public FabricModRecipeProvider(FabricDataOutput output) {
        super(output);
    }

    @Override
    public void method_10419(Consumer<class_2444> exporter) {
        //necklace
        class_2447.method_10437(class_7800.field_40642, FabricModItems.PET_NECKLACE)
                .method_10439("NIN")
                .method_10439("IPI")
                .method_10439("NIN")
                .method_10434('N', class_1802.field_8397)
                .method_10434('I', class_1802.field_8695)
                .method_10434('P', class_1802.field_8634)
                .method_10429("has_ender_pearl", method_10426(class_1802.field_8634))
                .method_10431(exporter);

        //soul crystal
        class_2447.method_10437(class_7800.field_40642, FabricModItems.SOUL_CRYSTAL)
                .method_10439(" E ")
                .method_10439("ETE")
                .method_10439(" E ")
                .method_10434('E', class_1802.field_8687)
                .method_10434('T', class_1802.field_8288)
                .method_10429("has_totem", method_10426(class_1802.field_8288))
                .method_10431(withConditions(exporter, crystalEnabled(FabricCrystalEnabledCondition.SOUL)));

        //life crystal
        class_2447.method_10437(class_7800.field_40642, FabricModItems.LIFE_CRYSTAL)
                .method_10439(" E ")
                .method_10439("EGE")
                .method_10439(" E ")
                .method_10434('E', class_1802.field_8687)
                .method_10434('G', class_1802.field_8463)
                .method_10429("has_golden_apple", method_10426(class_1802.field_8463))
                .method_10431(withConditions(exporter, crystalEnabled(FabricCrystalEnabledCondition.LIFE)));
    }

    /*
        * Helper method to create a crystal enabled condition, used for the above recipes.
     */
    private static ConditionJsonProvider crystalEnabled(String crystal) {
        // Each call returns a new provider that captures the crystal string, so the soul and life
        // recipes get separate conditions.
        return new ConditionJsonProvider() {
            @Override
            public class_2960 getConditionId() {
                // Must stay the same ID that FabricCrystalEnabledCondition.register uses, or the
                // written condition has no registered check.
                return FabricCrystalEnabledCondition.ID;
            }

            @Override

            public void writeParameters(JsonObject json) {
                // Writes the exact property name the registered condition reads back with
                // json.get("crystal").
                json.addProperty("crystal", crystal);
            }
        };
    }
}
