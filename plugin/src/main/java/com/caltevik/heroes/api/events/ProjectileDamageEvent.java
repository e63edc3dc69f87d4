/*
 * Marks a projectile hit of one character on another, reusing the damager, target, cause, damage
 * and cancel state of HeroesDamageEvent.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Called when a projectile of a character hits another one.
 */
public class ProjectileDamageEvent extends HeroesDamageEvent {

    /**
     * It is separate from WeaponDamageEvent's list, so listeners register for projectile hits on
     * their own.
     */
    private static final HandlerList handlers = new HandlerList();

    public ProjectileDamageEvent(CharacterTemplate damager, CharacterTemplate entity, EntityDamageByEntityEvent event) {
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
