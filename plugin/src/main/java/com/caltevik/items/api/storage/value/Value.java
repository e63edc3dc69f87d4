package com.caltevik.items.api.storage.value;

import com.caltevik.items.api.storage.nbt.NBTTagCompound;

/**
 * Defines a basic implementation value object.
 *
 * @param <T> the type of value.
 */
public interface Value<T> {

    /**
     * Gets the value.
     *
     * @return the value.
     */
    T getValue();

    /**
     * Resets this value. Does nothing by default.
     */
    default void reset() {
    }

    /**
     * Saves this {@link Value}, under {@code this}, to the {@code compound}.
     *
     * @param compound the compound tag.
     */
    void saveToNBT(NBTTagCompound compound);
}
