package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's walk speed by getDelta().
 */
public interface WalkSpeedDecrease {

    /**
     * A plain walk speed amount, unlike WalkSpeedPercentDecrease's fraction.
     */
    Double getDelta();
}
