/*
 * A timed beneficial effect that raises a hero's maximum stamina by a whole-number amount, tagged
 * BENEFICIAL and MAX_STAMINA_INCREASING. The shorter constructors provide the default name
 * "MaxStaminaIncrease" and the translated stamina-increase and stamina-normal texts, then delegate
 * to the seven-argument constructor. syncTask has the hero recompute its maximum stamina.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxStaminaIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxStaminaIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxStaminaIncrease", applier, duration, delta, Translate.get("chat.stamina-increase"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-increase"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxStaminaIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every other constructor delegates here, so both tags are added once for each instance after
     * the parent is built.
     */
    public MaxStaminaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_STAMINA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Integer delta) {
        // Negative values are clamped to zero, so -3 is stored as 0 and 15 is stored unchanged.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
