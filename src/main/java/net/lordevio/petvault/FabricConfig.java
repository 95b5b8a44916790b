/*
 * Holds the mod's settings in one static Data object that Gson fills from the JSON file in
 * Fabric's config directory. load() reads the file and then rewrites it through save(), so a first
 * run creates it and keys absent from an existing file get their default values. Accessors read
 * whatever data holds at call time, turning seconds and ticks into milliseconds where asked.
 * Setters change only the in-memory object. Until load() runs, every accessor returns the
 * field-initializer defaults.
 */
package net.lordevio.petvault;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.lordevio.petvault.logic.PetEventLogic;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON config backed by {@code config/pet_vault.json}.
 *
 * Loaded once at mod init. Any key absent from the file is written with its
 * default value so server admins can discover all available options.
 */
public final class FabricConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("PetVault");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "pet_vault.json";

    /**
     * Starts as a default instance; load() replaces it as a whole, while the setters change its
     * fields in place.
     */
    private static Data data = new Data();

    // ── Default values instance (field initializers ARE the defaults) ────────
    private static class Data {
        int maxPets               = 10;
        int maxSummonedPets       = -1;
        boolean enableLifeCrystal = true;
        boolean enableSoulCrystal = true;
        double healingRatePercent = 1.0;
        int healIntervalTicks     = PetEventLogic.DEFAULT_HEAL_INTERVAL_TICKS;
        int reviveTimerSeconds    = 300;
        boolean notifyPetDeath    = true;
        boolean notifyPetRespawn  = true;
        boolean allowUnequippedLocket = false;
        int summonCooldownTicks   = 40;
        int storeCooldownTicks    = 40;
        /**
         * Empty by default, but an explicit JSON null in the file leaves a list null, which is why
         * the list accessors below check for null.
         */
        List<String> excludedEntities      = new ArrayList<>();
        List<String> extraRideableEntities = new ArrayList<>();
        List<String> storableEntities = new ArrayList<>();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    /** Load config from disk. Creates the file with defaults if absent. */
    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE);

        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // Gson creates Data through its no-arg constructor, so keys missing from the JSON
                // keep the initializer defaults; an empty file yields null, and the check then
                // keeps the current data.
                Data loaded = GSON.fromJson(reader, Data.class);
                if (loaded != null) {
                    data = loaded;
                }
            } catch (IOException e) {
                // After a read failure the defaults stay for this run, and the file is left as it is.
                LOGGER.error("[PetVault] Failed to read config, using defaults", e);
                return;
            }
        }

        // Write the file (creates it on first run; adds missing keys with defaults)
        save();
    }

    /** Persist current config values to disk. */
    private static void save() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE);
        // Opening the writer truncates any existing file, then every field of data is written out
        // pretty-printed; a write failure is only logged and the in-memory values stay in use.
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            LOGGER.error("[PetVault] Failed to write config", e);
        }
    }

    // ── Accessors ───────────────────────────────────────────────────────────

    public static int      maxPets()              { return data.maxPets; }
    public static int      maxSummonedPets()       { return data.maxSummonedPets; }
    public static boolean  enableLifeCrystal()     { return data.enableLifeCrystal; }
    public static boolean  enableSoulCrystal()     { return data.enableSoulCrystal; }
    public static double   healingRatePercent()    { return data.healingRatePercent; }
    public static int      healIntervalTicks()     { return data.healIntervalTicks; }
    /** Returns the revive timer in milliseconds. */
    public static long     reviveMs()              { return data.reviveTimerSeconds * 1000L; }
    /**
     * Converts at 50 ms per game tick (20 ticks per second); the default 40 ticks gives 2000 ms.
     */
    public static long     summonCooldownMs()      { return data.summonCooldownTicks * 50L; }
    public static long     storeCooldownMs()       { return data.storeCooldownTicks  * 50L; }
    public static int      summonCooldownTicks()   { return data.summonCooldownTicks; }
    public static int      storeCooldownTicks()    { return data.storeCooldownTicks; }
    public static boolean  notifyPetDeath()        { return data.notifyPetDeath; }
    public static boolean  notifyPetRespawn()      { return data.notifyPetRespawn; }
    public static boolean  allowUnequippedLocket() { return data.allowUnequippedLocket; }

    public static List<String> excludedEntities() {
        // Returns a new list on each call, so callers cannot change the stored config through it;
        // a null list comes back as an empty one.
        return data.excludedEntities != null ? new ArrayList<>(data.excludedEntities) : new ArrayList<>();
    }

    public static List<String> storableEntities() {
        return data.storableEntities != null ? new ArrayList<>(data.storableEntities) : new ArrayList<>();
    }

    public static boolean isEntityExcluded(class_2960 id) {
        // Compares id.toString() to the list entries by exact string equality, so an entry matches
        // only when written in that same string form.
        return data.excludedEntities != null && data.excludedEntities.contains(id.toString());
    }

    public static boolean isEntityAutoRideable(class_2960 id) {
        return data.extraRideableEntities != null && data.extraRideableEntities.contains(id.toString());
    }

    public static boolean isEntityStorable(class_2960 id) {
        return data.storableEntities != null && data.storableEntities.contains(id.toString());
    }

    // ── In-memory setters (not written to disk) ─────────────────────────────

    public static void setEnableLifeCrystal(boolean v) { data.enableLifeCrystal = v; }
    public static void setEnableSoulCrystal(boolean v) { data.enableSoulCrystal = v; }
    public static void setMaxSummonedPets(int v)        { data.maxSummonedPets = v; }
    /**
     * Each list setter stores its own copy, so later changes to the caller's list do not reach the
     * config.
     */
    public static void setExcludedEntities(List<String> v)      { data.excludedEntities = new ArrayList<>(v); }
    public static void setExtraRideableEntities(List<String> v) { data.extraRideableEntities = new ArrayList<>(v); }
    public static void setStorableEntities(List<String> v)      { data.storableEntities = new ArrayList<>(v); }

    /**
     * Only the tick value is stored, so summonCooldownMs() and storeCooldownMs() follow any change
     * made here.
     */
    public static void setSummonCooldownTicks(int ticks) { data.summonCooldownTicks = ticks; }
    public static void setStoreCooldownTicks(int ticks)  { data.storeCooldownTicks  = ticks; }
    public static void setAllowUnequippedLocket(boolean v) { data.allowUnequippedLocket = v; }
}
