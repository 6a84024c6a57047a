// Stand-in for AE2's IStorageService: the part of an ME network that holds its storage.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

@FunctionalInterface
public interface IStorageService {
    /** The network's whole storage as one inventory. */
    MEStorage getInventory();
}
