/*
 * Builds the mod's one creative tab with FabricItemGroup.builder() and registers it through
 * class_2378.method_10230 under "pet_vault"/"pet_vault". It passes a text made from
 * "itemGroup.pet_vault.main", a supplier that makes a new PET_NECKLACE stack on each call, and a
 * callback that adds five FabricModItems entries.
 */
package net.lordevio.petvault.creativetab;

import net.lordevio.petvault.item.FabricModItems;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class FabricCreativeTabs {

    public static void register() {
        class_1761 tab = FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.pet_vault.main"))
                .method_47320(() -> new class_1799(FabricModItems.PET_NECKLACE))
                .method_47317((params, output) -> {
                    // Both lambdas read FabricModItems fields only when they run, not when the
                    // builder chain runs, so those items must be set by then.
                    output.method_45421(FabricModItems.PET_NECKLACE);
                    output.method_45421(FabricModItems.SOUL_CRYSTAL);
                    output.method_45421(FabricModItems.LIFE_CRYSTAL);
                    output.method_45421(FabricModItems.KEEPERS_MAGNIFIER);
                    output.method_45421(FabricModItems.GOLDEN_BONE);
                })
                .method_47324();

        class_2378.method_10230(class_7923.field_44687, new class_2960("pet_vault", "pet_vault"), tab);
    }
}
