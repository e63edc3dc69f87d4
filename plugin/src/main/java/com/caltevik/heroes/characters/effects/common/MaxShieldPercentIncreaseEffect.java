/*
 * A timed beneficial effect carrying a fractional maximum-shield change, tagged BENEFICIAL and
 * MAX_SHIELD_INCREASING. The shorter constructors supply the default name
 * "MaxShieldPercentIncrease" and the translated shield-increase and shield-normal texts, then
 * delegate to the seven-argument constructor. syncTask has the hero recompute its maximum shield.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxShieldPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxShieldPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxShieldPercentIncrease", applier, duration, delta, Translate.get("chat.shield-increase"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-increase"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxShieldPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * All overloads reach this constructor, so each instance carries both tags regardless of which
     * one was called.
     */
    public MaxShieldPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_SHIELD_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Double delta) {
        // Negative input is promoted and clamped to 0.0, so -0.1 is stored as 0.0 and 0.3 is kept;
        // the stored delta is never below zero.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
