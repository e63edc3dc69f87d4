/*
 * A timed harmful effect that carries a whole-number maximum-stamina change, tagged HARMFUL and
 * MAX_STAMINA_DECREASING. The shorter constructors fill in the default name "MaxStaminaDecrease"
 * and the translated stamina-decrease and stamina-normal texts before delegating to the
 * seven-argument form. syncTask has the hero recompute its maximum stamina.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxStaminaDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxStaminaDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxStaminaDecrease", applier, duration, delta, Translate.get("chat.stamina-decrease"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-decrease"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxStaminaDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Each overload funnels into this constructor, which adds both type tags after the parent has
     * been set up.
     */
    public MaxStaminaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_STAMINA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Integer delta) {
        // A negative delta is clamped to zero, so -10 is stored as 0; the stored value is a
        // non-negative amount.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
