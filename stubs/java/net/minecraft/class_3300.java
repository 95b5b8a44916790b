// Stand-in for Minecraft's ResourceManager (net.minecraft.class_3300): serves data/** from the class
// path and loads entity type tags and recipes (honouring fabric:load_conditions) from it; written for
// this project, not Minecraft code.
package net.minecraft;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;

public class class_3300 {
    /** The resource data/<namespace>/<path>, if some pack on the class path has it. */
    public Optional<class_3298> method_14486(class_2960 id) {
        // This looks only at the system class loader, while the game's resource manager reads from
        // its loaded data packs.
        URL url = ClassLoader.getSystemClassLoader().getResource("data/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }

    /** Every resource under data/<namespace>/<folder>/ ending in .json, by id (namespace, path under folder). */
    public Map<class_2960, JsonObject> findJson(String folder) {
        Map<class_2960, JsonObject> found = new LinkedHashMap<>();
        for (String name : listData()) {
            String[] parts = name.split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(folder + "/") || !name.endsWith(".json")) continue;
            String path = parts[2].substring(folder.length() + 1, parts[2].length() - ".json".length());
            class_2960 id = new class_2960(parts[1], path);
            try (Reader reader = method_14486(new class_2960(parts[1], parts[2])).orElseThrow().method_43039()) {
                JsonElement json = JsonParser.parseReader(reader);
                if (json.isJsonObject()) found.put(id, json.getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** Loads entity type tags into the registry and the recipes whose conditions pass. */
    public void loadData(class_1863 recipes) {
        Map<class_6862<class_1299<?>>, List<class_2960>> tags = new LinkedHashMap<>();
        findJson("tags/entity_type").forEach((id, json) -> {
            List<class_2960> members = tags.computeIfAbsent(class_6862.method_40092(class_7924.field_41266, id), t -> new ArrayList<>());
            // Each value is taken as a plain entity id, and the "replace" flag is ignored. Tag
            // references and object entries, which the game's tag loader resolves, get no special
            // handling here.
            json.getAsJsonArray("values").forEach(v -> members.add(new class_2960(v.getAsString())));
        });
        class_7923.field_41177.bindTags(tags);

        Map<class_2960, JsonObject> loaded = new LinkedHashMap<>();
        findJson("recipes").forEach((id, json) -> {
            if (ResourceConditions.objectMatchesConditions(json)) loaded.put(id, json);
        });
        recipes.apply(loaded);
    }

    /** Paths of every file under data/ on the class path ("data/<namespace>/..."). */
    private static Set<String> listData() {
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile)
                                .forEach(f -> names.add("data/" + dir.relativize(f).toString().replace('\\', '/')));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        if (!entry.isDirectory() && entry.getName().startsWith("data/")) names.add(entry.getName());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
