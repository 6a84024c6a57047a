// Stand-in for AE2's MEStorage: an inventory of keys with long counts.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public interface MEStorage {
    /** Stores up to amount of the key and returns how much was (or, simulated, would be) stored. */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Takes up to amount of the key and returns how much was (or, simulated, would be) taken. */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Adds every stored key with its count to the counter. */
    void getAvailableStacks(KeyCounter out);
}
