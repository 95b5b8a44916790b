// Stand-in for Fabric API's data-generation FabricDataGenerator; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2405;
import net.minecraft.class_7225;
import net.minecraft.class_7403;

/** One mod's data generation: the packs its entrypoint creates and their providers. */
public final class FabricDataGenerator {
    private final FabricDataOutput output;
    private final CompletableFuture<class_7225.class_7874> registries;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path outputRoot, String modId, CompletableFuture<class_7225.class_7874> registries) {
        this.output = new FabricDataOutput(outputRoot, modId);
        this.registries = registries;
    }

    /** A pack writing into the mod's output root. */
    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Every provider of every pack, in the order they were added. */
    public List<class_2405> providers() {
        List<class_2405> all = new ArrayList<>();
        for (Pack pack : packs) all.addAll(pack.providers);
        return Collections.unmodifiableList(all);
    }

    /** Runs every provider, in order, through the writer. */
    public void run(class_7403 writer) throws IOException {
        for (class_2405 provider : providers()) provider.run(writer);
    }

    public final class Pack {
        private final List<class_2405> providers = new ArrayList<>();

        private Pack() {}

        public <T extends class_2405> T addProvider(Factory<T> factory) {
            T provider = factory.create(output);
            providers.add(provider);
            return provider;
        }

        public <T extends class_2405> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, registries);
            providers.add(provider);
            return provider;
        }

        @FunctionalInterface
        public interface Factory<T extends class_2405> {
            T create(FabricDataOutput output);
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends class_2405> {
            T create(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registries);
        }
    }
}
