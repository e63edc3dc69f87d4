/*
 * Carries damage that a MythicMobs mechanic deals between two characters outside a skill use.
 * Listeners may cancel it or replace the amount. Because it has its own handler list, listeners of
 * SkillDamageEvent or of the weapon and projectile events do not receive it.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a MythicMobs mechanic deals damage outside of a skill use. Listeners may cancel it or
 * change the damage.
 */
public class MythicDamageEvent extends Event implements Cancellable {

    /**
     * This list belongs to this class alone, so only listeners registered for MythicDamageEvent
     * itself are called.
     */
    private static final HandlerList handlers = new HandlerList();

    private final CharacterTemplate damager;
    private final CharacterTemplate entity;
    /**
     * It starts as the constructor's amount, and each listener sees the value left by the one
     * before it.
     */
    private double damage;
    private boolean cancelled = false;

    public MythicDamageEvent(CharacterTemplate damager, CharacterTemplate entity, double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public CharacterTemplate getDamager() {
        return damager;
    }

    public CharacterTemplate getEntity() {
        return entity;
    }

    public double getDamage() {
        return damage;
    }

    /**
     * The value is taken as given. A listener may set 0 or any other double.
     */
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
