package to.hc.common.bukkit;

/**
 * Mirrors Minecraft's IAttribute at an API level.
 * Used to be more explicit about which attributes are actually supported and which aren't, i.e.
 * It is impossible to set a value to 'HORSE_JUMP_STRENGTH'
 */
public enum CraftAttribute {

    /**
     * Only these five attributes can be set; each must be mapped in every compat implementation.
     */
    MAX_HEALTH,

    FOLLOW_RANGE,

    KNOCKBACK_RESISTANCE,

    MOVEMENT_SPEED,

    ATTACK_DAMAGE;

}
