package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.api.SkillResult;

import org.bukkit.inventory.ItemStack;

/**
 * The outcome of the checks before a cast, with the costs to take once the skill was used.
 */
class CastData {
    /**
     * Not final, unlike the costs, so the result can be replaced after the checks while the costs
     * stay as computed.
     */
    SkillResult result;
    final double healthCost;
    final int staminaCost;
    final int manaCost;
    final ItemStack reagent;

    /**
     * A result that costs nothing.
     */
    CastData(SkillResult result) {
        // No reagent is null: the cast takes no item.
        this(result, 0, 0, 0, null);
    }

    CastData(SkillResult result, double healthCost, int staminaCost, int manaCost, ItemStack reagent) {
        this.result = result;
        this.healthCost = healthCost;
        this.staminaCost = staminaCost;
        this.manaCost = manaCost;
        this.reagent = reagent;
    }
}
