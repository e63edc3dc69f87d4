/*
 * Shows a non-player entity's current and maximum health in its custom name for a short time, then
 * puts the name back. render saves the name through CustomNameManager, rewrites it, and schedules
 * a sync task that calls remove. taskMap links entity IDs to scheduler task IDs, so a new render
 * or the entity's death cancels the restore that is still pending. Players are ignored by both
 * render and remove.
 */
package com.caltevik.heroes.ui;

import com.google.common.collect.Maps;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CustomNameManager;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class EntityHealthDisplay implements Listener {
    /**
     * The delay is given to the Bukkit scheduler in server ticks, so 200 ticks is about ten
     * seconds at 20 ticks per second.
     */
    private static final long DISPLAY_TIME = 200;
    /**
     * Maps an entity ID to the ID of its scheduled restore task; an entry lives only while a
     * restore is pending.
     */
    private static final Map<Integer, Integer> taskMap = Maps.newHashMap();

    @EventHandler
    public void processEntityDeath(EntityDeathEvent event) {
        // On death the name is restored at once and the pending task is cancelled, so it does not
        // fire later.
        remove(event.getEntity());
    }

    public static void render(final LivingEntity entity) {
        if (entity instanceof Player) return;

        // Remove any existing task
        cancelTask(entity);

        // Health per CustomNames
        int health = (int) Math.ceil(entity.getHealth());
        // Both values are rounded up, so 0.4 health still shows as 1 rather than 0, and 7.2 shows
        // as 8.
        int maxHealth = (int) Math.ceil(entity.getMaxHealth());

        // Store their custom name
        CustomNameManager.storeCustomName(entity);

        // Update entity custom name and make sure it's visible
        entity.setCustomName(CustomNameManager.getCustomName(entity) + CustomNameManager.HEALTH_IDENTIFIER + health + "/" + maxHealth);
        entity.setCustomNameVisible(true);

        // Schedule a task to restore their original name once time expires
        taskMap.put(entity.getEntityId(), Bukkit.getScheduler().scheduleSyncDelayedTask(Heroes.getInstance(), new Runnable() {
            @Override
            public void run() {
                // When the task fires, remove restores the name, and its cancelTask call drops
                // this finished task's entry from taskMap.
                remove(entity);
            }
        }, DISPLAY_TIME));
    }

    public static void remove(final LivingEntity entity) {
        if (entity instanceof Player) return;

        // The name is restored first; cancelling afterwards just clears any pending task and its
        // map entry.
        CustomNameManager.restoreOriginalName(entity);
        cancelTask(entity);
    }

    private static void cancelTask(LivingEntity entity) {
        if (taskMap.containsKey(entity.getEntityId())) {
            // map remove hands back the stored task ID, so the lookup and the cleanup happen in
            // one step.
            Bukkit.getScheduler().cancelTask(taskMap.remove(entity.getEntityId()));
        }
    }

}
