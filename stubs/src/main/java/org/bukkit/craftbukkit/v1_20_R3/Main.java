// Stand-in of the Minecraft server (CraftBukkit), written for this project: the entry point, which boots the server and reads console lines.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Main [--dir DIR] [--with Name,Name]: boots in DIR (default run/) with the plugin on the class path and the
// stand-in plugins named, runs the lines read from standard input until "stop" or its end, then stops.
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("run");
        List<String> with = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--dir")) {
                dir = new File(args[i + 1]);
            } else if (args[i].equals("--with")) {
                with.addAll(Arrays.asList(args[i + 1].split(",")));
            } else {
                throw new IllegalArgumentException("Usage: Main [--dir DIR] [--with Name,Name]");
            }
        }
        CraftServer server = CraftServer.start(dir, with);
        server.tick(1); // the first tick runs what plugins scheduled at start (MythicMobs reads its skills then)
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.runConsoleLine(line)) {
            // each line runs in runConsoleLine
        }
        server.shutdown();
    }
}
