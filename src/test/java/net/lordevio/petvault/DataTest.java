/*
 * Checks the data output two ways. A server built from a config with the life crystal off lacks
 * only that crystal's recipe, while the auto-rideable tag is complete, and flipping the flags
 * changes which recipe is missing. Running data generation into a scratch folder must reproduce
 * the committed generated tree, file for file.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.lordevio.petvault.gametest.RecipeChecks;
import net.lordevio.petvault.gametest.TagChecks;
import net.minecraft.server.MinecraftServer;
import standin.DataGenMain;

import org.junit.jupiter.api.Test;

/** The generated data, and what the server loads of it. */
class DataTest {
    /**
     * Both tests share this one booted directory, which starts with the life crystal disabled.
     */
    private static final Path DIR = TestGame.boot("{ \"enableLifeCrystal\": false }");

    @Test
    void serverLoadsCrystalRecipesOnlyWhileEnabledAndTheRideableTag() {
        MinecraftServer server = TestGame.server(DIR);
        assertEquals(List.of("life_crystal"), RecipeChecks.missingRecipes(server));
        assertEquals(List.of(), TagChecks.missingAutoRideable());

        FabricConfig.setEnableLifeCrystal(true);
        FabricConfig.setEnableSoulCrystal(false);
        // A fresh server is built after the flags change, so its loaded recipes reflect the new
        // config.
        assertEquals(List.of("soul_crystal"), RecipeChecks.missingRecipes(TestGame.server(DIR)));
        // The soul crystal's JSON can still be read from the first server, and it carries a
        // fabric:load_conditions entry.
        assertTrue(RecipeChecks.readRecipeJson(server, "soul_crystal").orElseThrow().has("fabric:load_conditions"));
    }

    @Test
    void dataGenerationWritesExactlyTheCommittedFiles() throws Exception {
        Path out = DIR.resolve("generated");
        DataGenMain.main(new String[]{out.toString()});
        assertEquals(contents(Path.of(System.getProperty("basedir"), "src/main/generated")), contents(out));
    }

    /**
     * Maps each regular file's path, relative to root, to its full text, so assertEquals fails on
     * any added, missing or changed file.
     */
    private static Map<String, String> contents(Path root) throws Exception {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                files.put(root.relativize(file).toString(), Files.readString(file));
            }
        }
        return files;
    }
}
