// Stand-in for AE2's IGrid: an ME network, reached for its storage.
package appeng.api.networking;

import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    /** The network's storage, all its cells seen as one. */
    IStorageService getStorageService();
}
