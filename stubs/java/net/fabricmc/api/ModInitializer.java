// Stand-in for the Fabric loader's common entrypoint interface; written for this project, not Fabric code.
package net.fabricmc.api;

/** A "main" entrypoint: run once at start-up on both client and server. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
