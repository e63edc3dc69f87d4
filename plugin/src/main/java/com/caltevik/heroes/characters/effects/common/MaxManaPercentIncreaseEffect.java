/*
 * A timed, beneficial effect that raises maximum mana by a fractional delta, using the
 * percent-change base class. The constructors chain into the full one, which tags the effect as
 * beneficial and max-mana-increasing. setDelta forbids negative values, and the syncTask override
 * asks the hero to recompute its maximum mana.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxManaPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    /**
     * Defaults to the name "MaxManaPercentIncrease" and Translate's mana-increase and mana-normal
     * messages before delegating.
     */
    public MaxManaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxManaPercentIncrease", applier, duration, delta, Translate.get("chat.mana-increase"), Translate.get("chat.mana-normal"));
    }

    public MaxManaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-increase"), Translate.get("chat.mana-normal"));
    }

    public MaxManaPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxManaPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta is forwarded unchanged, and the BENEFICIAL and MAX_MANA_INCREASING tags are added once
     * the superclass constructor returns.
     */
    public MaxManaPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_MANA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Hands the recomputation to Hero; no value is changed directly here.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Double delta) {
        // -0.05 is stored as 0.0 through the promoted literal, while 0.05 stays as given. Unboxing
        // a null argument throws NullPointerException.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
