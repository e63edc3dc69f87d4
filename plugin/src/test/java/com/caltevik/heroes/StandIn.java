package com.caltevik.heroes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
        this(Map.of(), standInPlugins);
    }

    /**
     * Writes the files first (a path under the server folder, e.g. "plugins/Heroes/config.yml", and its
     * text), so that the plugins find them when they are enabled.
     */
    public StandIn(Map<String, String> files, String... standInPlugins) throws IOException {
        dir = Files.createTempDirectory("heroes-server").toFile();
        for (Map.Entry<String, String> file : files.entrySet()) {
            File target = new File(dir, file.getKey());
            target.getParentFile().mkdirs();
            Files.writeString(target.toPath(), file.getValue());
        }
        server = CraftServer.start(dir, Arrays.asList(standInPlugins));
    }

    /** A name no earlier run has used, so that the hero is new to the database. */
    public static String newName(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16 - prefix.length());
    }

    public CraftPlayer join(String name) {
        return server.join(name);
    }

    /** Runs the console line and returns what the player (or the console, for null) received meanwhile. */
    public List<String> run(CraftPlayer receiver, String line) {
        List<String> messages = receiver == null ? server.getConsoleSender().getReceivedMessages() : receiver.getReceivedMessages();
        int before = messages.size();
        server.runConsoleLine(line);
        return List.copyOf(messages.subList(before, messages.size()));
    }

    /** The player runs the command line (with its leading slash) and gets back what was sent to him. */
    public List<String> as(CraftPlayer player, String commandLine) {
        return run(player, "as " + player.getName() + " " + commandLine);
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
