/*
 * Reports that a hero has unprepared a skill. It carries the hero and the skill and cannot be
 * cancelled, so listeners only react.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a hero unprepared a skill.
 */
public class SkillUnprepareEvent extends Event {

    /**
     * Every instance shares this list, as Bukkit requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final Skill skill;

    public SkillUnprepareEvent(Hero hero, Skill skill) {
        this.hero = hero;
        this.skill = skill;
    }

    public Hero getHero() {
        return hero;
    }

    public Skill getSkill() {
        return skill;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
