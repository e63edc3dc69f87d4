package com.caltevik.heroes.api;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A hit a hero took from an attack or projectile of another entity.
 */
public class HeroAttackDamageCause extends HeroDamageCause {

    /**
     * Kept as the raw entity, not as a character, so it may be a projectile.
     */
    private final Entity attacker;

    public HeroAttackDamageCause(double damage, DamageCause cause, Entity attacker) {
        super(damage, cause);
        this.attacker = attacker;
    }

    public Entity getAttacker() {
        return attacker;
    }
}
