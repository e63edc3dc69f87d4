package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's mana regeneration by the fraction getDelta().
 */
public interface ManaRegenPercentIncrease {

    /**
     * A fraction, so 0.2 adds twenty percent to mana regeneration.
     */
    Double getDelta();
}
