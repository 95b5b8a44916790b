/*
 * Reads and writes per-player PetVault data by casting the player to FabricPlayerDataAccessor,
 * which PlayerDataMixin adds to every class_1657. Getters for the pet list and the cooldown map
 * return copies, and setters store copies, so callers change stored state only through a setter.
 * setPets and setPetCooldowns also push a sync packet to a server player; the unlock-flag and
 * logout-time setters send nothing.
 */
package net.lordevio.petvault.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.attachment.FabricPlayerDataAccessor;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.network.SyncCooldownsPayload;
import net.lordevio.petvault.network.SyncPetsPayload;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * Fabric implementation of {@link PlatformStorage}.
 * Delegates all reads and writes to the {@link FabricPlayerDataAccessor} interface
 * injected into {@link class_1657} by {@code PlayerDataMixin}.
 * <p>
 * When the player is a {@link class_3222} (server player) and the setter is called,
 * we also fire the corresponding S2C sync packet so the client receives the update
 * immediately.
 */
public class FabricPlatformStorage implements PlatformStorage {

    /**
     * The cast succeeds for any class_1657 because the mixin makes that class implement the
     * accessor.
     */
    private static FabricPlayerDataAccessor data(class_1657 player) {
        return (FabricPlayerDataAccessor) player;
    }

    // ── Pet list ───────────────────────────────────────────────────────────────

    @Override
    public List<PetEntry> getPets(class_1657 player) {
        return new ArrayList<>(data(player).petvault$getPets());
    }

    @Override
    public void setPets(class_1657 player, List<PetEntry> pets) {
        data(player).petvault$setPets(new ArrayList<>(pets));
        // Only a server player whose field_13987 is non-null gets the packet; other players just
        // update stored data. The payload wraps the caller's list, but sendToClient serialises it
        // before returning, so later edits to that list don't alter the packet.
        if (player instanceof class_3222 sp && sp.field_13987 != null) {
            sendToClient(sp, new SyncPetsPayload(pets));
        }
    }

    // ── Unlock flags ───────────────────────────────────────────────────────────

    @Override public boolean isReviveUnlocked(class_1657 p)          { return data(p).petvault$isReviveUnlocked(); }
    @Override public void   setReviveUnlocked(class_1657 p, boolean v){ data(p).petvault$setReviveUnlocked(v); }

    @Override public boolean isHealingUnlocked(class_1657 p)          { return data(p).petvault$isHealingUnlocked(); }
    @Override public void    setHealingUnlocked(class_1657 p, boolean v){ data(p).petvault$setHealingUnlocked(v); }

    // ── Logout time ────────────────────────────────────────────────────────────

    @Override public long getLogoutTime(class_1657 p)             { return data(p).petvault$getLogoutTime(); }
    @Override public void setLogoutTime(class_1657 p, long ms)    { data(p).petvault$setLogoutTime(ms); }

    // ── Cooldowns ──────────────────────────────────────────────────────────────

    @Override
    public Map<UUID, long[]> getPetCooldowns(class_1657 player) {
        // The copy is shallow: the long[] arrays are shared, so changing an element of a returned
        // array changes the stored cooldowns without a setter call.
        return new HashMap<>(data(player).petvault$getCooldowns());
    }

    @Override
    public void setPetCooldowns(class_1657 player, Map<UUID, long[]> cooldowns) {
        data(player).petvault$setCooldowns(new HashMap<>(cooldowns));
        if (player instanceof class_3222 sp && sp.field_13987 != null) {
            sendToClient(sp, new SyncCooldownsPayload(cooldowns));
        }
    }

    // ── Packet helper ──────────────────────────────────────────────────────────

    private static void sendToClient(class_3222 player, PetVaultPayload payload) {
        // Writes the payload into a fresh buffer, then sends that buffer under the payload's own
        // id.
        class_2540 buf = PacketByteBufs.create();
        payload.write(buf);
        ServerPlayNetworking.send(player, payload.id(), buf);
    }
}
