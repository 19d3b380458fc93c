// Stand-in for the Bukkit server API: thrown by PluginManager.loadPlugin.
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {

    public UnknownDependencyException(String message) {
        super(message);
    }
}
