// Stand-in for AE2's Actionable: whether a storage operation only reports or really happens.
package appeng.api.config;

public enum Actionable {
    /** The operation reports what it would move and changes nothing. */
    SIMULATE,
    /** The operation really moves what it reports. */
    MODULATE
}
