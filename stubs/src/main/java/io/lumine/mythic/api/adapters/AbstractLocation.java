// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.adapters;

import org.bukkit.Location;

/** A Bukkit location as skills see it. */
public class AbstractLocation {
    private final Location location;

    public AbstractLocation(Location location) {
        this.location = location.clone();
    }

    public Location toBukkit() {
        return location.clone();
    }
}
