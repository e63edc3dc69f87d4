/*
 * Carries a pending experience change for a hero in one class, along with its source type and a
 * location. Listeners may cancel the change or replace the amount through setExpGain, after which
 * getExpChange returns the new value. Everything else stays as constructed. The setter and the
 * getter have different names but act on the same field.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the experience of a hero in a class changes. Listeners may cancel the change or set
 * another amount.
 */
public class ExperienceChangeEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final HeroClass heroClass;
    /**
     * Set by the constructor and replaced by setExpGain; listeners later in the order see the
     * replaced value.
     */
    private double expChange;
    private final HeroClass.ExperienceType source;
    /**
     * Passed through unchanged; the event does not check it for null.
     */
    private final Location location;
    private boolean cancelled = false;

    public ExperienceChangeEvent(Hero hero, HeroClass heroClass, double expChange, HeroClass.ExperienceType source, Location location) {
        this.hero = hero;
        this.heroClass = heroClass;
        this.expChange = expChange;
        this.source = source;
        this.location = location;
    }

    public Hero getHero() {
        return hero;
    }

    public HeroClass getHeroClass() {
        return heroClass;
    }

    public double getExpChange() {
        return expChange;
    }

    public void setExpGain(double expChange) {
        this.expChange = expChange;
    }

    public HeroClass.ExperienceType getSource() {
        return source;
    }

    public Location getLocation() {
        return location;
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
