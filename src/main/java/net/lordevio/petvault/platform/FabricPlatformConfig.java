/*
 * Answers every PlatformConfig query by forwarding to the matching static method on FabricConfig.
 * It keeps no state of its own, so each value is whatever FabricConfig returns at call time.
 */
package net.lordevio.petvault.platform;

import net.minecraft.class_2960;

/**
 * Fabric implementation of {@link PlatformConfig}.
 * All calls delegate to the static {@link net.lordevio.petvault.FabricConfig} holder.
 */
public class FabricPlatformConfig implements PlatformConfig {

    @Override public int     maxPets()              { return net.lordevio.petvault.FabricConfig.maxPets(); }

    @Override
    public int maxSummonedPets() { return net.lordevio.petvault.FabricConfig.maxSummonedPets(); }
    public boolean enableLifeCrystal()         { return net.lordevio.petvault.FabricConfig.enableLifeCrystal(); }
    public boolean enableSoulCrystal()         { return net.lordevio.petvault.FabricConfig.enableSoulCrystal(); }
    public double  healingRatePercent()        { return net.lordevio.petvault.FabricConfig.healingRatePercent(); }
    public int     healIntervalTicks()         { return net.lordevio.petvault.FabricConfig.healIntervalTicks(); }
    public long    reviveMs()                  { return net.lordevio.petvault.FabricConfig.reviveMs(); }
    public long    summonCooldownMs()          { return net.lordevio.petvault.FabricConfig.summonCooldownMs(); }
    public long    storeCooldownMs()           { return net.lordevio.petvault.FabricConfig.storeCooldownMs(); }
    public boolean notifyPetDeath()            { return net.lordevio.petvault.FabricConfig.notifyPetDeath(); }
    public boolean notifyPetRespawn()          { return net.lordevio.petvault.FabricConfig.notifyPetRespawn(); }
    public boolean allowUnequippedLocket()     { return net.lordevio.petvault.FabricConfig.allowUnequippedLocket(); }

    /**
     * Each filter passes the entity type id straight through. FabricConfig alone decides
     * exclusion, auto-riding and storability, and the three answers are queried independently of
     * one another.
     */
    public boolean isEntityExcluded(class_2960 id)    { return net.lordevio.petvault.FabricConfig.isEntityExcluded(id); }
    public boolean isEntityAutoRideable(class_2960 id){ return net.lordevio.petvault.FabricConfig.isEntityAutoRideable(id); }
    public boolean isEntityStorable(class_2960 id)    { return net.lordevio.petvault.FabricConfig.isEntityStorable(id); }
}
