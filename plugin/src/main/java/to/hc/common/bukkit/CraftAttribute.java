/*
 * Lists the six living-entity attributes, ARMOR included, that the compat classes read and write
 * by constant.
 */
package to.hc.common.bukkit;

public enum CraftAttribute
{
    /**
     * Generic.maxHealth
     */
    MAX_HEALTH,
    /**
     * Generic.followRange
     */
    FOLLOW_RANGE,
    /**
     * Generic.knockbackResistance
     */
    KNOCKBACK_RESISTANCE,
    /**
     * Generic.movementSpeed
     */
    MOVEMENT_SPEED,
    /**
     * Generic.attackDamage
     */
    ATTACK_DAMAGE,
    /**
     * Generic.armor
     */
    ARMOR,
    ;
}
