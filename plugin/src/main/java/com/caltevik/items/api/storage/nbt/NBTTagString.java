package com.caltevik.items.api.storage.nbt;

/**
 * A tag that holds a {@link String}.
 */
public interface NBTTagString extends NBTBase {

    /**
     * Creates a new {@link NBTTagString}.
     *
     * @param data the string for the tag.
     * @return the new tag.
     */
    static NBTTagString create(String data) {
        // Slot 8, the string tag type, must hold a string prototype before this is called.
        return ((NBTTagString) NBTBase.NBT_INSTANCES[8]).newInstance(data);
    }

    /**
     * Creates a new instance of {@link NBTTagString}.
     *
     * @param data the string for the tag.
     * @return the new instance.
     */
    NBTTagString newInstance(String data);
}
