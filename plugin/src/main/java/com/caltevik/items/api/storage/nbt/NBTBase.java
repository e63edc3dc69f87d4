package com.caltevik.items.api.storage.nbt;

/**
 * Base type of every NBT payload; each concrete tag type reads a shared prototype from
 * NBT_INSTANCES by type id.
 */
public interface NBTBase {

    /**
     * Cached NBT base type instances.
     */
    NBTBase[] NBT_INSTANCES = new NBTBase[13];

    /**
     * Writes this NBT base object to a string.
     *
     * @return the {@code String} identifying this NBT base object.
     */
    String toString();

    /**
     * Gets the type byte identifier of this payload.
     *
     * @return the type code identifier.
     */
    byte getTypeId();
}
