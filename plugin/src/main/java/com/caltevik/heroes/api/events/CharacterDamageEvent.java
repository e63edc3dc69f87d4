/*
 * Describes damage to an entity from a source other than a character, as a Bukkit DamageCause and
 * an amount. Listeners may rewrite the damage or cancel the event; the entity and cause stay
 * fixed.
 */
package com.caltevik.heroes.api.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Called when a character takes damage that is not from another character. Listeners may cancel it
 * or change the damage.
 */
public class CharacterDamageEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Entity entity;
    private final DamageCause cause;
    /**
     * Mutable so listeners, running in turn, can each adjust it; getDamage returns the value the
     * last listener set.
     */
    private double damage;
    /**
     * Starts false; any listener may set it either way, so a later listener can undo an earlier
     * cancel.
     */
    private boolean cancelled = false;

    public CharacterDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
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

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
