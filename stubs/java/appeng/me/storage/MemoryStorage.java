// Stand-in for an ME network's storage cells: an in-memory store of key counts with no size limit.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemoryStorage implements MEStorage {
    private final Map<AEKey, Long> counts = new LinkedHashMap<>();

    /** Takes all of a positive amount; MODULATE adds it to the key's count. */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            counts.merge(what, amount, Long::sum);
        }
        return amount;
    }

    /** Gives up to what is stored; MODULATE takes it off the key's count, dropping a key that reaches 0. */
    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long stored = counts.getOrDefault(what, 0L);
        long taken = Math.min(Math.max(amount, 0), stored);
        if (taken > 0 && mode == Actionable.MODULATE) {
            if (taken == stored) {
                counts.remove(what);
            } else {
                counts.put(what, stored - taken);
            }
        }
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (Map.Entry<AEKey, Long> entry : counts.entrySet()) {
            out.add(entry.getKey(), entry.getValue());
        }
    }
}
