/*
 * Raises a hero's maximum health by a percentage for a limited duration as a beneficial effect.
 * All constructors funnel into the seven-argument one, which passes skill, name, applier,
 * duration, delta and both chat texts to the percent-change base class and then adds two type
 * tags. syncTask makes the hero recompute its maximum health, and setDelta keeps the percentage
 * from going below zero.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxHealthPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    /**
     * Uses the default effect name and the default boost and return texts, whose $1 token is
     * passed on unchanged.
     */
    public MaxHealthPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {

        this(skill, "MaxHealthPercentIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's health pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's health pool has returned to normal.");
    }

    public MaxHealthPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's health pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's health pool has returned to normal.");
    }

    public MaxHealthPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {

        this(skill, "MaxHealthPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxHealthPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_HEALTH_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        hero.resolveMaxHealth();
    }

    @Override
    public void setDelta(Double delta) {

        // Clamps negatives, so -0.25 becomes 0 and 0.25 is kept; a null argument throws
        // NullPointerException when unboxed for the comparison.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
