/*
 * Lowers a hero's maximum mana by a percentage for a limited duration as a harmful effect. The
 * shorter constructors supply the default name or drain and return texts and chain to the
 * seven-argument one, which hands everything to the percent-change base class and then tags the
 * effect. syncTask asks the hero to recompute maximum mana, and setDelta holds the percentage at
 * zero or above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxManaPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxManaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {

        // Default name plus the default drain and return texts; the $1 token is not filled in
        // here.
        this(skill, "MaxManaPercentDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's mana pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's mana pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxManaPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxManaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_MANA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // No amount is passed; the hero re-derives its maximum mana, so this only starts that
        // recalculation.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Double delta) {

        // Example: -0.1 becomes 0 and 0.1 is kept; NaN fails the comparison and passes through
        // unchanged, and null throws NullPointerException.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
