/*
 * Carries a proposed change of a hero's stamina to listeners as a fixed starting value and a
 * replaceable final value. A listener may cancel the change or set another final stamina, which
 * the firing code reads back.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the stamina of a hero changes. Listeners may cancel the change or set another final
 * value.
 */
public class StaminaChangeEvent extends Event implements Cancellable {

    /**
     * One list is shared by all instances, reached by Bukkit through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    /**
     * It never changes after construction, so the change is final minus initial, e.g. 30 to 18 is
     * -12.
     */
    private final int initialStamina;
    private int finalStamina;
    private boolean cancelled = false;

    public StaminaChangeEvent(Hero hero, int initialStamina, int finalStamina) {
        this.hero = hero;
        this.initialStamina = initialStamina;
        this.finalStamina = finalStamina;
    }

    public Hero getHero() {
        return hero;
    }

    public int getInitialStamina() {
        return initialStamina;
    }

    public int getFinalStamina() {
        return finalStamina;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setFinalStamina(int finalStamina) {
        this.finalStamina = finalStamina;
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
