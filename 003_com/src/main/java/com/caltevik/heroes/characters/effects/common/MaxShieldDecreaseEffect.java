/*
 * Lowers a hero's maximum shield by a whole-number amount for a limited duration as a harmful
 * effect. The three shorter constructors fill in the default name or chat texts and delegate to
 * the last one, which hands everything to the integer change base class before adding two type
 * tags. syncTask asks the hero to recompute maximum shield, and setDelta keeps the amount at zero
 * or above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxShieldDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxShieldDecreaseEffect(Skill skill, Player applier, long duration, int delta) {

        // Supplies the default effect name and the drain and return texts, whose $1 token is
        // passed on unchanged.
        this(skill, "MaxShieldDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's shield pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's shield pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's shield pool has returned to normal.");
    }

    public MaxShieldDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxShieldDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxShieldDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_SHIELD_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // No delta is passed; the hero derives its maximum shield, and this call only starts that
        // recalculation.
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Integer delta) {

        // Example: -10 is clamped to 0 and 10 is kept; a null Integer throws NullPointerException
        // when unboxed.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
