package com.caltevik.heroes.characters.classes.scaling;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import de.slikey.exp4j.Expression;
import de.slikey.exp4j.ExpressionBuilder;

/**
 * A value given by an arithmetic expression of "level" (the hero's level in the owning class) and
 * the attribute names in lower case ("strength", "constitution", ...), for example
 * "1 + level * 0.01 + wisdom * 0.02".
 */
public class ExpressionScaling extends Scaling {

    private static final String LEVEL = "level";

    /**
     * Parsed once; every evaluation works on a copy, so concurrent callers never share variables.
     * A malformed expression throws IllegalArgumentException here.
     */
    private final Expression expression;

    public ExpressionScaling(HeroClass heroClass, String expression) {
        super(heroClass);
        // Every name has to be declared before build(). An expression that uses any other
        // identifier is rejected there. Because of this loop, a new AttributeType can be used in
        // class files without any change in this class.
        ExpressionBuilder builder = new ExpressionBuilder(expression).variable(LEVEL);
        for (AttributeType type : AttributeType.values()) {
            builder.variable(type.name().toLowerCase());
        }
        this.expression = builder.build();
    }

    @Override
    public double getScaled(Hero hero) {
        Expression evaluated = new Expression(expression);
        evaluated.setVariable(LEVEL, hero.getHeroLevel(heroClass));
        // Every attribute is set, even one the expression does not use, because evaluate() rejects
        // any variable it uses that was left unset.
        for (AttributeType type : AttributeType.values()) {
            evaluated.setVariable(type.name().toLowerCase(), hero.getAttributeValue(type));
        }
        return evaluated.evaluate();
    }

    @Override
    public double getBase() {
        Expression evaluated = new Expression(expression);
        // For "1 + level * 0.01 + wisdom * 0.02" this gives 1.
        evaluated.setVariable(LEVEL, 0);
        for (AttributeType type : AttributeType.values()) {
            evaluated.setVariable(type.name().toLowerCase(), 0);
        }
        return evaluated.evaluate();
    }
}
