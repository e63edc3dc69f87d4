/*
 * A timed, harmful effect that lowers maximum health by a fractional delta, using the
 * percent-change base class. The constructors converge on the full one, which adds the harmful and
 * max-health-decreasing tags. setDelta floors the fraction at zero, and the syncTask override
 * makes the hero re-resolve its maximum health.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxHealthPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    /**
     * The name defaults to "MaxHealthPercentDecrease", with the health-decrease and health-normal
     * texts taken from Translate.
     */
    public MaxHealthPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "MaxHealthPercentDecrease", applier, duration, delta, Translate.get("chat.health-decrease"), Translate.get("chat.health-normal"));
    }

    public MaxHealthPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.health-decrease"), Translate.get("chat.health-normal"));
    }

    public MaxHealthPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "MaxHealthPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta reaches the superclass unchanged. HARMFUL and MAX_HEALTH_DECREASING are then added to
     * the inherited types.
     */
    public MaxHealthPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_HEALTH_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Hero performs the recomputation; this hook only starts it.
        hero.resolveMaxHealth();
    }

    @Override
    public void setDelta(Double delta) {
        // The int 0 is promoted to 0.0, so -0.2 is stored as 0.0 and 0.2 is kept. A null Double
        // throws NullPointerException.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
