/*
 * Implements ItemHandler with every hook doing nothing or returning zero, so a hero gains nothing
 * from it. Health regen is not overridden here, so it falls back to the interface default, which
 * also returns zero.
 */
package com.caltevik.heroes.items;

import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.characters.Hero;

/**
 * An ItemHandler that applies nothing to the hero.
 */
public class EmptyItemHandler implements ItemHandler {

    @Override
    public void modifyAttributeSet(Hero hero, AttributeSet attributeSet) {
        // Don't do anything
    }

    @Override
    public double getAppliedHealth(Hero hero) {
        return 0;
    }

    @Override
    public double getAppliedMana(Hero hero) {
        return 0;
    }

    @Override
    public double getAppliedStamina(Hero hero) {
        return 0;
    }

    @Override
    public double getAppliedManaRegen(Hero hero) {
        return 0;
    }

    @Override
    public double getAppliedStaminaRegen(Hero hero) {
        return 0;
    }
}
