package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's mana regeneration by getDelta().
 */
public interface ManaRegenDecrease {

    /**
     * A whole amount of mana regeneration, unlike ManaRegenPercentDecrease's fraction.
     */
    Integer getDelta();
}
