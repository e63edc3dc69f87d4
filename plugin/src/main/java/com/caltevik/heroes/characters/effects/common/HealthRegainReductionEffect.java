/*
 * Stores a fractional health-regain cut on an expiring effect; the effect itself only keeps the
 * fraction, and the cut happens wherever getHealthRegainReduction is read.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * An expiring effect that cuts the health its character regains by a fraction, 0.3 for 30%.
 */
public class HealthRegainReductionEffect extends ExpirableEffect {

    /**
     * Stored as given with no clamping, so 0.3 means 30% and a value below 0 or above 1 passes
     * through unchanged.
     */
    private final double healthRegainReduction;

    public HealthRegainReductionEffect(Skill skill, String name, Player applier, long duration, double healthRegainReduction, String applyText, String expireText) {
        super(skill, name, applier, duration, applyText, expireText);
        this.healthRegainReduction = healthRegainReduction;
    }

    public double getHealthRegainReduction() {
        return this.healthRegainReduction;
    }
}
