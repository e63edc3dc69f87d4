package com.caltevik.heroes.characters.effects.common.interfaces;

import com.caltevik.heroes.characters.Hero;

/**
 * An effect that marks its monster as summoned by a hero.
 */
public interface Summon {

    /**
     * The hero who summoned the monster that carries this effect.
     */
    Hero getSummoner();
}
