/*
 * Raises a hero's maximum stamina by a whole-number amount for a limited duration as a beneficial
 * effect. Every constructor ends in the seven-argument one, which passes skill, name, applier,
 * duration, delta and both chat texts to the integer change base class before tagging the effect.
 * syncTask makes the hero recompute maximum stamina, and setDelta stops the amount going negative.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxStaminaIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxStaminaIncreaseEffect(Skill skill, Player applier, long duration, int delta) {

        // Uses the default name and the default boost and return texts, keeping their $1 token as
        // is.
        this(skill, "MaxStaminaIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's stamina pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's stamina pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxStaminaIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxStaminaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_STAMINA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The hero works out its new maximum stamina; this override only starts that recalculation
        // and does not read the delta.
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Integer delta) {

        // For example, -2 is clamped to 0 while 2 stays 2; a null argument fails with
        // NullPointerException during unboxing.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
