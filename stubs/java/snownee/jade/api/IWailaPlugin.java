// Stand-in for Jade's IWailaPlugin: a plugin that registers its providers on both sides.
package snownee.jade.api;

public interface IWailaPlugin {
    /** Registers what the server gathers. */
    void register(IWailaCommonRegistration registration);

    /** Registers what the client draws. */
    void registerClient(IWailaClientRegistration registration);
}
