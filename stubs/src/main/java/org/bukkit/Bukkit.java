// Stand-in for the Bukkit server API: the server's plugin manager and scheduler.
package org.bukkit;

import java.io.File;
import java.util.Arrays;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static final PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Disables and forgets every plugin, then loads and enables plugins/*.jar again. */
    public static void reload() {
        pluginManager.disablePlugins();
        pluginManager.clearPlugins();
        start();
    }

    /** Loads and enables every jar in plugins/; a jar that fails is reported and skipped. */
    static void start() {
        File folder = new File("plugins");
        folder.mkdirs();
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                Plugin plugin = pluginManager.loadPlugin(jar);
                plugin.getPluginLoader().enablePlugin(plugin);
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
    }
}
