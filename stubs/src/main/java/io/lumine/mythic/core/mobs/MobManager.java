// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.LivingEntity;

/** The active mobs, by entity id. */
public class MobManager {
    private final Map<UUID, ActiveMob> mobs = new ConcurrentHashMap<>();

    /** Makes the entity an active mob with that name and damage, and a threat table if asked. */
    public ActiveMob registerActiveMob(LivingEntity entity, String displayName, double damage, boolean useThreatTable) {
        ActiveMob mob = new ActiveMob(BukkitAdapter.adapt(entity), displayName, damage, useThreatTable);
        mobs.put(entity.getUniqueId(), mob);
        return mob;
    }

    public void unregisterActiveMob(UUID id) {
        mobs.remove(id);
    }

    public Optional<ActiveMob> getActiveMob(UUID id) {
        return Optional.ofNullable(mobs.get(id));
    }
}
