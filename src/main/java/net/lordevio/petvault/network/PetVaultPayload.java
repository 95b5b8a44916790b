package net.lordevio.petvault.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Common interface for all PetVault packet payloads.
 * Implementations also provide a static read method and a static ID field.
 */
public interface PetVaultPayload {

    /**
     * Channel id the packet is sent under. Each payload returns its own static ID.
     */
    class_2960 id();

    /**
     * Fields must be written in exactly the order the matching static read consumes them.
     */
    void write(class_2540 buf);
}
