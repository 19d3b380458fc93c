/*
 * Runs end-to-end checks of the PluginManager plugin by launching a separate server process for
 * each test and typing commands into it. setUp makes a fresh server folder and writes two jars
 * into its plugins folder. run starts the JVM there and collects output up to the server's "Done"
 * line. It then calls an optional hook, writes all command lines at once and closes standard
 * input, and reads the rest of the output until the process exits. Each test asserts that expected
 * lines appear consecutively in that combined output.
 */
package de.DALSANO.PluginManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test runs the stand-in server of stubs/ in a folder of its own under target/, the plugin's jar in plugins/. */
class mainTest {

    /**
     * Prefix of a reply to the player Steve: Player.sendMessage adds "[Steve] ", and the plugin's
     * own messages start with "[PluginManager] ".
     */
    private static final String STEVE = "[Steve] [PluginManager] ";
    private static final String WRONG = STEVE + "Wrong arguments, see /pm help.";
    private static final String NOT_THIS = STEVE + "PluginManager cannot manage itself.";

    /** The other plugin that the tests manage. */
    public static class Other extends JavaPlugin {
        /**
         * Prints the data folder name, which is the name from plugin.yml, so one class can serve
         * as both Other and Late and the output still tells them apart ("Late on").
         */
        public void onEnable() {
            System.out.println(getDataFolder().getName() + " on");
        }

        public void onDisable() {
            System.out.println(getDataFolder().getName() + " off");
        }
    }

    /**
     * Replaced in each setUp, so no test sees another test's jars or config.
     */
    private Path plugins;

    @BeforeEach
    void setUp() throws IOException {
        Path servers = Files.createDirectories(Paths.get("target/servers"));
        // createTempDirectory picks a new unique name under target/servers. The server runs with
        // that folder as working directory, so its relative "plugins" path resolves here.
        plugins = Files.createDirectory(Files.createTempDirectory(servers, "server").resolve("plugins"));
        // No plugin.yml is added, so this jar loads only if target/classes already holds one. Test
        // 1 also reads config.yml from there.
        jar("PluginManager", null, "target/classes");
        // getName gives the nested class's binary name (with $), which is the form Class.forName
        // in the loader accepts.
        jar("Other", "name: Other\nmain: " + Other.class.getName(), "target/test-classes");
    }

