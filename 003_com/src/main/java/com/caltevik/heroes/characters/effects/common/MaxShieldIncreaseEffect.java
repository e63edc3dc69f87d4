/*
 * Raises a hero's maximum shield by a whole-number amount for a limited duration as a beneficial
 * effect. Every constructor chains to the seven-argument one, which passes skill, name, applier,
 * duration, delta and both chat texts to the integer change base class and then tags the effect.
 * syncTask makes the hero recompute maximum shield, and setDelta stops the amount going negative.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxShieldIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxShieldIncreaseEffect(Skill skill, Player applier, long duration, int delta) {

        // Default name plus the default boost and return texts; their $1 token is left as is.
        this(skill, "MaxShieldIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's shield pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's shield pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxShieldIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxShieldIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_SHIELD_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The hero works out the new maximum itself; this override only triggers that
        // recalculation.
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Integer delta) {

        // For example, -4 becomes 0 while 4 stays 4; a null argument fails with
        // NullPointerException during unboxing.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
