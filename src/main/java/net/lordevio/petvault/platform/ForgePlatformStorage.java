/*
 * Keeps each player's pet vault state in the Forge capability attached to that player, and mirrors
 * pet list and cooldown changes to the player's client. Every method fetches the capability
 * through data, which throws if it is absent, so callers need a player that carries it. Getters
 * return new copies and setters store copies, so to change state a caller reads, modifies, and
 * then calls the matching setter.
 */
package net.lordevio.petvault.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.PetVaultForge;
import net.lordevio.petvault.attachment.ForgeAttachments;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Forge implementation of PlatformStorage using the Capability system.
 */
public class ForgePlatformStorage implements PlatformStorage {

    private static ForgeAttachments.Data data(Player player) {
        return player.getCapability(ForgeAttachments.PET_VAULT_CAP)
                .orElseThrow(() -> new IllegalStateException("PetVault capability missing on " + player));
    }

    private static void syncToClient(Player player, PetVaultPayload payload) {
        // Sends only for a ServerPlayer whose f_8906_ is non-null; in any other case the state
        // still changes but no packet goes out.
        if (player instanceof ServerPlayer sp && sp.f_8906_ != null) {
            PetVaultForge.sendToPlayer(sp, payload);
        }
    }

    @Override
    public List<PetEntry> getPets(Player player) {
        return new ArrayList<>(data(player).pets);
    }

    @Override
    public void setPets(Player player, List<PetEntry> pets) {
        data(player).pets = new ArrayList<>(pets);
        // The payload carries the caller's list rather than the stored copy.
        syncToClient(player, new SyncPetsPayload(pets));
    }

    @Override
    public boolean isReviveUnlocked(Player player) {
        return data(player).reviveUnlocked;
    }

    @Override
    public void setReviveUnlocked(Player player, boolean v) {
        // The upgrade flags and logout time are never synced to the client; only pets and
        // cooldowns send payloads.
        data(player).reviveUnlocked = v;
    }

    @Override
    public boolean isHealingUnlocked(Player player) {
        return data(player).healingUnlocked;
    }

    @Override
    public void setHealingUnlocked(Player player, boolean v) {
        data(player).healingUnlocked = v;
    }

    @Override
    public long getLogoutTime(Player player) {
        return data(player).logoutTime;
    }

    @Override
    public void setLogoutTime(Player player, long epochMs) {
        data(player).logoutTime = epochMs;
    }

    @Override
    public Map<UUID, long[]> getPetCooldowns(Player player) {
        // The map is copied but its long[] values are shared, so writing into an array changes the
        // stored cooldowns without any sync.
        return new HashMap<>(data(player).cooldowns);
    }

    @Override
    public void setPetCooldowns(Player player, Map<UUID, long[]> cooldowns) {
        data(player).cooldowns = new HashMap<>(cooldowns);
        syncToClient(player, new SyncCooldownsPayload(cooldowns));
    }
}
