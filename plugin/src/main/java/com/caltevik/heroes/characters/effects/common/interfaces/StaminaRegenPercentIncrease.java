package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's stamina regeneration by the fraction getDelta().
 */
public interface StaminaRegenPercentIncrease {

    /**
     * A fraction, so 0.2 adds twenty percent to stamina regeneration.
     */
    Double getDelta();
}
