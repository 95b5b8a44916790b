/*
 * Generates shaped crafting recipes for the necklace and the two crystals. Datagen calls the
 * Runner, which builds a ModRecipeProvider per run; buildRecipes then writes each recipe to the
 * output together with an advancement that unlocks it. The crystal recipes are saved with a
 * CrystalEnabledCondition attached, so the config switches can drop them when recipes load.
 */
package net.lordevio.petvault.datagen;

import java.util.concurrent.CompletableFuture;

import net.lordevio.petvault.condition.CrystalEnabledCondition;
import net.lordevio.petvault.item.ModItems;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ModRecipeProvider extends RecipeProvider {
    protected ModRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        super(registries, output);
    }

    @Override
    protected void buildRecipes() {
        // The shaped builders in this API need the item registry lookup to resolve their result
        // and ingredients.
        HolderLookup.RegistryLookup<Item> items = registries.lookupOrThrow(Registries.ITEM);

        // Gold nuggets in the corners, gold ingots on the edges and an ender pearl in the centre.
        ShapedRecipeBuilder.shaped(items, RecipeCategory.MISC, ModItems.PET_NECKLACE.get())
                .pattern("NIN")
                .pattern("IPI")
                .pattern("NIN")
                .define('N', Items.GOLD_NUGGET)
                .define('I', Items.GOLD_INGOT)
                .define('P', Items.ENDER_PEARL)
                .unlockedBy("has_ender_pearl", has(Items.ENDER_PEARL))
                .save(output);

        // Four emeralds around a totem with the corners left empty; the saved recipe carries the
        // soul condition.
        ShapedRecipeBuilder.shaped(items, RecipeCategory.MISC, ModItems.SOUL_CRYSTAL.get())
                .pattern(" E ")
                .pattern("ETE")
                .pattern(" E ")
                .define('E', Items.EMERALD)
                .define('T', Items.TOTEM_OF_UNDYING)
                .unlockedBy("has_totem", has(Items.TOTEM_OF_UNDYING))
                .save(output.withConditions(new CrystalEnabledCondition(CrystalEnabledCondition.SOUL)));

        ShapedRecipeBuilder.shaped(items, RecipeCategory.MISC, ModItems.LIFE_CRYSTAL.get())
                .pattern(" E ")
                .pattern("EGE")
                .pattern(" E ")
                .define('E', Items.EMERALD)
                .define('G', Items.GOLDEN_APPLE)
                .unlockedBy("has_golden_apple", has(Items.GOLDEN_APPLE))
                .save(output.withConditions(new CrystalEnabledCondition(CrystalEnabledCondition.LIFE)));
    }

    /**
     * Public so datagen setup can construct it, since the provider's own constructor is protected.
     */
    public static class Runner extends RecipeProvider.Runner {
        public Runner(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
            return new ModRecipeProvider(registries, output);
        }

        @Override
        public String getName() {
            return "Pet Vault Recipes";
        }
    }
}
