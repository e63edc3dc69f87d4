/*
 * A timed, beneficial effect that raises maximum health by a fractional delta, through the
 * percent-change base class. All constructors end in the full one, which tags the effect as
 * beneficial and max-health-increasing. setDelta prevents negative amounts, and the syncTask
 * override asks the hero to recompute its maximum health.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxHealthPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    /**
     * Defaults to the name "MaxHealthPercentIncrease" and Translate's health-increase and
     * health-normal messages, then delegates.
     */
    public MaxHealthPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxHealthPercentIncrease", applier, duration, delta, Translate.get("chat.health-increase"), Translate.get("chat.health-normal"));
    }

    public MaxHealthPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.health-increase"), Translate.get("chat.health-normal"));
    }

    public MaxHealthPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxHealthPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * The superclass gets delta as passed. The BENEFICIAL and MAX_HEALTH_INCREASING tags are added
     * after it returns.
     */
    public MaxHealthPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_HEALTH_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Triggers Hero's own maximum-health calculation; nothing is computed here.
        hero.resolveMaxHealth();
    }

    @Override
    public void setDelta(Double delta) {
        // A negative value such as -0.5 becomes 0.0 through the promoted literal, while 0.5 stays.
        // Unboxing a null argument throws NullPointerException.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
