package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that raises a hero's walk speed by the fraction getDelta().
 */
public interface WalkSpeedPercentIncrease {

    /**
     * A fraction, so 0.2 adds twenty percent to walk speed.
     */
    Double getDelta();
}
