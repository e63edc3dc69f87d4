package com.caltevik.items.api.storage.nbt;

/**
 * A tag that contains a list of other NBT payloads.
 * The NBT payloads must all be the same when added to the tag list,
 * but are allowed to be of a tag type, which can be used to create complex structures.
 */
public interface NBTTagList extends NBTBase {

    /**
     * Creates a new {@link NBTTagList}.
     *
     * @return the new tag.
     */
    static NBTTagList create() {
        // Slot 9 must hold a list prototype before this is called, or the call fails as in the
        // compound factory.
        return ((NBTTagList) NBTBase.NBT_INSTANCES[9]).newInstance();
    }

    /**
     * Creates a new instance of {@link NBTTagList}.
     *
     * @return the new instance.
     */
    NBTTagList newInstance();


    /**
     * Gets the object at {@code index} as an {@link Integer}
     * Does not work for other {@link Number} objects, including {@link Double} and {@link Float}.
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    int getInt(int index);

    /**
     * Gets the object at {@code index} as an {@link Float}
     * Does not work for other {@link Number} objects, including {@link Double} and {@link Integer}.
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    float getFloat(int index);

    /**
     * Gets the object at {@code index} as an {@link Double}
     * Does not work for other {@link Number} objects, including {@link Float} and {@link Integer}.
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    double getDouble(int index);

    /**
     * Gets the object at {@code index} as an {@code int[]}
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    int[] getIntArray(int index);

    /**
     * Gets the object at {@code index} as a {@link String}
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    String getString(int index);

    /**
     * Gets the object at {@code index} as a {@link NBTTagCompound}
     *
     * @param index The index of the object.
     * @return the value at {@code index}.
     */
    NBTTagCompound getCompound(int index);

    /**
     * Returns the raw payload at the given index.
     */
    NBTBase getBase(int index);

    /**
     * Appends a payload; the class rule expects it to match the type of the existing entries.
     */
    void addBase(NBTBase value);

    /**
     * Inserts a payload at the given index, shifting later entries.
     */
    void addBase(int index, NBTBase value);

    /**
     * Removes and returns the payload at the given index.
     */
    NBTBase removeBase(int index);

    /**
     * Returns the number of entries in the list.
     */
    int size();

    /**
     * True when the list has no entries.
     */
    boolean isEmpty();

    /**
     * Gets the tag id of the {@link NBTBase} {@link Object}.
     *
     * @return the id.
     */
    int getType();
}
