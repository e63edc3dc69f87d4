package com.caltevik.heroes.characters.classes.scaling;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A class value that grows with the hero: the hero's level in the owning class and, for
 * expressions, the hero's attributes.
 */
public abstract class Scaling {

    /**
     * The class whose level getScaled reads. Attribute values come from the hero as a whole, not
     * from this class.
     */
    protected final HeroClass heroClass;

    protected Scaling(HeroClass heroClass) {
        this.heroClass = heroClass;
    }

    /**
     * The value for the given hero, read at the hero's level in the owning class.
     */
    public abstract double getScaled(Hero hero);

    /**
     * The value before any level or attribute is counted, as a hero at level 0 with no attributes
     * would get it.
     */
    public abstract double getBase();

    /**
     * Builds a scaling from a class file section. An "expression" key gives an
     * {@link ExpressionScaling}; otherwise "base" and "per-level" give a {@link LevelScaling}, both
     * defaulting to 0. For example {base: 20, per-level: 2} gives 40 at level 10.
     */
    public static Scaling get(HeroClass heroClass, ConfigurationSection section) {
        String expression = section.getString("expression");
        // An expression takes priority: any base or per-level keys beside it are ignored.
        if (expression != null) {
            return new ExpressionScaling(heroClass, expression);
        }
        // A section with none of the three keys gives a LevelScaling that is 0 at every level.
        return new LevelScaling(heroClass, section.getDouble("base", 0.0D), section.getDouble("per-level", 0.0D));
    }
}
