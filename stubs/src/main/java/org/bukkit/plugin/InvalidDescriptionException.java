// Stand-in for the Bukkit server API: thrown by PluginManager.loadPlugin.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
