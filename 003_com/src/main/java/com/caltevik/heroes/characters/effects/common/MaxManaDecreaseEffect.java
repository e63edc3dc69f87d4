/*
 * Lowers a hero's maximum mana by a whole-number amount for a limited duration as a harmful
 * effect. Every constructor ends in the seven-argument one, which hands skill, name, applier,
 * duration, delta and both chat texts to the integer change base class before tagging the effect.
 * syncTask asks the hero to recompute maximum mana, and setDelta keeps the amount at zero or
 * above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxManaDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Supplies the default name and the drain and return texts; their $1 token is passed on as is.
     */
    public MaxManaDecreaseEffect(Skill skill, Player applier, long duration, int delta) {

        this(skill, "MaxManaDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's mana pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's mana pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxManaDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxManaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_MANA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // The delta is not passed here; the hero derives maximum mana itself, so this call only
        // triggers that recalculation.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Integer delta) {

        // For example, -5 becomes 0 and 5 stays 5; a null Integer throws NullPointerException when
        // unboxed.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
