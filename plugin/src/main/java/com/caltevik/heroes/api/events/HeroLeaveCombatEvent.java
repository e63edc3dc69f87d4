/*
 * Tells listeners that a hero left combat and why, using the leave reason from the combat effect.
 * It holds no target and has no setters or cancel flag, so it is a notice only.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.CombatEffect;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a hero leaves combat.
 */
public class HeroLeaveCombatEvent extends Event {

    /**
     * Static, so every instance reports the same list through both accessors.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final CombatEffect.LeaveCombatReason reason;

    public HeroLeaveCombatEvent(Hero hero, CombatEffect.LeaveCombatReason reason) {
        this.hero = hero;
        this.reason = reason;
    }

    public Hero getHero() {
        return hero;
    }

    public CombatEffect.LeaveCombatReason getReason() {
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
