package net.lordevio.petvault;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.attachment.PetEntry;

/**
 * Client-side singleton that holds the player's pet snapshot received from
 * {@link net.lordevio.petvault.network.SyncPetsPayload}.
 *
 * <p>Updated whenever the server sends a fresh sync.
 */
public final class ClientPetData {

    private ClientPetData() {}

    /**
     * The current pet list. Always an immutable snapshot.
     */
    public static List<PetEntry> pets = Collections.emptyList();

    /**
     * Cooldown data from the server, keyed by each pet's vault ID.
     */
    public static Map<UUID, long[]> cooldowns = Collections.emptyMap();

    /**
     * Called by the Fabric client networking handler when a fresh pet snapshot
     * arrives from the server.
     *
     * @param incoming the new pet list
     */
    public static void updatePets(List<PetEntry> incoming) {
        // List.copyOf throws on a null list or a null element. Readers holding the old list keep
        // an unchanged snapshot because the field is replaced, not mutated.
        pets = List.copyOf(incoming);
    }

    /**
     * Called by the Fabric client networking handler when cooldown data arrives.
     *
     * @param incoming map of vault ID → cooldown values
     */
    public static void updateCooldowns(Map<UUID, long[]> incoming) {
        // Copying into a new HashMap copies only references, so the long[] values stay shared with
        // the caller's map. A null map throws.
        cooldowns = Collections.unmodifiableMap(new HashMap<>(incoming));
    }
}
