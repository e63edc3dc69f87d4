package com.caltevik.heroes.items;

import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.characters.Hero;

/**
 * Hooks through which an item changes a hero's attributes and stats.
 * Every default applies nothing.
 */
public interface ItemHandler {
    /**
     * Implementations override only the hooks they need; any hook left alone contributes zero, and
     * this one leaves the attribute set unchanged.
     */
    default void modifyAttributeSet(Hero hero, AttributeSet attributeSet) {
    }
    default double getAppliedHealth(Hero hero) {
        return 0;
    }
    default double getAppliedMana(Hero hero) {
        return 0;
    }
    default double getAppliedStamina(Hero hero) {
        return 0;
    }
    default double getAppliedManaRegen(Hero hero) {
        return 0;
    }
    default double getAppliedStaminaRegen(Hero hero) {
        return 0;
    }
    default double getAppliedHealthRegen(Hero hero) {
        return 0;
    }
}
