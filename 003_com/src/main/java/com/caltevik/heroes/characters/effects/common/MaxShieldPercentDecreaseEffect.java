/*
 * Lowers a hero's maximum shield by a percentage for a limited duration as a harmful effect. The
 * shorter constructors supply the default name or drain and return texts and delegate to the
 * seven-argument one, which hands everything to the percent-change base class before adding two
 * type tags. syncTask asks the hero to recompute maximum shield, and setDelta holds the percentage
 * at zero or above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxShieldPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxShieldPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {

        // Uses the default effect name and the default drain and return texts, each keeping its $1
        // token.
        this(skill, "MaxShieldPercentDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's shield pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's shield pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxShieldPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_SHIELD_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The percentage is not passed here; the hero re-derives maximum shield, so this only
        // triggers that recalculation.
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Double delta) {

        // Example: -0.2 becomes 0 and 0.2 is kept; NaN fails the comparison and passes through,
        // and a null Double throws NullPointerException.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
