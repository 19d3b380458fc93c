// Stand-in for the Bukkit server API: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {

    PluginLoader getPluginLoader();

    boolean isEnabled();
}
