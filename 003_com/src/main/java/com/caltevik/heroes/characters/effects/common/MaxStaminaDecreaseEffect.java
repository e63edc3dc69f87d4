/*
 * Lowers a hero's maximum stamina by a whole-number amount for a limited duration as a harmful
 * effect. The three shorter constructors fill in the default name or chat texts and chain to the
 * last one, which hands everything to the integer change base class and then adds two type tags.
 * syncTask asks the hero to recompute maximum stamina, and setDelta keeps the amount at zero or
 * above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxStaminaDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxStaminaDecreaseEffect(Skill skill, Player applier, long duration, int delta) {

        // Supplies the default effect name and the drain and return texts, whose $1 token is left
        // in place.
        this(skill, "MaxStaminaDecrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's stamina pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's stamina pool has been drained!", ChatComponents.GENERIC_SKILL + "$1's stamina pool has returned to normal.");
    }

    public MaxStaminaDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxStaminaDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxStaminaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.MAX_STAMINA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        // No amount is passed; the hero derives maximum stamina itself, so this only triggers that
        // recalculation.
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Integer delta) {

        // Example: -8 becomes 0 and 8 is kept; a null Integer throws NullPointerException when
        // unboxed for the comparison.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
