package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's stamina regeneration by the fraction getDelta().
 */
public interface StaminaRegenPercentDecrease {

    /**
     * A fraction, so 0.2 takes twenty percent off stamina regeneration.
     */
    Double getDelta();
}
