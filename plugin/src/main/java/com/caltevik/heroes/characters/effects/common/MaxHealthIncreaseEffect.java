/*
 * A timed, beneficial raise to a hero's maximum health by a whole number. Each constructor reaches
 * the full one, which tags the effect as beneficial and max-health-increasing. setDelta floors
 * negative amounts at zero, and the syncTask override has the hero recompute its maximum health.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxHealthIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Supplies "MaxHealthIncrease" as the name and Translate's health-increase and health-normal
     * texts when they are not given.
     */
    public MaxHealthIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxHealthIncrease", applier, duration, delta, Translate.get("chat.health-increase"), Translate.get("chat.health-normal"));
    }

    public MaxHealthIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.health-increase"), Translate.get("chat.health-normal"));
    }

    public MaxHealthIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxHealthIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Forwards everything to the superclass unchanged, then adds the BENEFICIAL and
     * MAX_HEALTH_INCREASING tags.
     */
    public MaxHealthIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_HEALTH_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Only requests the recalculation; Hero decides the resulting maximum.
        hero.resolveMaxHealth();
    }

    @Override
    public void setDelta(Integer delta) {
        // Clamps at zero: -6 is stored as 0, and 6 is kept as 6. A null argument throws
        // NullPointerException on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
