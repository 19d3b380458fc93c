// Stand-in for the Bukkit server: run in a server folder, it loads and enables plugins/*.jar, then
// runs a command a line from standard input on the main thread, as the README describes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike Bukkit, where Server is an interface the server implements, this is a class whose main
 * runs the whole server from standard input.
 */
public class Server {

    private static final Set<String> ops = new HashSet<>();

    public static void main(String[] args) throws Exception {
        BukkitScheduler scheduler = Bukkit.getScheduler();
        scheduler.callSyncMethod(null, () -> {
            Bukkit.start();
            return null;
        }).get();
        System.out.println("Done");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line;
            try {
                scheduler.callSyncMethod(null, () -> dispatch(typed)).get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace(System.out);
            }
        }
        scheduler.shutdown();
        Bukkit.getPluginManager().disablePlugins();
    }

    /** op NAME, NAME: /command args (player NAME types it) or command args (typed at the console). */
    private static Object dispatch(String line) {
        if (line.startsWith("op ")) {
            String name = line.substring(3).trim();
            ops.add(name);
            System.out.println("Made " + name + " an operator");
            return null;
        }
        CommandSender sender = new CommandSender();
        int colon = line.indexOf(": /");
        if (colon > 0) {
            String name = line.substring(0, colon);
            sender = new Player(name, ops.contains(name));
            line = line.substring(colon + 3);
        }
        String[] words = line.trim().split("\\s+");
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(words[0]);
            if (command != null && plugin.isEnabled()) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return null;
    }
}
