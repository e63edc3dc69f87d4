package com.caltevik.heroes.api;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Records a hit a character took: the damage, its cause and when it happened.
 */
public abstract class CharacterDamageCause {

    private final double damage;
    private final DamageCause cause;
    private final long timeOfDamage;

    protected CharacterDamageCause(double damage, DamageCause cause) {
        this.damage = damage;
        this.cause = cause;
        // The time is taken when the object is built, so create the cause at the moment of the
        // hit.
        this.timeOfDamage = System.currentTimeMillis();
    }

    public double getDamage() {
        return damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    /**
     * @return the time of the hit, in milliseconds since the epoch.
     */
    public long getTimeOfDamage() {
        return timeOfDamage;
    }
}
