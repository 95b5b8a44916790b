// Stand-in for the Fabric loader's client entrypoint interface; written for this project, not Fabric code.
package net.fabricmc.api;

/** A "client" entrypoint: run once at start-up on the client only, after the "main" ones. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
