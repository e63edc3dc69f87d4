package com.caltevik.heroes.characters.effects.common.interfaces;

/**
 * An effect that sets its character on fire. Fire damage to the character is multiplied by
 * getDamageMultiplier(); a weaker burn landing on a stronger one adds its duration to it.
 */
public interface Burning {

    /**
     * For example, 1.5 makes fire damage to the character half again as large.
     */
    double getDamageMultiplier();

    long getDuration();

    /**
     * Lengthens this burn when a weaker burn lands on it.
     */
    void addDuration(long duration);
}
