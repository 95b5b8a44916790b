/*
 * Carries a pet's vault id and a chosen TriggerType, with the id written first.
 */
package net.lordevio.petvault.network;

import java.util.UUID;

import net.lordevio.petvault.attachment.TriggerType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Set the {@link TriggerType} for a single pet.
 */
public record ToggleTriggerPayload(UUID vaultId, TriggerType triggerType) implements PetVaultPayload {

    public static final class_2960 ID = new class_2960("pet_vault", "toggle_trigger");

    @Override public class_2960 id() { return ID; }

    @Override
    public void write(class_2540 buf) {
        buf.method_10797(vaultId);
        buf.method_10804(triggerType.ordinal());
    }

    public static ToggleTriggerPayload read(class_2540 buf) {
        // The enum travels as its ordinal and comes back through TriggerType.values(), so both
        // sides need the same constant order. Ordinal 1 maps back to values()[1], and an index
        // past the end throws ArrayIndexOutOfBoundsException.
        return new ToggleTriggerPayload(
            buf.method_10790(),
            TriggerType.values()[buf.method_10816()]
        );
    }
}
