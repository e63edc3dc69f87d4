/*
 * Reports a level change of a hero in one class, from the old level to the new one, with a flag
 * for mastering. It is read-only and cannot be cancelled, so listeners can only observe it.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the level of a hero in a class changes.
 */
public class HeroChangeLevelEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final HeroClass heroClass;
    /**
     * Both levels are stored as given, so to may be lower than from; nothing here orders them.
     */
    private final int from;
    private final int to;
    private final boolean mastering;

    /**
     * Shorthand for a change with mastering false, for example from level 4 to level 5.
     */
    public HeroChangeLevelEvent(Hero hero, HeroClass heroClass, int from, int to) {
        this(hero, heroClass, from, to, false);
    }

    public HeroChangeLevelEvent(Hero hero, HeroClass heroClass, int from, int to, boolean mastering) {
        this.hero = hero;
        this.heroClass = heroClass;
        this.from = from;
        this.to = to;
        this.mastering = mastering;
    }

    public Hero getHero() {
        return hero;
    }

    public HeroClass getHeroClass() {
        return heroClass;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public boolean isMastering() {
        return mastering;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
