/*
 * A data generator that writes the mod's AUTO_RIDEABLE entity-type tag, listing eight vanilla
 * mounts: horse, donkey, mule, skeleton horse, zombie horse, camel, pig and strider.
 */
package net.lordevio.petvault.datagen;

import java.util.concurrent.CompletableFuture;

import net.lordevio.petvault.ModTags;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public class ModEntityTagProvider extends TagsProvider<EntityType<?>> {
    /**
     * The lookup future goes to TagsProvider, which resolves the registries before addTags runs.
     */
    public ModEntityTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup) {
        super(output, Registries.ENTITY_TYPE, lookup);
    }

    @Override
    protected void addTags(HolderLookup.Provider lookup) {
        tag(ModTags.AUTO_RIDEABLE)
                .add(EntityTypes.HORSE.builtInRegistryHolder().key())
                .add(EntityTypes.DONKEY.builtInRegistryHolder().key())
                .add(EntityTypes.MULE.builtInRegistryHolder().key())
                .add(EntityTypes.SKELETON_HORSE.builtInRegistryHolder().key())
                .add(EntityTypes.ZOMBIE_HORSE.builtInRegistryHolder().key())
                .add(EntityTypes.CAMEL.builtInRegistryHolder().key())
                .add(EntityTypes.PIG.builtInRegistryHolder().key())
                .add(EntityTypes.STRIDER.builtInRegistryHolder().key());
    }
}
