/*
 * Raises a hero's maximum shield by a percentage for a limited duration as a beneficial effect.
 * All constructors end in the seven-argument one, which passes skill, name, applier, duration,
 * delta and both chat texts to the percent-change base class and then tags the effect. syncTask
 * makes the hero recompute maximum shield, and setDelta keeps the percentage from going below
 * zero.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxShieldPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxShieldPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {

        // Default name and the default boost and return texts; the $1 token is passed on
        // unchanged.
        this(skill, "MaxShieldPercentIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's shield pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's shield pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxShieldPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxShieldPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_SHIELD_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The hero computes the new maximum itself, so this call only starts the recalculation and
        // never reads the delta.
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Double delta) {

        // For example, -0.3 is clamped to 0 and 0.3 stays; NaN is kept because the comparison
        // fails, and null throws NullPointerException.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
