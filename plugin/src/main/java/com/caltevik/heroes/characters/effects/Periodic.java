package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.characters.CharacterTemplate;

/**
 * An effect that acts on its character once every period. The effect manager calls tick whenever
 * isReady reports true.
 */
public interface Periodic {

    boolean isReady();

    /**
     * Implementations in this package record the current time here, restarting the period.
     */
    void tick(CharacterTemplate character);
}
