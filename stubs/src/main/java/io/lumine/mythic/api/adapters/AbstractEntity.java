// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.adapters;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** A Bukkit entity as skills see it; equal when the entities are. */
public class AbstractEntity {
    private final Entity entity;

    public AbstractEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getBukkitEntity() {
        return entity;
    }

    public UUID getUniqueId() {
        return entity.getUniqueId();
    }

    public boolean isDead() {
        return entity.isDead();
    }

    public boolean isLiving() {
        return entity instanceof LivingEntity;
    }

    /** The health of a living entity, 0 for others. */
    public double getHealth() {
        return isLiving() ? ((LivingEntity) entity).getHealth() : 0;
    }

    public boolean isPlayer() {
        return entity instanceof Player;
    }

    /** This entity as a player; isPlayer() on it tells whether it is one. */
    public AbstractPlayer asPlayer() {
        return new AbstractPlayer(entity);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AbstractEntity && ((AbstractEntity) obj).getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
