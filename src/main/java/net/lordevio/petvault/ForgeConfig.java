/*
 * Declares the mod's common config spec, grouped into storage, upgrades, healing, cooldowns and
 * revive sections plus a top-level version value, and exposes each value as a static field. Small
 * helpers on top convert the tick and second settings to milliseconds and match entity ids against
 * the three id lists. Everything is built once in the static initializer, and the values are meant
 * to be read only after Forge has loaded the config registered with SPEC.
 */
package net.lordevio.petvault;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public class ForgeConfig {

    /**
     * Declared before the static block so it is initialised first; each push is matched by a pop,
     * so every value lands inside its own section.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.IntValue MAX_PETS;
    public static final ForgeConfigSpec.IntValue MAX_SUMMONED_PETS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_ENTITIES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_RIDEABLE_ENTITIES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> STORABLE_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LIFE_CRYSTAL;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SOUL_CRYSTAL;
    public static final ForgeConfigSpec.DoubleValue HEALING_RATE_PERCENT;
    public static final ForgeConfigSpec.IntValue HEAL_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue REVIVE_TIMER_SECONDS;
    public static final ForgeConfigSpec.BooleanValue NOTIFY_PET_DEATH;
    public static final ForgeConfigSpec.BooleanValue NOTIFY_PET_RESPAWN;
    public static final ForgeConfigSpec.IntValue SUMMON_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue STORE_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue CONFIG_VERSION;
    public static final ForgeConfigSpec SPEC;

    static {
        // ── Pet Storage ──────────────────────────────────────────────────────
        BUILDER.push("storage");
        MAX_PETS = BUILDER.defineInRange("maxPets", 10, 1, 16);
        // Unlike the other counts, the range starts at -1 and -1 is also the default; callers
        // decide what -1 means.
        MAX_SUMMONED_PETS = BUILDER.defineInRange("maxSummonedPets", -1, -1, 16);
        // Empty lists are allowed, and every entry must pass isValidEntityId; entries that fail
        // are rejected by Forge's list validation.
        EXCLUDED_ENTITIES = BUILDER.defineListAllowEmpty("excludedEntities", List.of(), ForgeConfig::isValidEntityId);
        EXTRA_RIDEABLE_ENTITIES = BUILDER.defineListAllowEmpty("extraRideableEntities", List.of(), ForgeConfig::isValidEntityId);
        STORABLE_ENTITIES = BUILDER.defineListAllowEmpty("storableEntities", List.of(), ForgeConfig::isValidEntityId);
        BUILDER.pop();

        // ── Upgrade Crystals ─────────────────────────────────────────────────
        BUILDER.push("upgrades");
        ENABLE_LIFE_CRYSTAL = BUILDER.define("enableLifeCrystal", true);
        ENABLE_SOUL_CRYSTAL = BUILDER.define("enableSoulCrystal", true);
        BUILDER.pop();

        // ── Healing ──────────────────────────────────────────────────────────
        BUILDER.push("healing");
        // Double-valued, so fractional percentages such as 0.5 are accepted, anywhere from 0.01 to
        // 100.
        HEALING_RATE_PERCENT = BUILDER.defineInRange("healingRatePercent", 1.0, 0.01, 100.0);
        HEAL_INTERVAL_TICKS = BUILDER.defineInRange("healIntervalTicks", 60, 1, 1200);
        BUILDER.pop();

        // ── Cooldowns ─────────────────────────────────────────────────────────
        BUILDER.push("cooldowns");
        SUMMON_COOLDOWN_TICKS = BUILDER.defineInRange("summonCooldownTicks", 40, 0, 1200);
        STORE_COOLDOWN_TICKS = BUILDER.defineInRange("storeCooldownTicks", 40, 0, 1200);
        BUILDER.pop();

        // ── Pet Revive ───────────────────────────────────────────────────────
        BUILDER.push("revive");
        REVIVE_TIMER_SECONDS = BUILDER.defineInRange("reviveTimerSeconds", 300, 0, 86400);
        NOTIFY_PET_DEATH = BUILDER.define("notifyPetDeath", true);
        NOTIFY_PET_RESPAWN = BUILDER.define("notifyPetRespawn", true);
        BUILDER.pop();

        // ── Version ──────────────────────────────────────────────────────────
        CONFIG_VERSION = BUILDER.defineInRange("configVersion", 1, 1, Integer.MAX_VALUE);

        // Must run after every define call, because the spec only contains values defined before
        // it is built.
        SPEC = BUILDER.build();
    }

    // ── Helper methods ────────────────────────────────────────────────────────

    public static long reviveMs() {
        // Widened to long before multiplying; the default 300 seconds gives 300,000 ms, and the
        // maximum 86,400 gives 86,400,000.
        return (long) REVIVE_TIMER_SECONDS.get() * 1000L;
    }

    public static long summonCooldownMs() {
        // Uses 50 ms per game tick (20 ticks per second), so the default 40 ticks gives 2,000 ms.
        return (long) SUMMON_COOLDOWN_TICKS.get() * 50L;
    }

    public static long storeCooldownMs() {
        return (long) STORE_COOLDOWN_TICKS.get() * 50L;
    }

    public static boolean isEntityExcluded(ResourceLocation id) {
        // Matches on exact string equality with the namespaced form, so a list entry must read
        // "minecraft:zombie"; a bare "zombie" never matches.
        return EXCLUDED_ENTITIES.get().contains(id.toString());
    }

    public static boolean isEntityAutoRideable(ResourceLocation id) {
        return EXTRA_RIDEABLE_ENTITIES.get().contains(id.toString());
    }

    public static boolean isEntityStorable(ResourceLocation id) {
        return STORABLE_ENTITIES.get().contains(id.toString());
    }

    /**
     * Serves as the element validator for the three lists: a non-String entry, or a string that
     * ResourceLocation.parse throws on, is reported invalid.
     */
    private static boolean isValidEntityId(Object o) {
        if (o instanceof String s) {
            try {
                ResourceLocation.parse(s);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
