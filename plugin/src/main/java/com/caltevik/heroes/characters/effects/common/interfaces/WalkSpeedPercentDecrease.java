package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that lowers a hero's walk speed by the fraction getDelta().
 */
public interface WalkSpeedPercentDecrease {

    /**
     * A fraction, so 0.2 takes twenty percent off walk speed.
     */
    Double getDelta();
}
