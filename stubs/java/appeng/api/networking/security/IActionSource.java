// Stand-in for AE2's IActionSource: who asks a storage operation; empty() is no one in particular.
package appeng.api.networking.security;

public interface IActionSource {
    /** A source with no player and no machine behind it. */
    static IActionSource empty() {
        return new IActionSource() {
        };
    }
}
