package com.caltevik.heroes.characters;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Keeps the names mobs had before a health display was written into their custom name, so the
 * display can be taken off again and messages can name the mob without it.
 */
public class CustomNameManager {

    /**
     * Separates the mob's name from the health figures in a displayed name, e.g. "Zombie ❤ 12/20".
     */
    public static final String HEALTH_IDENTIFIER = ChatColor.RED + " \u2764 " + ChatColor.WHITE;

    /**
     * Keyed by entity UUID. An entry lasts from storeCustomName until restoreOriginalName, and the
     * name getters read it without removing it.
     */
    private static final Map<UUID, StoredName> originalNames = new ConcurrentHashMap<>();

    /**
     * Stores the entity's current custom name and its visibility, unless they are already stored,
     * so a name showing the health display is never taken for the original.
     */
    public static void storeCustomName(LivingEntity entity) {
        // The lambda runs only when no entry exists, so a later call made while the health display
        // shows keeps the first pair. A null custom name is stored as null.
        originalNames.computeIfAbsent(entity.getUniqueId(),
                id -> new StoredName(entity.getCustomName(), entity.isCustomNameVisible()));
    }

    /**
     * The name the entity had before any health display: its stored custom name, else its current
     * custom name, else the name of its type.
     */
    public static String getCustomName(LivingEntity entity) {
        StoredName stored = originalNames.get(entity.getUniqueId());
        // Once an entry exists, a stored null means no custom name and falls through to the type
        // name. The current custom name, which may carry the display, is not used.
        String customName = stored != null ? stored.name : entity.getCustomName();
        return customName != null ? customName : entity.getType().getName();
    }

    /**
     * Puts back the stored name and visibility and forgets them. Nothing happens when no name was
     * stored.
     */
    public static void restoreOriginalName(LivingEntity entity) {
        // Removing while fetching means a second restore finds nothing and does nothing.
        StoredName stored = originalNames.remove(entity.getUniqueId());
        if (stored == null) {
            return;
        }
        // A stored null clears the custom name.
        entity.setCustomName(stored.name);
        entity.setCustomNameVisible(stored.visible);
    }

    /**
     * The name to show in messages: a player's name, or a mob's name without its health display.
     */
    public static String getName(Entity entity) {
        if (entity instanceof Player) {
            return ((Player) entity).getName();
        }
        if (entity instanceof LivingEntity) {
            return getCustomName((LivingEntity) entity);
        }
        return entity.getType().getName();
    }

    public static String getName(Monster monster) {
        return getName(monster.getEntity());
    }

    /**
     * Holds the name, which may be null, together with its visibility, so that restore puts both
     * back.
     */
    private static class StoredName {
        private final String name;
        private final boolean visible;

        private StoredName(String name, boolean visible) {
            this.name = name;
            this.visible = visible;
        }
    }
}
