/*
 * Adds two providers to Forge's data generator through the mod-bus gather event. The model
 * provider runs only when client data is requested. The recipe provider runs only for server data
 * and also gets the registry lookup.
 */
package net.lordevio.petvault.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Entry point for Forge data generation.
 */
@Mod.EventBusSubscriber(modid = "pet_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ForgeDataGen {

    @SubscribeEvent
    public static void onGatherData(GatherDataEvent event) {
        DataGenerator      gen       = event.getGenerator();
        PackOutput         output    = gen.getPackOutput();
        // The lookup is a future. It is handed to the recipe provider unresolved, so the provider
        // waits on it itself.
        CompletableFuture<HolderLookup.Provider> lookup =
                event.getLookupProvider();

        gen.addProvider(event.includeClient(),
                new ForgeModelProvider(output));

        gen.addProvider(event.includeServer(),
                new ForgeRecipeProvider(output, lookup));
    }
}
