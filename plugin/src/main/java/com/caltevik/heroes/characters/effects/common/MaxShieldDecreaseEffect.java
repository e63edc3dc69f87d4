/*
 * A timed, harmful reduction of a hero's maximum shield by a whole number. The constructors
 * converge on one that adds the harmful and max-shield-decreasing tags. setDelta keeps the amount
 * non-negative, and the syncTask override has the hero recompute its maximum shield.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxShieldDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Supplies "MaxShieldDecrease" as the name and Translate's shield-decrease and shield-normal
     * texts, then chains to the full constructor.
     */
    public MaxShieldDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxShieldDecrease", applier, duration, delta, Translate.get("chat.shield-decrease"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-decrease"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxShieldDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta reaches the superclass as passed. The HARMFUL and MAX_SHIELD_DECREASING tags are added
     * after super returns.
     */
    public MaxShieldDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_SHIELD_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // The new maximum shield is computed by Hero; this hook only requests it.
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Integer delta) {
        // Negative values are clamped: -3 is stored as 0, and 7 stays 7. A null Integer throws
        // NullPointerException on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
