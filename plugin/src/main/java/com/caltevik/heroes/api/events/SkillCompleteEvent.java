/*
 * Reports a finished use of an active skill by a hero, with its result. It does not implement
 * Cancellable, so listeners only observe the use and have nothing to undo.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a hero used an active skill.
 */
public class SkillCompleteEvent extends Event {

    /**
     * The list is shared by every instance of this event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final ActiveSkill skill;
    /**
     * The result is final with no setter, so listeners read the outcome but cannot replace it.
     */
    private final SkillResult result;

    public SkillCompleteEvent(Hero hero, ActiveSkill skill, SkillResult result) {
        this.hero = hero;
        this.skill = skill;
        this.result = result;
    }

    public Hero getHero() {
        return hero;
    }

    public ActiveSkill getSkill() {
        return skill;
    }

    public SkillResult getResult() {
        return result;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
