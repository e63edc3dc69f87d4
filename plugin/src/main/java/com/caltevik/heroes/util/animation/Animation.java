package com.caltevik.heroes.util.animation;

import com.caltevik.heroes.libs.slikey.effectlib.Effect;
import com.caltevik.heroes.libs.slikey.effectlib.EffectManager;

import org.bukkit.entity.Player;

/**
 * Casting animations, chosen per skill type by the casting-particles setting. Each builds the
 * visual effects shown around the caster for the length of a warmup; EMPTY shows none.
 */
public enum Animation {
    /**
     * This is the only constant, so every skill type gets no effects.
     */
    EMPTY;

    private static final Effect[] NO_EFFECTS = new Effect[0];

    /**
     * The effects are built but not started; the caller starts them and cancels any left running.
     */
    public Effect[] createEffect(EffectManager effectManager, Player player, long duration) {
        // Every call returns the same zero-length array, so there is nothing to start or cancel.
        return NO_EFFECTS;
    }
}
