package net.lordevio.petvault.platform;

import net.minecraft.class_2960;

/**
 * Platform-agnostic config accessor.
 *
 * All tunable values should be referenced through this interface so the rest of
 * the mod never imports the platform config classes directly.
 */
public interface PlatformConfig {

    // ── Pet management ─────────────────────────────────────────────────────────
    int     maxPets();
    /**
     * Fabric reads each of these from FabricConfig on every call.
     */
    int     maxSummonedPets();

    // ── Item requirements ──────────────────────────────────────────────────────
    boolean enableLifeCrystal();
    /**
     * Each crystal has its own switch. Neither depends on the other.
     */
    boolean enableSoulCrystal();

    // ── Healing ────────────────────────────────────────────────────────────────
    double  healingRatePercent();
    /**
     * Healing is configured as a percentage and a tick interval.
     */
    int     healIntervalTicks();

    // ── Revive ─────────────────────────────────────────────────────────────────
    long    reviveMs();

    // ── Cooldowns ──────────────────────────────────────────────────────────────
    long    summonCooldownMs();
    /**
     * Summon and store cooldowns are set independently.
     */
    long    storeCooldownMs();

    // ── Notifications ──────────────────────────────────────────────────────────
    boolean notifyPetDeath();
    /**
     * Death and respawn notices are switched independently.
     */
    boolean notifyPetRespawn();

    // ── Gameplay ───────────────────────────────────────────────────────────────
    boolean allowUnequippedLocket();

    // ── Entity filters ─────────────────────────────────────────────────────────
    /** {@code true} = entity type is excluded. */
    boolean isEntityExcluded(class_2960 entityTypeId);

    /** {@code true} = entity type may be ridden automatically. */
    boolean isEntityAutoRideable(class_2960 entityTypeId);

    /** {@code true} = entity type can be stored in the vault. */
    boolean isEntityStorable(class_2960 entityTypeId);
}
