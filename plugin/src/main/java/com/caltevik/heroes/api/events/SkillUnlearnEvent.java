/*
 * Reports to listeners that a hero has unlearned a skill. It cannot be cancelled, as the change
 * has already happened.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.skill.HeroSkill;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a hero unlearned a skill.
 */
public class SkillUnlearnEvent extends Event {

    /**
     * This list is shared by all instances of this event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final HeroSkill heroSkill;

    public SkillUnlearnEvent(HeroSkill heroSkill) {
        this.heroSkill = heroSkill;
    }

    public HeroSkill getHeroSkill() {
        return heroSkill;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
