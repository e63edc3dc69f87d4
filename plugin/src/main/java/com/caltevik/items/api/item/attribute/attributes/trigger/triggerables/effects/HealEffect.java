package com.caltevik.items.api.item.attribute.attributes.trigger.triggerables.effects;

/**
 * Defines a way for a triggerable to heal the player on command.
 */
public interface HealEffect extends Effect<HealEffect> {

    /**
     * Gets the amount to be included in the heal.
     * The higher the amount, the more amount to heal.
     * <p>
     * Typically this is not the actual amount that will be healed at any given moment.
     * The actual value to be healed is determined by the implementation.
     *
     * @return the amount to heal.
     */
    double getHeal();
}
