// Stand-in for AE2's AEKey: one kind of thing an ME network stores, compared by value.
package appeng.api.stacks;

public abstract class AEKey {
    protected AEKey() {
    }
}
