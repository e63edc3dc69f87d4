// Stand-in of the Herochat API, written for this project from the plugin's calls.
package com.dthielke.herochat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** One Chatter per player, made on first use. */
public class ChatterManager {
    private final Map<UUID, Chatter> chatters = new ConcurrentHashMap<>();

    public Chatter getChatter(Player player) {
        return chatters.computeIfAbsent(player.getUniqueId(), id -> new Chatter(player));
    }
}