    /** Writes plugins/NAME.jar with that plugin.yml (none if null) and the files under classes. */
    private void jar(String name, String pluginYml, String classes) throws IOException {
        Path root = Paths.get(classes);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(plugins.resolve(name + ".jar")));
                Stream<Path> files = Files.walk(root)) {
            if (pluginYml != null) {
                out.putNextEntry(new JarEntry("plugin.yml"));
                out.write(pluginYml.getBytes());
            }
            // The method reference makes the stream usable in a for-each loop. Files.walk is
            // closed by the try-with-resources block.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(root.relativize(file).toString()));
                // Writes into the entry just opened; the next putNextEntry or closing the stream
                // ends it.
                Files.copy(file, out);
            }
        }
    }

    private String run(String... lines) throws Exception {
        // A hook that does nothing, for tests that need no change once the server is up.
        return run(() -> null, lines);
    }

    /** Starts the server, calls afterStart once it is up, types the lines and returns all it printed. */
    private String run(Callable<?> afterStart, String... lines) throws Exception {
        // Uses the same Java installation that runs the tests.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The path of whatever jar or folder holds the Bukkit class on the test class path,
        // started below with -jar.
        String server = Paths.get(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Error output is merged in, so failures printed on stderr also reach the returned text
        // and the assertion messages.
        Process process = new ProcessBuilder(java, "-jar", server).directory(plugins.getParent().toFile()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder printed = new StringBuilder();
        // Stops at "Done", which is not recorded, or at end of output if the server exits early.
        // Either way afterStart then runs.
        for (String line; (line = out.readLine()) != null && !line.equals("Done"); ) {
            printed.append(line).append('\n');
        }
        // Runs after the startup loading, so a jar written here (Late in the load test) is absent
        // from the first load and can only come in through a later command.
        afterStart.call();
        try (OutputStream in = process.getOutputStream()) {
            // Closing standard input ends the server's read loop. The server then runs its
            // remaining delayed tasks and disables plugins, so the read below reaches end of
            // stream.
            in.write((String.join("\n", lines) + "\n").getBytes());
        }
        out.lines().forEach(line -> printed.append(line).append('\n'));
        return printed.toString();
    }

    /** Fails unless the output holds these lines one after another. */
    private static void assertLines(String output, String... lines) {
        // Joining with newlines and adding a final newline makes the lines match only as
        // consecutive whole-line endings. On failure the whole output is shown.
        assertTrue(output.contains(String.join("\n", lines) + "\n"), output);
    }

    @Test
    void enableWritesTheDefaultConfigAndKeepsAnEditedOne() throws Exception {
        Path config = plugins.resolve("PluginManager/config.yml");
        // The first run finds no config and writes the jar's default.
        assertLines(run(), "[PluginManagement] Plugin enabled");
        assertEquals(Files.readString(Paths.get("target/classes/config.yml")), Files.readString(config));
        // The second run must keep this edit: Alex is not an op, so the denial text comes from the
        // edited noperm key.
        Files.writeString(config, "Translation:\n  noperm: Edited\n");
        assertLines(run("Alex: /pm help"), "[Alex] [PluginManager] Edited");
    }

    @Test
    void disableAndEnableChangeThePluginsState() throws Exception {
        // Steve is made op first, because a player who is not an op has no permission. Each
        // plugin's "off"/"on" line comes before the confirmation.
        assertLines(run("op Steve", "Steve: /pm disable Other", "Steve: /pm enable Other"),
                "Other off", STEVE + "Plugin Other disabled.", "Other on", STEVE + "Plugin Other enabled.");
    }

    @Test
    void disableAndEnableRefuseUnknownNamesThisPluginAndWrongWordCounts() throws Exception {
        // Lowercase "pluginmanager" is refused too, so the self check ignores case. No name and
        // two words both give wrong arguments.
        assertLines(run("op Steve", "Steve: /pm disable Nope", "Steve: /pm enable Nope", "Steve: /pm disable pluginmanager",
                        "Steve: /pm enable PluginManager", "Steve: /pm disable", "Steve: /pm enable Other now"),
                STEVE + "Plugin Nope is not installed.", STEVE + "Plugin Nope is not installed.", NOT_THIS, NOT_THIS, WRONG, WRONG);
    }

    @Test
    void reloadDisablesAtOnceAndEnablesAgainLater() throws Exception {
        // "Other on" comes last, after WRONG, because the re-enable is a delayed task that only
        // runs when the server drains its queue at shutdown.
        assertLines(run("op Steve", "Steve: /pm reload Other", "Steve: /pm reload Nope", "Steve: /pm reload PluginManager", "Steve: /pm reload"),
                "Other off", STEVE + "Plugin Other disabled.", STEVE + "Plugin Nope is not installed.", NOT_THIS, WRONG,
                "Other on", STEVE + "Plugin Other enabled.");
    }

    @Test
    void loadLoadsTheJarAndReloadsTheServer() throws Exception {
        assertLines(run(() -> {
            // Written once the server is up, with Other's class but the name Late.
            jar("Late", "name: Late\nmain: " + Other.class.getName(), "target/test-classes");
            return null;
        }, "op Steve", "Steve: /pm load Late"),
                STEVE + "Plugin Late enabled.", "Other off", "[PluginManagement] Plugin disabled",
                "Late on", "Other on", "[PluginManagement] Plugin enabled");
    }

    @Test
    void loadReportsEachFailureAndRefusesNamesOutsidePlugins() throws Exception {
        // These jars are already present at startup, where each fails and is skipped, so /pm load
        // can try them again. NeedsAbsent stops at the dependency check before its class "x" is
        // looked up.
        jar("NeedsAbsent", "name: NeedsAbsent\nmain: x\ndepend: [Absent]", "target/test-classes");
        jar("NoYml", null, "target/test-classes");
        jar("NoClass", "name: NoClass\nmain: Missing", "target/test-classes");
        // NoClass (class not found) and Nope (no file) both give the same generic error. "../x" is
        // refused before any load is tried.
        assertLines(run("op Steve", "Steve: /pm load NeedsAbsent", "Steve: /pm load NoYml", "Steve: /pm load NoClass",
                        "Steve: /pm load Nope", "Steve: /pm load ../x"),
                STEVE + "Plugin NeedsAbsent could not be loaded: Missing dependency",
                STEVE + "Plugin NoYml could not be loaded: Invalid Description",
                STEVE + "Plugin NoClass could not be loaded: Plugin Error, check logs for more Information",
                STEVE + "Plugin Nope could not be loaded: Plugin Error, check logs for more Information",
                STEVE + "Plugin ../x is not installed.");
    }

    @Test
    void filesListsThePluginJarsOrAFolder() throws Exception {
        // Ends in .bak, not .jar, so it must not be listed.
        Files.createFile(plugins.resolve("Old.jar.bak"));
        // "plugins" lists the jars, while "PluginManager" lists that plugin's data folder, which
        // holds the config.yml written on enable.
        String out = run("op Steve", "Steve: /pm files plugins", "Steve: /pm files PluginManager");
        assertTrue(out.contains("[Steve] Plugins:\n") && out.contains("[Steve] - Other.jar\n") && out.contains("[Steve] - PluginManager.jar\n"), out);
        assertFalse(out.contains("Old.jar.bak"), out);
        assertLines(out, "[Steve] Files in PluginManager:", "[Steve] - config.yml");
    }

    @Test
    void filesRefusesMissingNamesAndPlainFiles() throws Exception {
        assertLines(run("op Steve", "Steve: /pm files Nope", "Steve: /pm files Other.jar"),
                STEVE + "This file does not exist.", STEVE + "This is a file, not a folder.");
    }

    @Test
    void helpShowsTheHelpLines() throws Exception {
        assertLines(run("op Steve", "Steve: /pm help"), "[Steve] -----------------[PluginManager-Help]-----------------",
                "[Steve] Load: /pm load <jar>: loads plugins/<jar>.jar, then reloads",
                "[Steve] Reload: /pm reload <plugin>: disables it, enables it 3 s later",
                "[Steve] Disable: /pm disable <plugin>", "[Steve] Enable: /pm enable <plugin>",
                "[Steve] Files: /pm files <folder>: lists plugins/<folder>", "[Steve]        /pm files plugins lists the plugin jars");
    }

    @Test
    void wrongWordsGiveWrongArgumentsOrWrongSubcommand() throws Exception {
        assertLines(run("op Steve", "Steve: /pm", "Steve: /pm help x", "Steve: /pm nonsense"),
                WRONG, WRONG, STEVE + "Unknown subcommand, see /pm help.");
    }

    @Test
    void onlyAPlayerWithThePermissionMayUsePm() throws Exception {
        // "pm help" has no "name: /" part, so the console sends it. The console is a plain sender,
        // so its reply has no name prefix.
        assertLines(run("Alex: /pm help", "pm help"), "[Alex] [PluginManager] You may not use this command.", "Konsole nein");
    }
}
