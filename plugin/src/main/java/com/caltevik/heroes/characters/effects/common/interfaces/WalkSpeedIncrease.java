package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's walk speed by getDelta().
 */
public interface WalkSpeedIncrease {

    /**
     * A plain walk speed amount, unlike WalkSpeedPercentIncrease's fraction.
     */
    Double getDelta();
}
