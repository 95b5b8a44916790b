/*
 * Adapts the NeoForge Config entries to the platform-neutral PlatformConfig interface. Each method
 * reads a Config value or calls a Config helper on every call, and nothing is cached here. Callers
 * on shared code therefore see whatever the loaded config currently holds.
 */
package net.lordevio.petvault.platform;

import net.lordevio.petvault.Config;
import net.minecraft.resources.Identifier;

public class NeoForgePlatformConfig implements PlatformConfig {

    /**
     * maxPets limits stored pets, while maxSummonedPets is a separate limit read from its own
     * entry.
     */
    @Override public int     maxPets()            { return Config.MAX_PETS.get(); }
    @Override public int     maxSummonedPets()    { return Config.MAX_SUMMONED_PETS.get(); }
    @Override public boolean enableLifeCrystal()  { return Config.ENABLE_LIFE_CRYSTAL.get(); }
    @Override public boolean enableSoulCrystal()  { return Config.ENABLE_SOUL_CRYSTAL.get(); }
    /**
     * The rate is a percentage, and healIntervalTicks gives the spacing between heals in game
     * ticks.
     */
    @Override public double  healingRatePercent() { return Config.HEALING_RATE_PERCENT.get(); }
    @Override public int     healIntervalTicks()  { return Config.HEAL_INTERVAL_TICKS.get(); }
    /**
     * These three durations come from Config helper methods that already return milliseconds, not
     * from raw config entries.
     */
    @Override public long    reviveMs()           { return Config.reviveMs(); }
    @Override public long    summonCooldownMs()   { return Config.summonCooldownMs(); }
    @Override public long    storeCooldownMs()    { return Config.storeCooldownMs(); }
    @Override public boolean notifyPetDeath()     { return Config.NOTIFY_PET_DEATH.get(); }
    @Override public boolean notifyPetRespawn()   { return Config.NOTIFY_PET_RESPAWN.get(); }
    /** Config has no such option: with Curios loaded, only a worn locket opens the menu. */
    @Override public boolean allowUnequippedLocket() { return false; }

    /**
     * The entity checks take the entity type's registry Identifier and leave all list matching to
     * Config.
     */
    @Override
    public boolean isEntityExcluded(Identifier entityTypeId) { return Config.isEntityExcluded(entityTypeId); }

    @Override
    public boolean isEntityAutoRideable(Identifier entityTypeId) { return Config.isEntityAutoRideable(entityTypeId); }

    @Override
    public boolean isEntityStorable(Identifier entityTypeId) { return Config.isEntityStorable(entityTypeId); }
}
