package com.caltevik.items.api.storage.nbt;

/**
 * Wraps a serialized object within an {@link NBTBase}.
 *
 * @param <T> the type of the object.
 */
public interface NBTTagObject<T> extends NBTBase {

    /**
     * Creates a new {@link NBTTagObject}.
     *
     * @param data the data for the tag.
     * @param <A>  the type of data.
     * @return the new tag.
     */
    static <A> NBTTagObject<A> create(A data) {
        // Slot 12 must hold an object prototype; the unchecked cast lets newInstance rewrap any
        // data type, which sets the generic type.
        return ((NBTTagObject<A>) NBTBase.NBT_INSTANCES[12]).newInstance(data);
    }

    /**
     * Creates a new instance of {@link NBTTagObject}.
     *
     * @param data the data for the tag.
     * @param <B>  the type of data.
     * @return the new instance.
     */
    <B> NBTTagObject<B> newInstance(B data);


    /**
     * Gets the serialized object from this payload.
     *
     * @return the object.
     */
    T getObject();
}
