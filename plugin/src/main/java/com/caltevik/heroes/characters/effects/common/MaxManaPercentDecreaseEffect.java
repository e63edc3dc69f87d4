/*
 * A timed, harmful effect that lowers maximum mana by a fractional delta, built on the
 * percent-change base class. Every constructor converges on the full one, which adds the harmful
 * and max-mana-decreasing tags. setDelta floors the value at zero, and the syncTask override makes
 * the hero re-resolve its maximum mana.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxManaPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    /**
     * The name defaults to "MaxManaPercentDecrease", with Translate supplying the mana-decrease
     * and mana-normal texts.
     */
    public MaxManaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxManaPercentDecrease", applier, duration, delta, Translate.get("chat.mana-decrease"), Translate.get("chat.mana-normal"));
    }

    public MaxManaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-decrease"), Translate.get("chat.mana-normal"));
    }

    public MaxManaPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxManaPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * The superclass receives delta untouched. The HARMFUL and MAX_MANA_DECREASING tags follow.
     */
    public MaxManaPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_MANA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Only starts Hero's maximum-mana recalculation.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Double delta) {
        // The literal 0 is promoted to 0.0: -0.3 is stored as 0.0, and 0.3 is kept. A null Double
        // throws NullPointerException.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
