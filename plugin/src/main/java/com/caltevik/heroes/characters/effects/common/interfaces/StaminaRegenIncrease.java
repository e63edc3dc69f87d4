package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's stamina regeneration by getDelta().
 */
public interface StaminaRegenIncrease {

    /**
     * A whole amount of stamina regeneration, unlike StaminaRegenPercentIncrease's fraction.
     */
    Integer getDelta();
}
