// Stand-in for AE2's KeyCounter: counts per key, in the order the keys were first added.
package appeng.api.stacks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyCounter implements Iterable<Map.Entry<AEKey, Long>> {
    private final Map<AEKey, Long> counts = new LinkedHashMap<>();

    /** Adds amount to the key's count. */
    public void add(AEKey key, long amount) {
        counts.merge(key, amount, Long::sum);
    }

    /** The key's count, 0 when it was never added. */
    public long get(AEKey key) {
        return counts.getOrDefault(key, 0L);
    }

    @Override
    public Iterator<Map.Entry<AEKey, Long>> iterator() {
        return counts.entrySet().iterator();
    }
}
