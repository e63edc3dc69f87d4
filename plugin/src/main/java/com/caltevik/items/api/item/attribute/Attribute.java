package com.caltevik.items.api.item.attribute;

import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import java.util.function.Predicate;

/**
 * An interface for a Configuration Attribute
 */
public interface Attribute<T extends Attribute<T>> {

    /**
     * Creates a predicate for testing if an Attribute is assignable from a class
     *
     * @param clazz class to generate predicate from
     * @return predicate for testing class on an attribute
     */
    static Predicate<Attribute> predicate(Class<?> clazz) {
        // Tests the runtime class, so a subtype of clazz also matches; for example,
        // predicate(Attribute.class) accepts every attribute.
        return attribute -> clazz.isAssignableFrom(attribute.getClass());
    }

    /**
     * Returns the name of the Available Attribute
     *
     * @return - the unique name of the Attribute
     */
    String getName();

    /**
     * Gets the type of this attribute
     *
     * @return AttributeType
     */
    AttributeType<T> getType();

    /**
     * Get the lore type of this attribute
     * @return AttributeLore
     */
    AttributeLore getLore();

    /**
     * Saves the attributes (if any) to the provided {@link NBTTagCompound}
     *
     * @param root - The compound to save to
     */
    void saveToNBT(NBTTagCompound root);

}
