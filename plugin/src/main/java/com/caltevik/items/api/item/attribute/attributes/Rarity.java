package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;

/**
 * An interface for a rarity Attribute
 * <p>
 * This goes into a logical rarity on an Item
 */
public interface Rarity extends Attribute<Rarity> {

    /**
     * Gets the relative integer rarity for this item. This is a polarity from easiest to obtain to hardest to obtain.
     *
     * @return current rarity level
     */
    int getRarity();

}
