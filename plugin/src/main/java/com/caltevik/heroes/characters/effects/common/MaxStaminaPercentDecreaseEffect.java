/*
 * A timed harmful effect carrying a fractional maximum-stamina change, tagged HARMFUL and
 * MAX_STAMINA_DECREASING. The shorter constructors default the name to "MaxStaminaPercentDecrease"
 * and the chat texts to the translated stamina-decrease and stamina-normal messages, then delegate
 * to the seven-argument form. syncTask has the hero recompute its maximum stamina.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxStaminaPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxStaminaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxStaminaPercentDecrease", applier, duration, delta, Translate.get("chat.stamina-decrease"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-decrease"), Translate.get("chat.stamina-normal"));
    }

    public MaxStaminaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxStaminaPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * This constructor is where each overload ends, so the two tags are attached to every instance
     * after the parent is initialised.
     */
    public MaxStaminaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_STAMINA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxStamina();
    }

    @Override
    public void setDelta(Double delta) {
        // The literal 0 and the unboxed Double are promoted to double, so -0.5 becomes 0.0 and 0.5
        // is kept unchanged.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
