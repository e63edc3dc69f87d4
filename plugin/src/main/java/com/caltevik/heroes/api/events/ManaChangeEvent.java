/*
 * Carries a proposed change of a hero's mana to listeners as a fixed starting value and a
 * replaceable final value. A listener may cancel the change or swap in another final value for the
 * firing code to apply.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the mana of a hero changes. Listeners may cancel the change or set another final
 * value.
 */
public class ManaChangeEvent extends Event implements Cancellable {

    /**
     * This single list is shared by all instances and returned by both getHandlers and
     * getHandlerList, as Bukkit requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    /**
     * It stays fixed, so listeners can compare it with the proposed value, e.g. 40 to 25 is a loss
     * of 15.
     */
    private final int initialMana;
    private int finalMana;
    private boolean cancelled = false;

    public ManaChangeEvent(Hero hero, int initialMana, int finalMana) {
        this.hero = hero;
        this.initialMana = initialMana;
        this.finalMana = finalMana;
    }

    public Hero getHero() {
        return hero;
    }

    public int getInitialMana() {
        return initialMana;
    }

    public int getFinalMana() {
        return finalMana;
    }

    /**
     * The value is stored as given, with no clamp to any range.
     */
    public void setFinalMana(int finalMana) {
        this.finalMana = finalMana;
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
