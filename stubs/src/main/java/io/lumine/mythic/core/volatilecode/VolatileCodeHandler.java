// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/** The server-specific parts MythicMobs drives mobs through. */
public class VolatileCodeHandler {
    private final AIHandler aiHandler = new AIHandler();

    public AIHandler getAIHandler() {
        return aiHandler;
    }

    public static class AIHandler {
        /** Moves the entity one step of at most speed blocks straight toward the location, in the same world. */
        public void navigateToLocation(AbstractEntity entity, AbstractLocation location, double speed) {
            Entity bukkitEntity = entity.getBukkitEntity();
            Location from = bukkitEntity.getLocation();
            Location to = location.toBukkit();
            if (from.getWorld() != to.getWorld()) {
                return;
            }
            double distance = from.distance(to);
            if (distance > 0) {
                Vector step = to.toVector().subtract(from.toVector()).normalize().multiply(Math.min(speed, distance));
                // Teleports straight, through any blocks; MythicMobs itself walks the mob along a
                // found path.
                bukkitEntity.teleport(from.clone().add(step));
            }
        }
    }
}
