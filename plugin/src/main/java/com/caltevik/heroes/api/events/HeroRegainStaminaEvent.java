/*
 * Carries one stamina gain of a hero, together with the skill it came from, out to Bukkit
 * listeners. Listeners may cancel it, replace the amount through setDelta, or raise the
 * skipEffectCheck flag, and the code that fired the event reads these values back afterwards.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a hero regains stamina. Listeners may cancel the gain or change the amount.
 */
public class HeroRegainStaminaEvent extends Event implements Cancellable {

    /**
     * One list is shared by every instance. Bukkit looks it up through the static getHandlerList
     * when listeners register, and getHandlers must hand back that same list.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    /**
     * This is the only mutable amount: it starts as the constructor's value and a listener may
     * overwrite it.
     */
    private int delta;
    private final Skill skill;
    /**
     * It starts false and changes only when a listener sets it.
     */
    private boolean skipEffectCheck = false;
    private boolean cancelled = false;

    public HeroRegainStaminaEvent(Hero hero, int delta, Skill skill) {
        this.hero = hero;
        this.delta = delta;
        this.skill = skill;
    }

    public Hero getHero() {
        return hero;
    }

    /**
     * The int field is boxed on return, so the result is never null.
     */
    public Integer getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public Skill getSkill() {
        return skill;
    }

    public boolean isSkipEffectCheck() {
        return skipEffectCheck;
    }

    public void setSkipEffectCheck(boolean skipEffectCheck) {
        this.skipEffectCheck = skipEffectCheck;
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
