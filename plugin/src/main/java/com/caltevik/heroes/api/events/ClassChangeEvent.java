/*
 * Fired before a hero switches a class, it lets listeners veto the switch or alter its cost, while
 * the hero, both classes and the two flags stay fixed. Either class may be null, so listeners
 * should check getFrom and getTo before using them. The two flags are passed through as given; the
 * four-argument constructor sets both false.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a hero changes one of its classes. Listeners may cancel the change or change its
 * cost. The class changed from or to may be null.
 */
public class ClassChangeEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final HeroClass from;
    private final HeroClass to;
    /**
     * The only mutable value besides the cancelled flag; each listener sees the cost left by the
     * previous one.
     */
    private double cost;
    private final boolean secondary;
    private final boolean reset;
    /**
     * Starts false; a later listener can also clear a cancel made by an earlier one.
     */
    private boolean cancelled = false;

    public ClassChangeEvent(Hero hero, HeroClass from, HeroClass to, double cost) {
        this(hero, from, to, cost, false, false);
    }

    public ClassChangeEvent(Hero hero, HeroClass from, HeroClass to, double cost, boolean secondary, boolean reset) {
        this.hero = hero;
        this.from = from;
        this.to = to;
        this.cost = cost;
        this.secondary = secondary;
        this.reset = reset;
    }

    public Hero getHero() {
        return hero;
    }

    public HeroClass getFrom() {
        return from;
    }

    public HeroClass getTo() {
        return to;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public boolean isReset() {
        return reset;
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
