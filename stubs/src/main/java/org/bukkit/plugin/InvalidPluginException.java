// Stand-in for the Bukkit server API: thrown by PluginManager.loadPlugin.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {

    public InvalidPluginException(String message) {
        super(message);
    }
}
