package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * An effect made of stacks, each with its own applier and expiry. The effect manager drops the
 * expired stacks.
 */
public interface ManagedStack {

    int getStackCount();

    /**
     * @return the number of stacks actually added.
     */
    int addStacks(Skill skill, Player applier, long duration, int amount);

    /**
     * Removes the stacks expiring soonest.
     *
     * @return the number of stacks removed.
     */
    int removeStacks(int amount);

    int removeAllStacks();

    /**
     * Called by the effect manager on every pass, before any periodic tick, and returns the number
     * of stacks dropped.
     */
    int removeExpiredStacks();
}
