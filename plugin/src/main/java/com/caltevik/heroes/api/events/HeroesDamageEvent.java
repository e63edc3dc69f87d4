package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Called when a character damages another one with a weapon or a projectile. Listeners may cancel
 * the hit or change the damage, which starts as the damage of the Bukkit event.
 */
public abstract class HeroesDamageEvent extends Event implements Cancellable {

    /**
     * Declares no handler list of its own. Each concrete subclass, such as ProjectileDamageEvent,
     * declares one, and listeners register on that subclass.
     */
    private final CharacterTemplate damager;
    private final CharacterTemplate entity;
    private final DamageCause cause;
    private double damage;
    private boolean cancelled = false;

    /**
     * Copies the cause and damage once. Later changes to the Bukkit event are not seen here, and
     * setDamage never writes back to it.
     */
    protected HeroesDamageEvent(CharacterTemplate damager, CharacterTemplate entity, EntityDamageByEntityEvent event) {
        this.damager = damager;
        this.entity = entity;
        this.cause = event.getCause();
        this.damage = event.getDamage();
    }

    public CharacterTemplate getDamager() {
        return damager;
    }

    public CharacterTemplate getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
