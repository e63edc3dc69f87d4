package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;

import java.util.List;

/**
 * An interface for a text Attribute
 * <p>
 * Used to Provide extra text on an item beyond lore.
 */
public interface Text extends Attribute<Text> {

    /**
     * Gets the extra text stored on this item
     *
     * @return String List of Text values
     */
    List<String> getText();

}
