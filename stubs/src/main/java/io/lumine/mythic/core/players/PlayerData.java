// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.players;

import java.util.UUID;

/** The MythicMobs profile of a player. */
public class PlayerData {
    private final UUID uniqueId;

    public PlayerData(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
