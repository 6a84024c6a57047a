// Stand-in for Minecraft 1.21.1's RegistryAccess: the registries a level or buffer can reach.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
