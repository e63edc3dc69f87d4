package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;

/**
 * An interface for a level Attribute
 * <p>
 * This goes into a logical level on an Item
 */
public interface Level extends Attribute<Level> {

    /**
     * Gets the relative integer level for this item
     *
     * @return current level
     */
    int getLevel();

}
