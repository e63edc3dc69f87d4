/*
 * A timed harmful effect carrying a fractional maximum-shield change, tagged HARMFUL and
 * MAX_SHIELD_DECREASING. The shorter constructors default the name to "MaxShieldPercentDecrease"
 * and the chat texts to the translated shield-decrease and shield-normal messages, then delegate
 * to the seven-argument form. syncTask has the hero recompute its maximum shield.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxShieldPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public MaxShieldPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxShieldPercentDecrease", applier, duration, delta, Translate.get("chat.shield-decrease"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-decrease"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxShieldPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    public MaxShieldPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        // The parent is built first, so the inherited types collection exists before the two tags
        // are added.
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_SHIELD_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Double delta) {
        // The int literal 0 and the unboxed Double are promoted to double, so -0.25 becomes 0.0
        // while 0.25 passes through; the stored delta is never negative.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
