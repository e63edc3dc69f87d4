// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.players;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** One profile per player, made on first use. */
public class PlayerManager {
    private final Map<UUID, PlayerData> profiles = new ConcurrentHashMap<>();

    /** The player's profile, or null when the entity is not a player. */
    public PlayerData getProfile(AbstractPlayer player) {
        return player.isPlayer() ? profiles.computeIfAbsent(player.getUniqueId(), PlayerData::new) : null;
    }
}
