/*
 * A Bukkit plugin that lets a player with the configured permission manage other plugins in the
 * running server through one "pm" command. The subcommands reload, enable, disable, load, files
 * and help each check their argument count, then act through Bukkit's PluginManager. Every reply
 * is built from a fixed prefix plus a text read from config.yml, with "&" colour codes translated
 * and "%plugin%" or "%dir%" replaced by the argument. Paths typed by the player are resolved under
 * the "plugins" folder and checked with isInsidePluginsFolder before a jar is loaded or a folder
 * is listed. The config must exist before any command runs, so onEnable registers the executor and
 * writes the default config.
 */
package de.DALSANO.PluginManager;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.UnknownDependencyException;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {

    public void onEnable() {
        System.out.println("[PluginManagement] Plugin enabled");
        // The "pm" command must be declared in the plugin description, or getCommand returns null
        // and enabling fails here.
        getCommand("pm").setExecutor(this);
        registerConfig();
    }

    public void onDisable() {
        System.out.println("[PluginManagement] Plugin disabled");
    }

    public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
        // Only players get past this point, because every reply below goes to the Player and the
        // permission check uses it.
        if (!(cs instanceof Player)) {
            cs.sendMessage("Konsole nein");
            return true;
        }
        Player p = (Player) cs;
        // Prefix put in front of most replies; it uses section-sign formatting codes directly, so
        // it is not passed through the "&" translation.
        String pl = "§7[§3PluginManager§7]§6 ";
        // Every text is read from the config on each call, before any argument is checked, so all
        // keys are fetched even when only one message is sent.
        String permission = this.getConfig().getString("permission");
        String noperm = this.getConfig().getString("Translation.noperm");
        String not_installedu = this.getConfig().getString("Translation.not_installed");
        String pl_erroru = this.getConfig().getString("Translation.pl_error");
        String pl_activateu = this.getConfig().getString("Translation.pl_activate");
        String pl_deactivateu = this.getConfig().getString("Translation.pl_deactivate");
        String wrong_arguments = this.getConfig().getString("Translation.wrong_arguments");
        String wrong_subcom = this.getConfig().getString("Translation.wrong_subcom");
        String not_this = this.getConfig().getString("Translation.not_this");
        String load_help = this.getConfig().getString("Translation.help.load_help");
        String reload_help = this.getConfig().getString("Translation.help.reload_help");
        String enable_help = this.getConfig().getString("Translation.help.enable_help");
        String disable_help = this.getConfig().getString("Translation.help.disable_help");
        String files_help = this.getConfig().getString("Translation.help.files_help");
        String files_help_extra = this.getConfig().getString("Translation.help.files_help_extra");

        if (cmd.getName().equalsIgnoreCase("pm")) {
            // The permission node itself comes from the config key "permission", so server owners
            // choose which node grants the command.
            if (p.hasPermission(permission)) {
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("reload")) {
                        if (args.length == 2) {
                            // A name equal to "PluginManager" in any letter case is refused with
                            // not_this, so this plugin is never disabled or reloaded through its
                            // own command.
                            if (!args[1].equalsIgnoreCase("PluginManager")) {
                                try {
                                    PluginManager pm = Bukkit.getPluginManager();
                                    Plugin plugin = pm.getPlugin(args[1]);
                                    // The plugin is looked up a second time here; for an unknown
                                    // name getPlugin gives null, the call on it throws
                                    // NullPointerException, and the catch below answers with
                                    // not_installed before any success message is sent.
                                    pm.getPlugin(args[1]).getPluginLoader().disablePlugin(plugin);
                                    String pl_deactivate = pl_deactivateu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', pl_deactivate));

                                    // Re-enable the plugin 60 ticks later
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                        public void run() {

                                            String pl_activate = pl_activateu.replace("%plugin%", args[1]);
                                            // Re-enables the same Plugin object that was disabled
                                            // above.
                                            pm.getPlugin(args[1]).getPluginLoader().enablePlugin(plugin);
                                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', pl_activate));
                                        }
                                    }, 60L);
                                } catch (NullPointerException e) {

                                    String not_installed = not_installedu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_installed));
                                }
                            } else {
                                p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_this));
                            }
                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }
                    } else if (args[0].equalsIgnoreCase("enable")) {
                        // Exactly two arguments are needed, e.g. "/pm enable Foo"; both "/pm
                        // enable" and "/pm enable Foo Bar" fall to wrong_arguments.
                        if (args.length == 2) {
                            if (!args[1].equalsIgnoreCase("PluginManager")) {
                                try {
                                    PluginManager pm = Bukkit.getPluginManager();
                                    Plugin plugin = pm.getPlugin(args[1]);
                                    // enablePlugin is called even when the plugin is already
                                    // enabled; the success text is sent either way.
                                    pm.getPlugin(args[1]).getPluginLoader().enablePlugin(plugin);
                                    String pl_activate = pl_activateu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', pl_activate));
                                } catch (NullPointerException e) {

                                    String not_installed = not_installedu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_installed));
                                }
                            } else {
                                p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_this));
                            }
                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }
                    } else if (args[0].equalsIgnoreCase("disable")) {
                        if (args.length == 2) {
                            if (!args[1].equalsIgnoreCase("PluginManager")) {
                                try {
                                    PluginManager pm = Bukkit.getPluginManager();
                                    Plugin plugin = pm.getPlugin(args[1]);
                                    // Same lookup and null handling as reload, but nothing is
                                    // scheduled to turn the plugin back on.
                                    pm.getPlugin(args[1]).getPluginLoader().disablePlugin(plugin);
                                    String pl_deactivate = pl_deactivateu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', pl_deactivate));
                                } catch (NullPointerException e) {

                                    String not_installed = not_installedu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_installed));
                                }
                            } else {
                                p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_this));
                            }
                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }
                    } else if (args[0].equalsIgnoreCase("load")) {
                        if (args.length == 2) {
                            try {
                                String pl_error = pl_erroru.replace("%plugin%", args[1]);
                                try {
                                    PluginManager pm = Bukkit.getPluginManager();
                                    // The argument names a jar without its extension: "Foo"
                                    // becomes plugins/Foo.jar, and the doubled slash is treated as
                                    // one separator when the path is resolved.
                                    File fPl = new File("plugins//" + args[1] + ".jar");
                                    // A name like "../Foo" resolves outside the plugins folder, so
                                    // the check fails and the player gets not_installed without
                                    // the file being touched.
                                    if (!isInsidePluginsFolder(fPl)) {
                                        String not_installed = not_installedu.replace("%plugin%", args[1]);
                                        p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_installed));
                                        return true;
                                    }
                                    // loadPlugin only loads the jar; the plugin is enabled by the
                                    // server-wide reload below, and the success text is sent
                                    // before that reload starts.
                                    pm.loadPlugin(fPl);
                                    String pl_activate = pl_activateu.replace("%plugin%", args[1]);
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', pl_activate));
                                    // Reloads every plugin on the server, including this one.
                                    Bukkit.reload();
                                } catch (UnknownDependencyException e) {
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', String.valueOf(pl_error) + "§cMissing dependency"));
                                } catch (InvalidPluginException e) {
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', String.valueOf(pl_error) + "§cPlugin Error, check logs for more Information"));
                                } catch (InvalidDescriptionException e) {
                                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', String.valueOf(pl_error) + "§cInvalid Description"));
                                }
                            } catch (NullPointerException e) {
                                String not_installed = not_installedu.replace("%plugin%", args[1]);
                                p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', not_installed));
                            }
                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }
                    } else if (args[0].equalsIgnoreCase("files")) {
                        if (args.length == 2) {
                            checkFile(args[1], p);
                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }

                    } else if (args[0].equalsIgnoreCase("help")) {
                        // Help takes no extra argument; the lines are sent in a fixed order with
                        // their labels hard-coded and only the descriptions taken from the config.
                        if (args.length == 1) {
                            p.sendMessage("§6-----------------§7[§3PluginManager-Help§7]§6-----------------");
                            p.sendMessage("§7Load: §6" + ChatColor.translateAlternateColorCodes('&', load_help));
                            p.sendMessage("§7Reload: §6§6" + ChatColor.translateAlternateColorCodes('&', reload_help));
                            p.sendMessage("§7Disable: §6§6" + ChatColor.translateAlternateColorCodes('&', disable_help));
                            p.sendMessage("§7Enable: §6§6" + ChatColor.translateAlternateColorCodes('&', enable_help));
                            p.sendMessage("§7Files: §6§6" + ChatColor.translateAlternateColorCodes('&', files_help));
                            p.sendMessage("§c       " + ChatColor.translateAlternateColorCodes('&', files_help_extra));


                        } else {
                            p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                        }
                    } else {
                        // Reached for any first argument that matches none of the subcommands.
                        p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_subcom));
                    }
                } else {
                    p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', wrong_arguments));
                }
            } else {
                p.sendMessage(String.valueOf(pl) + ChatColor.translateAlternateColorCodes('&', noperm));
            }


        }


        // Every path returns true, so Bukkit never prints the command's usage text on top of these
        // replies.
        return true;
    }

    private void registerConfig() {
        // Creates the data folder first, then saveDefaultConfig writes the bundled config.yml only
        // when no config file exists yet.
        getDataFolder().mkdirs();
        this.saveDefaultConfig();
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, so
     * "plugins/sub/../Foo.jar" counts as inside. The separator appended to the base makes a
     * sibling such as "pluginsX" fail the prefix test, and the plugins folder itself also fails. A
     * path that cannot be resolved is treated as outside.
     */
    private static boolean isInsidePluginsFolder(File file) {
        try {
            String base = new File("plugins").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists either the jars in the plugins folder or the entries of a folder under it, choosing
     * one of four replies: the jar listing, file_nonexist, the folder listing, or
     * childfile_nonexist.
     */
    public void checkFile(String folder, Player p) {

        String file_nonexist = this.getConfig().getString("Translation.file_nonexist");
        String childfile_nonexist = this.getConfig().getString("Translation.childfile_nonexist");
        String plugins_header = this.getConfig().getString("Translation.header.plugins_header");

        String files_headeru = this.getConfig().getString("Translation.header.files_header");
        // The argument is taken relative to "plugins", so "Foo/data" means plugins/Foo/data.
        File dir = new File("plugins//" + folder);
        File pdir = new File("plugins");
        // Both listings are read up front; File.list returns null when the path is not a directory
        // or cannot be read, and children is only used after the containment check has passed.
        String[] children = dir.list();
        String[] pchildren = pdir.list();
        String files_header = files_headeru.replace("%dir%", folder);

        // "plugins" in any letter case selects the plugins folder itself instead of a subfolder of
        // that name.
        if (folder.equalsIgnoreCase("plugins")) {

            p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugins_header));


            for (int i = 0; i < pchildren.length; i++) {
                String filename = pchildren[i];
                // Only names that end in ".jar", so a name like "a.jar.bak" is not listed.
                if (filename.endsWith(".jar")) {
                    p.sendMessage("§8- §6" + filename);
                }

            }


        } else if (!dir.exists() || !isInsidePluginsFolder(dir)) {
            p.sendMessage("§7[§3PluginManager§7]§6 " + ChatColor.translateAlternateColorCodes('&', file_nonexist));
        } else if (children != null) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', files_header));

            for (int i = 0; i < children.length; i++) {
                String filename = children[i];
                // Unlike the plugins listing, every entry is sent here, including subfolders and
                // files of any type.
                p.sendMessage("§8- §6" + filename);
            }
        } else {
            p.sendMessage("§7[§3PluginManager§7]§6 " + ChatColor.translateAlternateColorCodes('&', childfile_nonexist));
        }


    }

}
