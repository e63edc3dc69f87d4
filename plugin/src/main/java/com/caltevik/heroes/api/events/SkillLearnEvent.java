/*
 * Tells listeners that a hero is about to learn a skill and lets them cancel it. It also records
 * whether the learning comes from an admin command.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.skill.HeroSkill;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a hero learns a skill. Listeners may cancel it.
 */
public class SkillLearnEvent extends Event implements Cancellable {

    /**
     * Bukkit uses this shared list, through getHandlerList, to register and call listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    private final HeroSkill heroSkill;
    /**
     * It is fixed at construction, so listeners can allow admin grants while blocking ordinary
     * learning, or the reverse.
     */
    private final boolean adminCommand;
    private boolean cancelled = false;

    public SkillLearnEvent(HeroSkill heroSkill, boolean adminCommand) {
        this.heroSkill = heroSkill;
        this.adminCommand = adminCommand;
    }

    public HeroSkill getHeroSkill() {
        return heroSkill;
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
