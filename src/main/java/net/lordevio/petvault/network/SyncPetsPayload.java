/*
 * Wraps a full pet list. The byte layout is whatever PetEntry.writeList produces and
 * PetEntry.readList consumes, so those two must stay in step for the payload to round-trip.
 */
package net.lordevio.petvault.network;

import java.util.List;

import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Server→Client: full pet list.
 * Sent whenever the pet list is set.
 */
public record SyncPetsPayload(List<PetEntry> pets) implements PetVaultPayload {

    public static final class_2960 ID = new class_2960("pet_vault", "sync_pets");

    @Override public class_2960 id() { return ID; }

    @Override
    public void write(class_2540 buf) {
        PetEntry.writeList(buf, pets);
    }

    public static SyncPetsPayload read(class_2540 buf) {
        return new SyncPetsPayload(PetEntry.readList(buf));
    }
}
