package net.lordevio.petvault.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Gametest helpers that look up the mod's recipes under the "pet_vault" namespace on a running
 * server.
 */
public final class RecipeChecks {
    /**
     * Entries are bare names; isLoaded adds the namespace, and readRecipeJson also adds the
     * "recipes/" prefix and ".json" suffix.
     */
    public static final List<String> ALL_RECIPES = List.of("pet_necklace", "life_crystal", "soul_crystal");

    private RecipeChecks() {
    }

    /** True when the server's recipe manager has loaded the named recipe under our namespace. */
    public static boolean isLoaded(MinecraftServer server, String name) {
        return server.method_3772().method_8130(new class_2960("pet_vault", name)).isPresent();
    }

    /** Recipe names (see {@link #ALL_RECIPES}) that the server's recipe manager has not loaded. */
    public static List<String> missingRecipes(MinecraftServer server) {
        List<String> missing = new ArrayList<>();
        for (String name : ALL_RECIPES) {
            if (!isLoaded(server, name)) {
                missing.add(name);
            }
        }
        return missing;
    }

    /**
     * Reads the raw JSON of a recipe resource; empty when the resource does not exist.
     */
    public static Optional<JsonObject> readRecipeJson(MinecraftServer server, String name) {
        class_2960 path = new class_2960("pet_vault", "recipes/" + name + ".json");
        // A missing resource gives an empty Optional, but a read failure or JSON that is not an
        // object throws instead.
        return server.method_34864().method_14486(path).map(resource -> {
            // try-with-resources closes the reader even when parsing throws.
            try (BufferedReader reader = resource.method_43039()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    throw new IllegalStateException(path + " is not a JSON object");
                }
                return parsed.getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("could not read " + path, e);
            }
        });
    }
}
