package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's mana regeneration by getDelta().
 */
public interface ManaRegenIncrease {

    /**
     * A whole amount of mana regeneration, unlike ManaRegenPercentIncrease's fraction.
     */
    Integer getDelta();
}
