/*
 * Tells listeners that a hero is about to prepare a skill and lets them cancel the preparation.
 * The hero, the skill and whether an admin command triggered it are all fixed values.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a hero prepares a skill. Listeners may cancel it.
 */
public class SkillPrepareEvent extends Event implements Cancellable {

    /**
     * Every instance shares this list, which getHandlers and getHandlerList must both return.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Hero hero;
    private final Skill skill;
    /**
     * There is no setter. Listeners can read whether an admin command caused this but cannot
     * change it.
     */
    private final boolean adminCommand;
    private boolean cancelled = false;

    public SkillPrepareEvent(Hero hero, Skill skill, boolean adminCommand) {
        this.hero = hero;
        this.skill = skill;
        this.adminCommand = adminCommand;
    }

    public Hero getHero() {
        return hero;
    }

    public Skill getSkill() {
        return skill;
    }

    public boolean isAdminCommand() {
        return adminCommand;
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
