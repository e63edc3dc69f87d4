package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeContainer;

import java.util.Map;

/**
 * An Attribute that holds a group of other Attributes
 */
public interface Group extends Attribute<Group>, AttributeContainer {

    /**
     * Gets a {@link Map} of Attributes in this Group
     *
     * @return the map of sub attributes in name-attribute format
     */
    Map<String, ? extends Attribute> getAttributesByName();

    /**
     * Add {@link Attribute}s to this Group
     *
     * @param attributes - The Attributes to add
     */
    void addAttribute(Attribute... attributes);

    /**
     * Removes a single Attribute from this Group, the counterpart to addAttribute.
     */
    void removeAttribute(Attribute attribute);

}
