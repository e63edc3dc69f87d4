/*
 * Lets listeners rewrite the attribute point value before it is stored. The hero and class are
 * fixed, while the value starts as the constructor argument and ends as whatever the last listener
 * set.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the attribute allocation points a hero has for a class change. The value left in the
 * event is the one stored.
 */
public class AttributeAllocationPointsChangeEvent extends Event {

    /**
     * Static, so Bukkit keeps one listener list per event class rather than one per instance.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final HeroClass heroClass;
    /**
     * Not final, so each listener sees the value left by the ones before it, and
     * getAllocationPointChangeValue returns the last one set.
     */
    private int allocationPointChangeValue;

    public AttributeAllocationPointsChangeEvent(Hero hero, HeroClass heroClass, int allocationPointChangeValue) {
        this.hero = hero;
        this.heroClass = heroClass;
        this.allocationPointChangeValue = allocationPointChangeValue;
    }

    public Hero getHero() {
        return hero;
    }

    public HeroClass getHeroClass() {
        return heroClass;
    }

    public int getAllocationPointChangeValue() {
        return allocationPointChangeValue;
    }

    public void setAllocationPointChangeValue(int allocationPointChangeValue) {
        this.allocationPointChangeValue = allocationPointChangeValue;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
