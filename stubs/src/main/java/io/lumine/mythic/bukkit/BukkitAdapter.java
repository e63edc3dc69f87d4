// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** Wraps Bukkit objects the way skills see them. */
public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static AbstractPlayer adapt(Player player) {
        return new AbstractPlayer(player);
    }

    public static AbstractEntity adapt(Entity entity) {
        return new AbstractEntity(entity);
    }

    public static AbstractLocation adapt(Location location) {
        return new AbstractLocation(location);
    }
}
