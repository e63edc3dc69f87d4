/*
 * Carries a proposed change of a hero's shield as a fixed starting float and a replaceable final
 * float. A listener may cancel the change or set another final value, which the firing code reads
 * back.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the shield of a hero changes. Listeners may cancel the change or set another final
 * value.
 */
public class ShieldChangeEvent extends Event implements Cancellable {

    /**
     * One list is shared by all instances and returned from both the instance and the static
     * getter, as Bukkit requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    /**
     * It is never changed after construction, so listeners can work out the size of the change
     * against the final value.
     */
    private final float initialShield;
    private float finalShield;
    private boolean cancelled = false;

    public ShieldChangeEvent(Hero hero, float initialShield, float finalShield) {
        this.hero = hero;
        this.initialShield = initialShield;
        this.finalShield = finalShield;
    }

    public Hero getHero() {
        return hero;
    }

    public float getInitialShield() {
        return initialShield;
    }

    public float getFinalShield() {
        return finalShield;
    }

    /**
     * The value is stored unchecked. A listener could set, for example, a final value below 0.
     */
    public void setFinalShield(float finalShield) {
        this.finalShield = finalShield;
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
