/*
 * Carries damage a skill is about to deal to a character, with the caster and skill wrapped in a
 * SkillUseInfo. Listeners may cancel the hit or replace the damage, and the firing code reads the
 * final amount back.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.api.SkillUseInfo;
import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a skill damages a character. Listeners may cancel it or change the damage.
 */
public class SkillDamageEvent extends Event implements Cancellable {

    /**
     * One list serves every instance and is returned by both getters.
     */
    private static final HandlerList handlers = new HandlerList();

    private final CharacterTemplate entity;
    /**
     * This is the only mutable value. Each listener sees the damage as left by the listeners
     * before it.
     */
    private double damage;
    /**
     * It holds both the character and the skill, since CharacterDamageManager builds each
     * SkillUseInfo from those two.
     */
    private final SkillUseInfo damager;
    private boolean cancelled = false;

    public SkillDamageEvent(CharacterTemplate entity, double damage, SkillUseInfo damager) {
        this.entity = entity;
        this.damage = damage;
        this.damager = damager;
    }

    public CharacterTemplate getEntity() {
        return entity;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public SkillUseInfo getDamager() {
        return damager;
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
