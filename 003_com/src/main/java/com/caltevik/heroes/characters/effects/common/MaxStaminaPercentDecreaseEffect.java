/*
 * Lowers a hero's maximum stamina by a percentage for a limited duration as a harmful effect. The
 * shorter constructors supply the default name or drain and return texts and delegate to the
 * seven-argument one, which hands everything to the percent-change base class and then adds two
 * type tags. syncTask asks the hero to recompute maximum stamina, and setDelta holds the
 * percentage at zero or above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxStaminaPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxStaminaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {

        // Default effect name plus the default drain and return texts; their $1 token is passed on
        // unchanged.
        this(skill, "MaxStaminaPercentDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's stamina pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's stamina pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxStaminaPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxStaminaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_STAMINA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The percentage is not passed here; the hero re-derives maximum stamina, so this call
        // only triggers the recalculation.
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Double delta) {

        // Example: -0.15 becomes 0 and 0.15 is kept; NaN fails the comparison and passes through,
        // and a null Double throws NullPointerException when unboxed.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
