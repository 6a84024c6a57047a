// Stand-in for Minecraft 1.21.1's HolderLookup: access to the registries, here only as a type.
package net.minecraft.core;

public interface HolderLookup {
    /** Hands out the registries; the stand-in keeps them in BuiltInRegistries. */
    interface Provider {
    }
}
