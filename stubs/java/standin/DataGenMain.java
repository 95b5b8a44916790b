// Stand-in for Fabric's data-generation launch (the "fabric-datagen" run); written for this project, not Fabric code.
package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_2405;
import net.minecraft.class_7225;
import net.minecraft.class_7403;

/**
 * Runs every mod's "fabric-datagen" entrypoints and writes their files under the directory given
 * as the first argument. Files already holding the same bytes are left as they are; nothing is
 * deleted.
 */
public final class DataGenMain {
    private DataGenMain() {}

    /**
     * The output directory comes from the first argument, whereas Fabric's datagen run reads it
     * from the fabric-api.datagen.output-dir system property.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args[0].isBlank()) {
            System.err.println("Usage: DataGenMain <output directory>");
            System.exit(2);
        }
        Path outputRoot = Paths.get(args[0]).toAbsolutePath().normalize();

        // The mods' items and other registrations must exist before providers name them.
        ModLoader.runMain();

        // Providers get only the registries that class_7225.class_7874.builtIn matches, not the
        // full registry set a Fabric datagen run hands them; a lookup of any other key comes back
        // empty.
        CompletableFuture<class_7225.class_7874> registries =
                CompletableFuture.completedFuture(class_7225.class_7874.builtIn());
        class_7403 writer = new class_7403();
        int providers = 0;
        for (ModLoader.ModDescriptor mod : ModLoader.mods()) {
            List<String> classes = mod.entrypoints().getOrDefault("fabric-datagen", List.of());
            for (String className : classes) {
                Object instance = ModLoader.instance(className);
                if (!(instance instanceof DataGeneratorEntrypoint entrypoint)) {
                    throw new IllegalStateException("fabric-datagen entrypoint " + className + " is not a DataGeneratorEntrypoint");
                }
                System.out.println("[DataGen] Running " + className + " for " + mod.id());
                FabricDataGenerator generator = new FabricDataGenerator(outputRoot, mod.id(), registries);
                entrypoint.onInitializeDataGenerator(generator);
                for (class_2405 provider : generator.providers()) {
                    int before = writer.writtenFiles().size();
                    provider.run(writer);
                    providers++;
                    List<class_7403.WrittenFile> files = writer.writtenFiles();
                    System.out.println("[DataGen] " + provider.getName() + ": " + (files.size() - before) + " file(s)");
                    for (class_7403.WrittenFile file : files.subList(before, files.size())) {
                        System.out.println("[DataGen]   " + (file.changed() ? "wrote     " : "unchanged ")
                                + outputRoot.relativize(file.path()).toString().replace('\\', '/'));
                    }
                }
            }
        }
        long changed = writer.writtenFiles().stream().filter(class_7403.WrittenFile::changed).count();
        System.out.println("[DataGen] Done: " + providers + " provider(s), " + writer.writtenFiles().size()
                + " file(s) (" + changed + " written, " + (writer.writtenFiles().size() - changed)
                + " unchanged) in " + outputRoot);
    }
}
