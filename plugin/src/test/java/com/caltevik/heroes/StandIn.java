package com.caltevik.heroes;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

/**
 * Test helper: the stand-in server started in a new folder with the plugin (from plugin.yml on the
 * class path) and the named stand-in plugins, driven by console lines as a user drives it.
 */
public final class StandIn implements AutoCloseable {

    public final CraftServer server;
    public final File dir;

    public StandIn(String... standInPlugins) throws IOException {
        this(Files.createTempDirectory("heroes-server").toFile(), standInPlugins);
    }

    /** Starts in the given folder, e.g. one whose plugins/<Name>/ files a test wrote first, or that a closed server used. */
    public StandIn(File dir, String... standInPlugins) throws IOException {
        this.dir = dir;
        // With no names given, only the plugin itself is started.
        server = CraftServer.start(dir, Arrays.asList(standInPlugins));
    }

    /**
     * Starts the server after writing the plugin's config.yml: its defaults, with the values that the
     * YAML text sets in their place.
     */
    public static StandIn withConfig(String yaml, String... standInPlugins) throws IOException {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                new InputStreamReader(StandIn.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        YamlConfiguration changes = new YamlConfiguration();
        try {
            changes.loadFromString(yaml);
        } catch (InvalidConfigurationException e) {
            // Text that does not parse is a mistake in the test, so it is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        // getKeys(true) lists every nested path. Sections are skipped, so only leaf values are set
        // and every key the text does not name keeps its default. For example, "a:\n  b: 1" sets
        // only "a.b".
        for (String key : changes.getKeys(true)) {
            if (!changes.isConfigurationSection(key)) {
                config.set(key, changes.get(key));
            }
        }
        config.save(new File(dir, "plugins/Heroes/config.yml"));
        return new StandIn(dir, standInPlugins);
    }

    /** A name no earlier run has used, so that the hero is new to the database. */
    public static String newName(String prefix) {
        // The result is always 16 characters: the prefix plus enough hex from a random UUID, e.g.
        // "Du" plus 14 hex digits. A prefix longer than 16 characters throws.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16 - prefix.length());
    }

    public CraftPlayer join(String name) {
        return server.join(name);
    }

    /** Runs the console line and returns what the player (or the console, for null) received meanwhile. */
    public List<String> run(CraftPlayer receiver, String line) {
        List<String> messages = receiver == null ? server.getConsoleSender().getReceivedMessages() : receiver.getReceivedMessages();
        // The size taken before the line runs marks where this line's output starts, since
        // messages are appended to the live list.
        int before = messages.size();
        server.runConsoleLine(line);
        // The slice is copied, so later messages do not change the returned list.
        return List.copyOf(messages.subList(before, messages.size()));
    }

    /** The player runs the command line (with its leading slash) and gets back what was sent to him. */
    public List<String> as(CraftPlayer player, String commandLine) {
        // Going through the console's "as" line collects what the player receives, not what the
        // console does.
        return run(player, "as " + player.getName() + " " + commandLine);
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
