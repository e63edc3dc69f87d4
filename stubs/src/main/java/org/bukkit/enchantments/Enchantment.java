// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", "protection");
    public static final Enchantment PROTECTION_FIRE = new Enchantment("PROTECTION_FIRE", "fire_protection");
    public static final Enchantment PROTECTION_FALL = new Enchantment("PROTECTION_FALL", "feather_falling");
    public static final Enchantment PROTECTION_EXPLOSIONS = new Enchantment("PROTECTION_EXPLOSIONS", "blast_protection");
    public static final Enchantment PROTECTION_PROJECTILE = new Enchantment("PROTECTION_PROJECTILE", "projectile_protection");
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", "sharpness");
    public static final Enchantment DAMAGE_UNDEAD = new Enchantment("DAMAGE_UNDEAD", "smite");
    public static final Enchantment DAMAGE_ARTHROPODS = new Enchantment("DAMAGE_ARTHROPODS", "bane_of_arthropods");
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT", "fire_aspect");
    public static final Enchantment ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE", "power");

    private final NamespacedKey key;

    private Enchantment(String name, String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_NAME.put(name, this);
    }

    // By the constant's name, or null.
    public static Enchantment getByName(String name) {
        // Only the ten constants above can be found here, so any other enchantment's name gives
        // null, while Bukkit also finds every other vanilla enchantment by its old name.
        return BY_NAME.get(name);
    }


    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
