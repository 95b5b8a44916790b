/*
 * Answers the shared PlatformConfig queries by reading ForgeConfig at every call, and nothing is
 * stored in this class. Numeric values and flags come from ForgeConfig's value holders. The revive
 * and cooldown durations come from ForgeConfig helper methods that return milliseconds. The three
 * entity checks pass the ResourceLocation straight through.
 */
package net.lordevio.petvault.platform;

import net.lordevio.petvault.ForgeConfig;
import net.minecraft.resources.ResourceLocation;

/**
 * Forge implementation of PlatformConfig, delegating to the static ForgeConfig
 * class.
 */
public class ForgePlatformConfig implements PlatformConfig {

    @Override
    public int maxPets() {
        return ForgeConfig.MAX_PETS.get();
    }

    @Override
    public int maxSummonedPets() {
        return ForgeConfig.MAX_SUMMONED_PETS.get();
    }

    @Override
    public boolean enableLifeCrystal() {
        return ForgeConfig.ENABLE_LIFE_CRYSTAL.get();
    }

    @Override
    public boolean enableSoulCrystal() {
        return ForgeConfig.ENABLE_SOUL_CRYSTAL.get();
    }

    @Override
    public double healingRatePercent() {
        // The percentage is returned as a double exactly as ForgeConfig holds it, with no scaling
        // here.
        return ForgeConfig.HEALING_RATE_PERCENT.get();
    }

    @Override
    public int healIntervalTicks() {
        return ForgeConfig.HEAL_INTERVAL_TICKS.get();
    }

    @Override
    public long reviveMs() {
        // Callers receive milliseconds; any conversion from the configured unit happens inside
        // ForgeConfig.
        return ForgeConfig.reviveMs();
    }

    @Override
    public long summonCooldownMs() {
        return ForgeConfig.summonCooldownMs();
    }

    @Override
    public long storeCooldownMs() {
        return ForgeConfig.storeCooldownMs();
    }

    @Override
    public boolean notifyPetDeath() {
        return ForgeConfig.NOTIFY_PET_DEATH.get();
    }

    @Override
    public boolean notifyPetRespawn() {
        return ForgeConfig.NOTIFY_PET_RESPAWN.get();
    }

    /** ForgeConfig has no such option; false is the default that FabricConfig uses. */
    @Override
    public boolean allowUnequippedLocket() {
        return false;
    }

    @Override
    public boolean isEntityExcluded(ResourceLocation entityTypeId) {
        // Takes a full entity type id (namespace plus path) and leaves the matching rules to
        // ForgeConfig; the two checks below work the same way.
        return ForgeConfig.isEntityExcluded(entityTypeId);
    }

    @Override
    public boolean isEntityAutoRideable(ResourceLocation entityTypeId) {
        return ForgeConfig.isEntityAutoRideable(entityTypeId);
    }

    @Override
    public boolean isEntityStorable(ResourceLocation entityTypeId) {
        return ForgeConfig.isEntityStorable(entityTypeId);
    }
}
