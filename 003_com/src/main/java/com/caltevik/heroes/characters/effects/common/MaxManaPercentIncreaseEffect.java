/*
 * Raises a hero's maximum mana by a percentage for a limited duration as a beneficial effect.
 * Every constructor ends in the seven-argument one, which passes skill, name, applier, duration,
 * delta and both chat texts to the percent-change base class and then adds two type tags. syncTask
 * makes the hero recompute maximum mana, and setDelta keeps the percentage from going below zero.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxManaPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxManaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {

        // Uses the default name and the default boost and return texts, keeping their $1 token.
        this(skill, "MaxManaPercentIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's mana pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's mana pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxManaPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxManaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_MANA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The hero computes the new maximum itself; this class only triggers the recalculation.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Double delta) {

        // For example, -0.5 becomes 0 and 0.5 stays; NaN fails the comparison and is kept, and a
        // null Double throws NullPointerException.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
