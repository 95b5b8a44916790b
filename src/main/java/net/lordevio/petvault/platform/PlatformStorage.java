package net.lordevio.petvault.platform;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_1657;

/**
 * Platform-agnostic accessor for all PetVault data attached to a player entity.
 * On Fabric it is backed by {@code @Unique} fields injected via Mixin
 * ({@code PlayerDataMixin}) into {@link net.minecraft.class_1657} and saved to NBT.
 */
public interface PlatformStorage {

    // ── Pet list ───────────────────────────────────────────────────────────────

    List<PetEntry> getPets(class_1657 player);

    /**
     * On Fabric the list is stored as a copy, and a server player also gets the full list sent to
     * its client.
     */
    void setPets(class_1657 player, List<PetEntry> pets);

    // ── Unlock flags ───────────────────────────────────────────────────────────

    boolean isReviveUnlocked(class_1657 player);
    /**
     * Saved with the player but not synced to the client on Fabric.
     */
    void    setReviveUnlocked(class_1657 player, boolean value);

    boolean isHealingUnlocked(class_1657 player);
    void    setHealingUnlocked(class_1657 player, boolean value);

    // ── Logout time ────────────────────────────────────────────────────────────

    long getLogoutTime(class_1657 player);
    /**
     * Saved with the player. It reads 0 when no saved value was loaded.
     */
    void setLogoutTime(class_1657 player, long epochMs);

    // ── Cooldowns ──────────────────────────────────────────────────────────────

    Map<UUID, long[]> getPetCooldowns(class_1657 player);
    /**
     * Kept in memory only, never saved with the player. On Fabric a server player also gets the
     * full map sent to its client.
     */
    void              setPetCooldowns(class_1657 player, Map<UUID, long[]> cooldowns);
}
