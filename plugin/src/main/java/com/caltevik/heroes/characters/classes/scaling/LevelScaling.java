package com.caltevik.heroes.characters.classes.scaling;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

/**
 * A base value plus a fixed amount per level in the owning class: base 20 with 2 per level gives
 * 40 at level 10.
 */
public class LevelScaling extends Scaling {

    private final double base;
    private final double perLevel;

    public LevelScaling(HeroClass heroClass, double base, double perLevel) {
        super(heroClass);
        this.base = base;
        this.perLevel = perLevel;
    }

    @Override
    public double getScaled(Hero hero) {
        // Attributes play no part here. At level 0 this equals getBase(), so base 20 with 2 per
        // level gives 20.
        return base + perLevel * hero.getHeroLevel(heroClass);
    }

    @Override
    public double getBase() {
        return base;
    }
}
