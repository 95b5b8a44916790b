package net.lordevio.petvault;

import java.util.function.Consumer;

import net.lordevio.petvault.network.PetVaultPayload;
import net.lordevio.petvault.platform.PlatformConfig;
import net.lordevio.petvault.platform.PlatformStorage;

/**
 * Holds platform-specific implementations of shared service interfaces.
 *
 * Each loader entry point must assign the correct implementations before any
 * shared code runs, e.g.:
 *
 *   Fabric:  PetVaultServices.STORAGE = new FabricPlatformStorage();
 *            PetVaultServices.CONFIG  = new FabricPlatformConfig();
 */
public final class PetVaultServices {

    /**
     * All three are null until an entry point assigns them. STORAGE and CONFIG are set in
     * PetVaultFabric.onInitialize. CLIENT_SEND is set in PetVaultFabricClient.onInitializeClient.
     */
    public static PlatformStorage STORAGE;
    public static PlatformConfig  CONFIG;
    public static Consumer<PetVaultPayload> CLIENT_SEND;

    private PetVaultServices() {}
}
