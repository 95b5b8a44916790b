// Stand-in for the Fabric loader's public API; written for this project, not Fabric code.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import standin.ModLoader;

/** What the mod asks of the loader. Backed by {@link ModLoader}. */
public interface FabricLoader {

    static FabricLoader getInstance() {
        return ModLoader.fabricLoader();
    }

    /** {@code <working dir>/config}, created if missing. */
    Path getConfigDir();

    /** The working directory. */
    Path getGameDir();

    /** True for every mod whose fabric.mod.json is on the class path, and for ids in {@code -Dstandin.mods=a,b}. */
    boolean isModLoaded(String id);

    /** The (cached) instances of the entrypoints declared under {@code key}, in class path order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
