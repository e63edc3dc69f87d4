package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's stamina regeneration by getDelta().
 */
public interface StaminaRegenDecrease {

    /**
     * A whole amount of stamina regeneration, unlike StaminaRegenPercentDecrease's fraction.
     */
    Integer getDelta();
}
