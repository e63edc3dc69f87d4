package com.caltevik.items.api.item.attribute;

import com.caltevik.items.api.storage.config.Config;

import java.util.function.Predicate;

/**
 * An interface for an AttributeType
 */
public interface AttributeType<T extends Attribute<T>> extends Config, Predicate<Attribute> {

    /**
     * Returns the name of the Available AttributeType
     *
     * @return - the unique name of the AttributeType
     */
    String getName();

    /**
     * Gets the position to place this Attribute on the Lore
     *
     * @return the position to place this Attribute on Lore
     */
    int getLorePosition();

    /**
     * Sets the position to place this Attribute on the Lore
     *
     * @param position the position to place this Attribute on Lore
     */
    void setLorePosition(int position);

    /**
     * Gets the {@link AttributeFactory} related to this Type
     *
     * @return the Factory used for this Type
     */
    AttributeFactory<T> getFactory();

}
