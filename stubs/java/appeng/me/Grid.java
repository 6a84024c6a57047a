// Stand-in for an ME network: a grid whose storage is one in-memory store.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.storage.MEStorage;
import appeng.me.storage.MemoryStorage;

public final class Grid implements IGrid {
    private final MEStorage storage = new MemoryStorage();

    @Override
    public IStorageService getStorageService() {
        return () -> storage;
    }
}
