/*
 * Marks a melee hit of one character on another, reusing the damager, target, cause, damage and
 * cancel state of HeroesDamageEvent.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Called when a character hits another one in melee.
 */
public class WeaponDamageEvent extends HeroesDamageEvent {

    /**
     * This list is separate from ProjectileDamageEvent's, so melee listeners never receive
     * projectile hits.
     */
    private static final HandlerList handlers = new HandlerList();

    public WeaponDamageEvent(CharacterTemplate damager, CharacterTemplate entity, EntityDamageByEntityEvent event) {
        super(damager, entity, event);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
