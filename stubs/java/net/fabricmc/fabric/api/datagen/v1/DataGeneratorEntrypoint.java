// Stand-in for Fabric API's data-generation DataGeneratorEntrypoint; written for this project, not Fabric code.
package net.fabricmc.fabric.api.datagen.v1;

/** The "fabric-datagen" entrypoint: adds the mod's data providers. */
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
