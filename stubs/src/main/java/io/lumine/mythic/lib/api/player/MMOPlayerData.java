// Stand-in of the MythicLib API, written for this project from the plugin's calls.
package io.lumine.mythic.lib.api.player;

import io.lumine.mythic.lib.api.stat.StatMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The MMO data of each player who has joined, kept by player id. */
public class MMOPlayerData {
    private static final Map<UUID, MMOPlayerData> data = new ConcurrentHashMap<>();
    private final StatMap statMap = new StatMap();

    private MMOPlayerData() {
    }

    /** Gives the player data unless they have some, and returns theirs. */
    public static MMOPlayerData setup(UUID id) {
        return data.computeIfAbsent(id, key -> new MMOPlayerData());
    }

    public static boolean has(UUID id) {
        return data.containsKey(id);
    }

    /** The player's data, or null. */
    public static MMOPlayerData get(UUID id) {
        return data.get(id);
    }

    public StatMap getStatMap() {
        return statMap;
    }
}
