// Stand-in for FML's ModList: the ids of the loaded mods.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = Set.copyOf(loaded);
    }

    public static ModList get() {
        return instance;
    }

    /** Set by the loader before it constructs the mods. */
    public static void set(Set<String> loadedMods) {
        instance = new ModList(loadedMods);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
