/*
 * Declares every Pet Vault setting in one NeoForge config spec, grouped into storage, upgrades,
 * healing, cooldowns and revive sections plus a top-level version number. The static block fills
 * the public value handles in order, then builds SPEC, which the mod constructor registers as a
 * COMMON config. The helpers at the end read the live values, turning tick and second settings
 * into milliseconds and testing entity identifiers against the three ID lists by exact string
 * match.
 */
package net.lordevio.petvault;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for Pet Vault, registered as a COMMON config.
 */
public class Config {

    /**
     * Shared builder that the static block walks through; each push opens a section and each pop
     * closes it, so the defines between them land in that section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ── Storage ───────────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue MAX_PETS;

    /**
     * Range -1 to 16 with default -1, so any value other than -1 is a real cap of up to 16 pets.
     */
    public static final ModConfigSpec.IntValue MAX_SUMMONED_PETS;

    /**
     * Read by isEntityExcluded; every element must pass isValidEntityId.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_ENTITIES;

    /**
     * Read by isEntityAutoRideable; every element must pass isValidEntityId.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_RIDEABLE_ENTITIES;

    /**
     * Entities with no vanilla ownership concept (e.g. iron golems) that can
     * still be stored by the Keeper's Locket. Players compete first-come,
     * first-served — there is no owner to check. {@code excludedEntities}
     * still takes precedence.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STORABLE_ENTITIES;

    // ── Upgrades ──────────────────────────────────────────────────────────────

    public static final ModConfigSpec.BooleanValue ENABLE_LIFE_CRYSTAL;

    public static final ModConfigSpec.BooleanValue ENABLE_SOUL_CRYSTAL;

    // ── Healing ───────────────────────────────────────────────────────────────

    public static final ModConfigSpec.DoubleValue HEALING_RATE_PERCENT;

    /**
     * Range 1 to 1200 ticks, so the interval is never zero and never more than 60 seconds at 20
     * ticks per second.
     */
    public static final ModConfigSpec.IntValue HEAL_INTERVAL_TICKS;

    // ── Revive ────────────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue REVIVE_TIMER_SECONDS;

    /**
     * Defaults to true and sits in the revive section.
     */
    public static final ModConfigSpec.BooleanValue NOTIFY_PET_DEATH;

    public static final ModConfigSpec.BooleanValue NOTIFY_PET_RESPAWN;

    // ── Cooldowns ─────────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue SUMMON_COOLDOWN_TICKS;

    /**
     * Default 40 ticks, which storeCooldownMs turns into 2000 ms.
     */
    public static final ModConfigSpec.IntValue STORE_COOLDOWN_TICKS;

    // ── Internal ──────────────────────────────────────────────────────────────

    public static final ModConfigSpec.IntValue CONFIG_VERSION;

    /**
     * Package-private so the mod constructor in the same package can register it; it is null until
     * the static block has run.
     */
    static final ModConfigSpec SPEC;

