// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH,
    GENERIC_FOLLOW_RANGE,
    GENERIC_KNOCKBACK_RESISTANCE,
    GENERIC_MOVEMENT_SPEED,
    GENERIC_ATTACK_DAMAGE,
    GENERIC_ARMOR
}
