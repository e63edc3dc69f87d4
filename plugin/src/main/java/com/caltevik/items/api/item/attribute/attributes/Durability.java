package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;

/**
 * Durability is the Attribute that will damage and repair an Item
 */
public interface Durability extends Attribute<Durability> {

    /**
     * Gets the Maximum Durability for this Item
     *
     * @return highest supported durability
     */
    int getMax();

    /**
     * Gets the Current Durability Value for this Item
     *
     * @return current durability value
     */
    int getCurrent();

    /**
     * Whether this Item still has some Durability Left. That is the Durability is more than 0
     *
     * @return a boolean that indicates if this Item can still be used
     */
    boolean isUsable();

    /**
     * Performs a repair operation on this Durability attribute
     *
     * @param amount to repair
     *
     * @return If this item was repaired or not
     */
    boolean repair(int amount);

    /**
     * Performs a damage operation on this Durability attribute
     *
     * @param amount to damage
     *
     * @return If this item was not already broken
     */
    boolean damage(int amount);

}
