// Stand-in for the Bukkit server API: loads plugin jars and keeps the loaded plugins by name.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /** The plugin of that name, or null when none of that name is loaded. */
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /** Reads plugin.yml from the jar, creates its main class and registers its commands; not enabled yet. */
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
        if (!file.isFile()) {
            throw new InvalidPluginException(file + " does not exist");
        }
        Map<String, Object> description;
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException(file + " has no plugin.yml");
            }
            description = new Yaml().load(jar.getInputStream(entry));
        } catch (IOException e) {
            throw new InvalidPluginException(e.toString());
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e.toString());
        }
        if (description == null || description.get("name") == null || description.get("main") == null) {
            throw new InvalidDescriptionException(file + ": plugin.yml lacks name or main");
        }
        String name = String.valueOf(description.get("name"));
        if (plugins.containsKey(name)) {
            throw new InvalidPluginException(name + " is loaded already");
        }
        if (description.get("depend") instanceof List) {
            for (Object depend : (List<?>) description.get("depend")) {
                if (getPlugin(String.valueOf(depend)) == null) {
                    throw new UnknownDependencyException(name + " needs " + depend);
                }
            }
        }
        JavaPlugin plugin;
        try {
            ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            String main = String.valueOf(description.get("main"));
            plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError | IOException e) {
            throw new InvalidPluginException(e.toString());
        }
        plugin.initialize(file, name, description.get("commands"));
        plugins.put(name, plugin);
        return plugin;
    }

    /**
     * Disables in load order. Bukkit's SimplePluginManager disables plugins in reverse order of
     * loading.
     */
    public void disablePlugins() {
        for (Plugin plugin : getPlugins()) {
            plugin.getPluginLoader().disablePlugin(plugin);
        }
    }

    /**
     * Only empties the map. Bukkit's clearPlugins first disables every plugin.
     */
    public void clearPlugins() {
        plugins.clear();
    }
}
