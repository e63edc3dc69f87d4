/*
 * Announces that a hero went from having no opponents into combat, with the entity involved and
 * the reason taken from the combat effect. Every field is fixed and the event cannot be cancelled,
 * so listeners can only react to it.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.CombatEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a hero enters combat from having no opponents.
 */
public class HeroEnterCombatEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    /**
     * Stored as given, alongside the reason; neither is checked for null.
     */
    private final LivingEntity target;
    private final CombatEffect.CombatReason reason;

    public HeroEnterCombatEvent(Hero hero, LivingEntity target, CombatEffect.CombatReason reason) {
        this.hero = hero;
        this.target = target;
        this.reason = reason;
    }

    public Hero getHero() {
        return hero;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public CombatEffect.CombatReason getReason() {
        return reason;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
