package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;

import org.bukkit.entity.Player;

/**
 * A personal, expiring experience boost. ExpBoostListener multiplies a hero's gains by the
 * multiplier (1.5 for 50% more), on top of the permission boost when it stacks, and in place of
 * a smaller one when it doesn't.
 */
public class ExpBoostEffect extends ExpirableEffect {

    /**
     * Every instance shares this name, and getEffectName exposes it to code that looks the boost
     * up.
     */
    private static final String EFFECT_NAME = "ExpBoost";

    private final double expMultiplier;
    private final boolean stack;

    public ExpBoostEffect(Player applier, long duration, double expMultiplier, boolean stack) {
        // No skill is passed, so the boost is tied to no Skill.
        super(null, EFFECT_NAME, applier, duration);
        this.expMultiplier = expMultiplier;
        this.stack = stack;
        types.add(EffectType.BENEFICIAL);
    }

    public static String getEffectName() {
        return EFFECT_NAME;
    }

    /**
     * This is a factor, not a fraction. 1.0 leaves gains unchanged and 2.0 doubles them. It is
     * stored with no range check.
     */
    public double getExpMultiplier() {
        return this.expMultiplier;
    }

    public boolean shouldStack() {
        return this.stack;
    }
}
