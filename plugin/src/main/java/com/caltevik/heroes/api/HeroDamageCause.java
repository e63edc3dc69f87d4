/*
 * Base record for hits a hero took; subclasses add the attacking entity or skill behind the hit.
 */
package com.caltevik.heroes.api;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A hit a hero took.
 */
public class HeroDamageCause extends CharacterDamageCause {

    public HeroDamageCause(double damage, DamageCause cause) {
        super(damage, cause);
    }
}