    static {
        // The section names written here become the table names in the config file, so renaming
        // one moves its keys to a new place.
        BUILDER.push("storage");
        MAX_PETS = BUILDER
                .comment("Maximum number of pets a player can store (1–16).")
                .defineInRange("maxPets", 10, 1, 16);
        // The lower bound of -1 makes -1 the only allowed negative value.
        MAX_SUMMONED_PETS = BUILDER
                .comment("Maximum number of pets a player can have summoned at once. -1 = unlimited.")
                .defineInRange("maxSummonedPets", -1, -1, 16);
        // Starts out empty; an element that fails the validator is rejected rather than stored.
        EXCLUDED_ENTITIES = BUILDER
                .comment(
                        "Entity types that cannot be stored by the Keeper's Locket.",
                        "Use namespaced IDs, e.g. \"minecraft:wolf\" or \"alexsmobs:grizzly_bear\".",
                        "The pet_vault:excluded data-pack tag also excludes entities (mod-author extension point).")
                .defineListAllowEmpty("excludedEntities", List.of(), Config::isValidEntityId);
        EXTRA_RIDEABLE_ENTITIES = BUILDER
                .comment(
                        "Entity types that can be auto-ridden via shift-left-click summon-and-mount.",
                        "Use namespaced IDs, e.g. \"minecraft:pig\" or \"alexsmobs:grizzly_bear\".",
                        "The pet_vault:auto_rideable data-pack tag also allows auto-riding (mod-author extension point).")
                .defineListAllowEmpty("extraRideableEntities", List.of(), Config::isValidEntityId);
        STORABLE_ENTITIES = BUILDER
                .comment(
                        "Entity types with no vanilla ownership concept (e.g. iron golems) that can still be",
                        "stored by the Keeper's Locket, first-come, first-served — there is no owner to check.",
                        "Use namespaced IDs, e.g. \"minecraft:iron_golem\" or \"minecraft:happy_ghast\".",
                        "The pet_vault:storable data-pack tag also opts types in (mod-author extension point).",
                        "excludedEntities and the pet_vault:excluded tag still take precedence over this list.")
                .defineListAllowEmpty("storableEntities", List.of(), Config::isValidEntityId);
        BUILDER.pop();

        BUILDER.push("upgrades");
        ENABLE_LIFE_CRYSTAL = BUILDER
                .comment("If false, the Life Crystal is non-functional and its crafting recipe is removed.")
                .define("enableLifeCrystal", true);
        ENABLE_SOUL_CRYSTAL = BUILDER
                .comment("If false, the Soul Crystal is non-functional and its crafting recipe is removed.")
                .define("enableSoulCrystal", true);
        BUILDER.pop();

        BUILDER.push("healing");
        // A double from 0.01 to 100.0, so a heal tick can never restore 0% or more than all of max
        // health.
        HEALING_RATE_PERCENT = BUILDER
                .comment("Percentage of max health healed per heal tick (minimum 1 HP always applies).")
                .defineInRange("healingRatePercent", 1.0, 0.01, 100.0);
        HEAL_INTERVAL_TICKS = BUILDER
                .comment("Ticks between each passive-healing tick. Default 60 = every 3 seconds at 20 TPS.")
                .defineInRange("healIntervalTicks", 60, 1, 1200);
        BUILDER.pop();

        BUILDER.push("cooldowns");
        // Summon and store cooldowns share the same 0 to 1200 tick range and the same 40-tick
        // default.
        SUMMON_COOLDOWN_TICKS = BUILDER
                .comment("Ticks after storing a pet before it can be summoned again. 0 = disabled. 20 ticks = 1 second.")
                .defineInRange("summonCooldownTicks", 40, 0, 1200);
        STORE_COOLDOWN_TICKS = BUILDER
                .comment("Ticks after summoning a pet before it can be stored again. 0 = disabled. 20 ticks = 1 second.")
                .defineInRange("storeCooldownTicks", 40, 0, 1200);
        BUILDER.pop();

        BUILDER.push("revive");
        // Default 5 * 60 = 300 seconds; the upper bound 24 * 60 * 60 = 86400 seconds caps the wait
        // at one day.
        REVIVE_TIMER_SECONDS = BUILDER
                .comment("Seconds a dead pet must wait before it can be summoned again. Default 300 = 5 minutes.")
                .defineInRange("reviveTimerSeconds", 5 * 60, 0, 24 * 60 * 60);
        NOTIFY_PET_DEATH = BUILDER
                .comment("If true, sends a chat message when a stored pet dies (only for mob types that don't already send a vanilla death notification).")
                .define("notifyPetDeath", true);
        NOTIFY_PET_RESPAWN = BUILDER
                .comment("If true, sends a chat message when a dead pet's revive timer expires and it becomes summonable again.")
                .define("notifyPetRespawn", true);
        BUILDER.pop();

        // Defined after the last pop, so this key sits at the top level of the file and outside
        // every section.
        CONFIG_VERSION = BUILDER
                .comment(
                        "Internal schema version used for future config migrations.",
                        "Only update this if you know what you are doing.")
                .defineInRange("configVersion", 1, 1, Integer.MAX_VALUE);

        // Must run after every define; a value defined after build would not be part of SPEC.
        SPEC = BUILDER.build();
    }

    // ── Convenience helpers ───────────────────────────────────────────────────

    public static long reviveMs() {
        // Uses long arithmetic; the default of 300 seconds gives 300000 ms and the maximum of
        // 86400 gives 86400000 ms.
        return REVIVE_TIMER_SECONDS.get() * 1000L;
    }

    public static long summonCooldownMs() {
        // Treats one tick as 50 ms, which is 20 ticks per second; the default of 40 ticks gives
        // 2000 ms and 0 gives 0, which turns the cooldown off.
        return SUMMON_COOLDOWN_TICKS.get() * 50L;
    }

    public static long storeCooldownMs() {
        // Same 50 ms per tick conversion as summonCooldownMs.
        return STORE_COOLDOWN_TICKS.get() * 50L;
    }

    public static boolean isEntityExcluded(Identifier entityTypeId) {
        // Exact string equality against the identifier's namespace:path text, so an entry only
        // matches when it is written in that same full form.
        return EXCLUDED_ENTITIES.get().contains(entityTypeId.toString());
    }

    public static boolean isEntityAutoRideable(Identifier id) {
        // Checks only the config list, using the same exact-string rule as isEntityExcluded.
        return EXTRA_RIDEABLE_ENTITIES.get().contains(id.toString());
    }

    public static boolean isEntityStorable(Identifier id) {
        // Checks only the config list; giving excluded entries precedence is left to the caller.
        return STORABLE_ENTITIES.get().contains(id.toString());
    }

    private static boolean isValidEntityId(Object obj) {
        if (obj instanceof String s) {
            // Any exception from parsing counts as invalid, and a non-String element also fails,
            // so only strings that parse as identifiers are accepted.
            try { Identifier.parse(s); return true; } catch (Exception e) { return false; }
        }
        return false;
    }

}
