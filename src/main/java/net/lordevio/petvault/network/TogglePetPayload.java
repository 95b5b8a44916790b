package net.lordevio.petvault.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Toggle the active state of a pet.
 *
 * @param vaultId     the pet to toggle, if any
 * @param autoRide    auto-ride flag
 * @param forceSummon force-summon flag
 */
public record TogglePetPayload(
    Optional<UUID> vaultId,
    boolean        autoRide,
    boolean        forceSummon
) implements PetVaultPayload {

    public static final class_2960 ID = new class_2960("pet_vault", "toggle_pet");

    @Override public class_2960 id() { return ID; }

    @Override
    public void write(class_2540 buf) {
        // The Optional is written as a presence marker, with a UUID only when present, so an empty
        // vaultId costs no UUID bytes.
        buf.method_37435(vaultId, (b, u) -> b.method_10797(u));
        buf.writeBoolean(autoRide);
        buf.writeBoolean(forceSummon);
    }

    public static TogglePetPayload read(class_2540 buf) {
        // Arguments are read left to right, so autoRide is read before forceSummon, matching the
        // write order.
        return new TogglePetPayload(
            buf.method_37436(b -> b.method_10790()),
            buf.readBoolean(),
            buf.readBoolean()
        );
    }
}
