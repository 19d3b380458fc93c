// Stand-in for the Bukkit server API: the class that a plugin's main class extends.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin, CommandExecutor {

    private static final PluginLoader loader = new PluginLoader();

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private File file;
    private String name;
    private boolean enabled;
    private FileConfiguration config;

    /** Called by PluginManager.loadPlugin with the jar and its plugin.yml's name and commands. */
    public final void initialize(File file, String name, Object declaredCommands) {
        this.file = file;
        this.name = name;
        if (declaredCommands instanceof Map) {
            for (Object command : ((Map<?, ?>) declaredCommands).keySet()) {
                commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), this));
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** The command that plugin.yml declares under that name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    public PluginLoader getPluginLoader() {
        return loader;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** Writes the jar's config.yml to the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File target = new File(getDataFolder(), "config.yml");
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try (JarFile jar = new JarFile(file)) {
            Files.copy(jar.getInputStream(jar.getEntry("config.yml")), target.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(getDataFolder(), "config.yml"));
        }
        return config;
    }
}
