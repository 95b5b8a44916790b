/*
 * Declares paired getters and setters for per-player pet state: the stored pet list, two unlock
 * flags, a logout time and a cooldown map from UUID to long arrays.
 */
package net.lordevio.petvault.attachment;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accessor for the pet data stored on a player.
 */
public interface FabricPlayerDataAccessor {
    List<PetEntry> petvault$getPets();
    void petvault$setPets(List<PetEntry> pets);

    boolean petvault$isReviveUnlocked();
    void petvault$setReviveUnlocked(boolean v);

    boolean petvault$isHealingUnlocked();
    void petvault$setHealingUnlocked(boolean v);

    long petvault$getLogoutTime();
    void petvault$setLogoutTime(long v);

    Map<UUID, long[]> petvault$getCooldowns();
    void petvault$setCooldowns(Map<UUID, long[]> v);
}
