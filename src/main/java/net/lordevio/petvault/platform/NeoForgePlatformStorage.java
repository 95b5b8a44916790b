/*
 * Keeps per-player pet vault state in NeoForge data attachments on the Player. That state is the
 * pet list, the revive and healing unlock flags, the logout time and the per-pet cooldowns.
 * Getters return the attachment value and setters replace it. setPets and setPetCooldowns also
 * send the new value to the owning client, but only when the player is a ServerPlayer. Calls on
 * the client side just update local data, and the unlock flags and logout time are never sent by
 * this class.
 */
package net.lordevio.petvault.platform;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.attachment.ModAttachments;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgePlatformStorage implements PlatformStorage {

    @Override
    public List<PetEntry> getPets(Player player) {
        // Changing the returned list skips the client sync that setPets performs, so write changes
        // back through setPets.
        return player.getData(ModAttachments.PETS.get());
    }

    @Override
    public void setPets(Player player, List<PetEntry> pets) {
        player.setData(ModAttachments.PETS.get(), pets);
        // The sync goes after storing, so the client receives exactly the list that was just
        // written on the server.
        if (player instanceof ServerPlayer sp)
            PacketDistributor.sendToPlayer(sp, new SyncPetsPayload(pets));
    }

    @Override
    public boolean isReviveUnlocked(Player player) {
        // The revive and healing flags are stored separately, so unlocking one leaves the other
        // unchanged.
        return player.getData(ModAttachments.REVIVE_UNLOCKED.get());
    }

    @Override
    public void setReviveUnlocked(Player player, boolean value) {
        player.setData(ModAttachments.REVIVE_UNLOCKED.get(), value);
    }

    @Override
    public boolean isHealingUnlocked(Player player) {
        return player.getData(ModAttachments.HEALING_UNLOCKED.get());
    }

    @Override
    public void setHealingUnlocked(Player player, boolean value) {
        player.setData(ModAttachments.HEALING_UNLOCKED.get(), value);
    }

    @Override
    public long getLogoutTime(Player player) {
        return player.getData(ModAttachments.LOGOUT_TIME.get());
    }

    @Override
    public void setLogoutTime(Player player, long epochMs) {
        // Stored as epoch milliseconds, the same unit that the Config cooldown and revive
        // durations use.
        player.setData(ModAttachments.LOGOUT_TIME.get(), epochMs);
    }

    @Override
    public Map<UUID, long[]> getPetCooldowns(Player player) {
        // The map is keyed by pet UUID, with a raw long array as each pet's value.
        return player.getData(ModAttachments.PET_COOLDOWNS.get());
    }

    @Override
    public void setPetCooldowns(Player player, Map<UUID, long[]> cooldowns) {
        // Like setPets, this stores the value first and then sends the same map to the client.
        player.setData(ModAttachments.PET_COOLDOWNS.get(), cooldowns);
        if (player instanceof ServerPlayer sp)
            PacketDistributor.sendToPlayer(sp, new SyncCooldownsPayload(cooldowns));
    }
}
