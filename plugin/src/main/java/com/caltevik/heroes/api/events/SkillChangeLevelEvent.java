/*
 * Tells listeners that a hero's skill is about to move from one level to another and lets them
 * veto the move. The levels and the admin flag are fixed at construction, so a listener can only
 * cancel, not redirect the change.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.skill.HeroSkill;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before the level of a skill of a hero changes. Listeners may cancel it.
 */
public class SkillChangeLevelEvent extends Event implements Cancellable {

    /**
     * Bukkit reaches this shared list through getHandlerList when registering listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    private final HeroSkill heroSkill;
    private final int from;
    /**
     * There is no setter, so listeners cannot change the level being set, e.g. turn a 2 to 3
     * change into 2 to 4.
     */
    private final int to;
    /**
     * Listeners can read this to treat a change made through an admin command differently from a
     * normal one.
     */
    private final boolean adminCommand;
    private boolean cancelled = false;

    public SkillChangeLevelEvent(HeroSkill heroSkill, int from, int to, boolean adminCommand) {
        this.heroSkill = heroSkill;
        this.from = from;
        this.to = to;
        this.adminCommand = adminCommand;
    }

    public HeroSkill getHeroSkill() {
        return heroSkill;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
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
