// Stand-in for Minecraft's language table (intermediary name class_2477); written for this project, not Mojang code.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The English language table: every {@code assets/<namespace>/lang/en_us.json} found on the class
 * path (directories and jars, through the system class loader), read once. When two files give
 * the same key, the one earlier on the class path wins.
 */
public class class_2477 {

    /**
     * Resolves a keybind text ({@link class_2561#method_43472}) to the bound key's display name.
     * Default: the translation of the keybind name. A client stand-in may replace it.
     */
    public static volatile Function<String, String> KEYBIND_NAMES =
            key -> method_10517().method_4679(key, key);

    private static volatile class_2477 instance;

    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = Collections.unmodifiableMap(translations);
    }

    /** The language table (loaded on first use). */
    public static class_2477 method_10517() {
        class_2477 result = instance;
        if (result == null) {
            synchronized (class_2477.class) {
                if (instance == null) instance = new class_2477(load());
                result = instance;
            }
        }
        return result;
    }

    /** The text for {@code key}, or {@code fallback} if there is none. */
    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** Host accessor: every key and text. */
    public Map<String, String> translations() {
        return translations;
    }

    // ── Loading ──────────────────────────────────────────────────────────────

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            Enumeration<URL> roots = ClassLoader.getSystemResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    loadDirectory(Paths.get(root.toURI()), out);
                } else if ("jar".equals(root.getProtocol())) {
                    loadJar(root, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read language files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return out;
    }

    private static void loadDirectory(Path assets, Map<String, String> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void loadJar(URL root, Map<String, String> out) throws IOException {
        URLConnection connection = root.openConnection();
        if (!(connection instanceof JarURLConnection jarConnection)) return;
        jarConnection.setUseCaches(false);
        try (JarFile jar = jarConnection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String[] parts = entry.getName().split("/");
                if (parts.length == 4 && parts[0].equals("assets") && parts[2].equals("lang")
                        && parts[3].equals("en_us.json")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            if (!root.isJsonObject()) return;
            JsonObject json = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
