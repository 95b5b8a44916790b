/*
 * Carries two vault ids; write emits vaultIdA then vaultIdB, and read relies on Java's
 * left-to-right argument evaluation so the first id read becomes vaultIdA.
 */
package net.lordevio.petvault.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Swap the positions of two pets, identified by their vaultIds.
 */
public record SwapPetsPayload(UUID vaultIdA, UUID vaultIdB) implements PetVaultPayload {

    public static final class_2960 ID = new class_2960("pet_vault", "swap_pets");

    @Override public class_2960 id() { return ID; }

    @Override
    public void write(class_2540 buf) {
        buf.method_10797(vaultIdA);
        buf.method_10797(vaultIdB);
    }

    public static SwapPetsPayload read(class_2540 buf) {
        return new SwapPetsPayload(buf.method_10790(), buf.method_10790());
    }
}
