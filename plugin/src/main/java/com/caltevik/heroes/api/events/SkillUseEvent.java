/*
 * Carries a hero's pending use of an active skill, with its arguments and four costs: mana,
 * health, stamina and a reagent item. Listeners may cancel the use or replace any cost through the
 * setters, and the firing code reads the costs back after listeners have run, so the values it
 * charges are the ones they leave.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Called before a hero uses an active skill. Listeners may cancel the use or change its costs.
 */
public class SkillUseEvent extends Event implements Cancellable {

    /**
     * This list is shared by all instances and returned by both handler getters.
     */
    private static final HandlerList handlers = new HandlerList();

    private final ActiveSkill skill;
    private final Player player;
    private final Hero hero;
    /**
     * The three numeric costs can each be changed. For example, a listener halving a 20 mana cost
     * calls setManaCost(10).
     */
    private int manaCost;
    private double healthCost;
    private int staminaCost;
    /**
     * Unlike the other costs this is an object, and the getter returns the stored stack itself. A
     * listener changing its amount therefore alters the cost just as setReagentCost would.
     */
    private ItemStack reagentCost;
    /**
     * The field is final, but getArgs returns this same array, so a listener writing into it
     * changes what the caller sees.
     */
    private final String[] args;
    private boolean cancelled = false;

    /**
     * Health is a double while mana and stamina are ints, matching the types of their setters.
     */
    public SkillUseEvent(ActiveSkill skill, Player player, Hero hero, int manaCost, double healthCost, int staminaCost, ItemStack reagentCost, String[] args) {
        this.skill = skill;
        this.player = player;
        this.hero = hero;
        this.manaCost = manaCost;
        this.healthCost = healthCost;
        this.staminaCost = staminaCost;
        this.reagentCost = reagentCost;
        this.args = args;
    }

    public ActiveSkill getSkill() {
        return skill;
    }

    public Player getPlayer() {
        return player;
    }

    public Hero getHero() {
        return hero;
    }

    public int getManaCost() {
        return manaCost;
    }

    public void setManaCost(int manaCost) {
        this.manaCost = manaCost;
    }

    public double getHealthCost() {
        return healthCost;
    }

    public void setHealthCost(double healthCost) {
        this.healthCost = healthCost;
    }

    public int getStaminaCost() {
        return staminaCost;
    }

    public void setStaminaCost(int staminaCost) {
        this.staminaCost = staminaCost;
    }

    public ItemStack getReagentCost() {
        return reagentCost;
    }

    public void setReagentCost(ItemStack reagentCost) {
        this.reagentCost = reagentCost;
    }

    public String[] getArgs() {
        return args;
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
