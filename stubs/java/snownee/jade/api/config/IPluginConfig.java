// Stand-in for Jade's IPluginConfig: the player's plugin settings, of which the mod reads none.
package snownee.jade.api.config;

public interface IPluginConfig {
}
