package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's mana regeneration by the fraction getDelta().
 */
public interface ManaRegenPercentDecrease {

    /**
     * A fraction, so 0.2 takes twenty percent off mana regeneration.
     */
    Double getDelta();
}
