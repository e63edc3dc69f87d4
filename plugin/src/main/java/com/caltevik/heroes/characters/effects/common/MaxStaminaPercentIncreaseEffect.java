/*
 * A timed beneficial effect carrying a fractional maximum-stamina change, tagged BENEFICIAL and
 * MAX_STAMINA_INCREASING. The shorter constructors supply the default name
 * "MaxStaminaPercentIncrease" and the translated stamina-increase and stamina-normal texts, then
 * delegate to the seven-argument constructor. syncTask has the hero recompute its maximum stamina.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxStaminaPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxStaminaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxStaminaPercentIncrease", applier, duration, delta, Translate.get("chat.stamina-increase"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-increase"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxStaminaPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * All the overloads reach this constructor, so each instance gets both tags once the parent
     * has been built.
     */
    public MaxStaminaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_STAMINA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Double delta) {
        // Negative input is promoted to double and clamped to 0.0, so -0.2 is stored as 0.0 and
        // 0.2 passes through unchanged.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
