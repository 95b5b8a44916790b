// Stand-in for the Fabric loader's mod discovery and entrypoint launching; written for this project, not Fabric code.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Host-side loader: finds every {@code fabric.mod.json} on the class path, knows the mod ids and
 * their entrypoints, and creates/caches entrypoint instances.
 * <p>
 * Extra mod ids can be switched on with {@code -Dstandin.mods=trinkets,other} (read on every
 * {@link #isModLoaded} call, so it may also be set at run time).
 */
public final class ModLoader {

    /** System property naming extra mod ids (comma-separated) that count as loaded. */
    public static final String EXTRA_MODS_PROPERTY = "standin.mods";

    /** One fabric.mod.json. {@code entrypoints}: key → class names, in file order. */
    public record ModDescriptor(String id, String version, String name, URL source,
                                Map<String, List<String>> entrypoints, List<String> mixinConfigs) { }

    private static volatile List<ModDescriptor> mods;
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();
    private static boolean mainRan;
    private static boolean clientRan;

    private static final FabricLoader FABRIC_LOADER = new FabricLoader() {
        @Override public Path getConfigDir() { return configDir(); }
        @Override public Path getGameDir() { return gameDir(); }
        @Override public boolean isModLoaded(String id) { return ModLoader.isModLoaded(id); }
        @Override public <T> List<T> getEntrypoints(String key, Class<T> type) { return ModLoader.entrypoints(key, type); }
    };

    private ModLoader() { }

    public static FabricLoader fabricLoader() {
        return FABRIC_LOADER;
    }

    // ── Mods ─────────────────────────────────────────────────────────────────

    /** Every fabric.mod.json on the class path, read once, in class path order. */
    public static List<ModDescriptor> mods() {
        List<ModDescriptor> result = mods;
        if (result == null) {
            synchronized (ModLoader.class) {
                if (mods == null) mods = Collections.unmodifiableList(readMods());
                result = mods;
            }
        }
        return result;
    }

    /** Ids of the mods found on the class path plus those named in {@code -Dstandin.mods}. */
    public static Set<String> modIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (ModDescriptor mod : mods()) ids.add(mod.id());
        String extra = System.getProperty(EXTRA_MODS_PROPERTY, "");
        for (String id : extra.split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }

    public static boolean isModLoaded(String id) {
        return modIds().contains(id);
    }

    public static Path gameDir() {
        return Paths.get(System.getProperty("user.dir")).toAbsolutePath();
    }

    public static Path configDir() {
        Path dir = gameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + dir, e);
        }
        return dir;
    }

    // ── Entrypoints ──────────────────────────────────────────────────────────

    /** Class names declared under {@code key} by all mods, in class path order. */
    public static List<String> entrypointClassNames(String key) {
        List<String> names = new ArrayList<>();
        for (ModDescriptor mod : mods()) names.addAll(mod.entrypoints().getOrDefault(key, List.of()));
        return names;
    }

    /** Instances of every entrypoint under {@code key} (e.g. "fabric-datagen", "fabric-gametest"). */
    public static List<Object> entrypointInstances(String key) {
        List<Object> out = new ArrayList<>();
        for (String className : entrypointClassNames(key)) out.add(instance(className));
        return out;
    }

    /** Like {@link #entrypointInstances} but checked against {@code type}. */
    public static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String className : entrypointClassNames(key)) {
            Object o = instance(className);
            if (!type.isInstance(o)) {
                throw new IllegalStateException("Entrypoint '" + key + "' class " + className
                        + " is not a " + type.getName());
            }
            out.add(type.cast(o));
        }
        return out;
    }

    /** The single cached instance of an entrypoint class, made with its no-arg constructor. */
    public static Object instance(String className) {
        Object existing = INSTANCES.get(className);
        if (existing != null) return existing;
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(className, ModLoader::create);
        }
    }

    private static Object create(String className) {
        try {
            Class<?> c = Class.forName(className, true, ModLoader.class.getClassLoader());
            var ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** Calls every "main" entrypoint's onInitialize, mod by mod. Runs once per JVM; later calls do nothing. */
    public static synchronized void runMain() {
        if (mainRan) return;
        mainRan = true;
        runEntrypoints("main", "", ModInitializer.class, ModInitializer::onInitialize);
    }

    /** Calls every "client" entrypoint's onInitializeClient. Runs once per JVM; later calls do nothing. */
    public static synchronized void runClient() {
        if (clientRan) return;
        clientRan = true;
        runEntrypoints("client", "client of ", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    private static <T> void runEntrypoints(String key, String label, Class<T> type, java.util.function.Consumer<T> init) {
        for (ModDescriptor mod : mods()) {
            List<String> classes = mod.entrypoints().getOrDefault(key, List.of());
            if (classes.isEmpty()) continue;
            System.out.println("[Loader] Initialising " + label + mod.id());
            for (String className : classes) {
                Object o = instance(className);
                if (!type.isInstance(o)) {
                    throw new IllegalStateException(key + " entrypoint " + className + " is not a " + type.getSimpleName());
                }
                init.accept(type.cast(o));
            }
        }
    }

    // ── Reading fabric.mod.json ──────────────────────────────────────────────

    private static List<ModDescriptor> readMods() {
        List<ModDescriptor> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    out.add(parse(JsonParser.parseReader(r).getAsJsonObject(), url));
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Bad fabric.mod.json at " + url, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list fabric.mod.json files", e);
        }
        return out;
    }

    private static ModDescriptor parse(JsonObject json, URL source) {
        String id = string(json, "id", null);
        if (id == null) throw new IllegalStateException("no \"id\"");
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        JsonObject eps = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : eps.entrySet()) {
            List<String> names = new ArrayList<>();
            for (JsonElement v : e.getValue().getAsJsonArray()) names.add(className(v));
            entrypoints.put(e.getKey(), List.copyOf(names));
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement m : json.getAsJsonArray("mixins")) {
                if (m.isJsonPrimitive()) mixins.add(m.getAsString());
                else if (m.isJsonObject() && m.getAsJsonObject().has("config")) {
                    mixins.add(m.getAsJsonObject().get("config").getAsString());
                }
            }
        }
        return new ModDescriptor(id, string(json, "version", ""), string(json, "name", id), source,
                Collections.unmodifiableMap(entrypoints), List.copyOf(mixins));
    }

    private static String className(JsonElement value) {
        String name = value.isJsonObject() ? value.getAsJsonObject().get("value").getAsString() : value.getAsString();
        if (name.contains("::")) {
            throw new IllegalStateException("Method/field entrypoints are not supported by the stand-in: " + name);
        }
        return name;
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }
}
