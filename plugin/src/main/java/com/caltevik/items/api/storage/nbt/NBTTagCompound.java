package com.caltevik.items.api.storage.nbt;

import java.util.Set;

/**
 * A tag that holds other NBT tags.
 * The NBT tags may have any name associated with them, but no two tags may have the same name.
 * Compound tag is the only tag that can contain multiple tags of the same type, or any type for that matter.
 * It forms the basis to create structured data.
 */
@SuppressWarnings("rawtypes")
public interface NBTTagCompound extends NBTBase {

    /**
     * Creates a new {@link NBTTagCompound}.
     *
     * @return the new tag.
     */
    static NBTTagCompound create() {
        // Slot 10 must hold a compound prototype before this is called; otherwise the cast gets
        // null and newInstance throws a NullPointerException, and a different type there throws
        // ClassCastException.
        return ((NBTTagCompound) NBTBase.NBT_INSTANCES[10]).newInstance();
    }

    /**
     * Creates a new instance of {@link NBTTagCompound}.
     *
     * @return the new instance.
     */
    NBTTagCompound newInstance();


    /**
     * Gets if the {@code key} exists.
     *
     * @param key The key.
     * @return {@code true} if it does.
     */
    boolean hasKey(String key);

    /**
     * Gets the {@link Set} of keys contained in the compound.
     *
     * @return the key set.
     */
    Set<String> getKeySet();

    /**
     * Gets the payload as a {@link Boolean}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    boolean getBoolean(String key);

    /**
     * Gets the payload as a {@link Byte}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    byte getByte(String key);

    /**
     * Gets the payload as a {@link Short}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    short getShort(String key);

    /**
     * Gets the payload as an {@link Integer}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    int getInt(String key);

    /**
     * Gets the payload as a {@link Long}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    long getLong(String key);

    /**
     * Gets the payload as a {@link Float}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    float getFloat(String key);

    /**
     * Gets the payload as a {@link Double}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    double getDouble(String key);

    /**
     * Gets the payload as an array of {@code byte}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    byte[] getByteArray(String key);

    /**
     * Gets the payload as an array of {@code int}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    int[] getIntArray(String key);

    /**
     * Gets the payload as a {@link String}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    String getString(String key);

    /**
     * Gets the payload as an {@link Object}.
     * May be null.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    Object getObject(String key);

    /**
     * Gets the payload as a {@link NBTTagList}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    NBTTagList getList(String key, int type);

    /**
     * Gets the payload as a {@link NBTTagCompound}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    NBTTagCompound getCompound(String key);

    /**
     * Gets the payload as a {@link NBTBase}.
     *
     * @param key The key of the payload.
     * @return the payload.
     */
    NBTBase getBase(String key);

    /**
     * Sets the payload as a {@link Boolean}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setBoolean(String key, boolean value);

    /**
     * Sets the payload as a {@link Byte}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setByte(String key, byte value);

    /**
     * Sets the payload as a {@link Short}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setShort(String key, short value);

    /**
     * Sets the payload as a {@link Integer}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setInt(String key, int value);

    /**
     * Sets the payload as a {@link Long}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setLong(String key, long value);

    /**
     * Sets the payload as a {@link Float}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setFloat(String key, float value);

    /**
     * Sets the payload as a {@link Double}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setDouble(String key, double value);

    /**
     * Sets the payload as a {@link Byte}[].
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setByteArray(String key, byte[] value);

    /**
     * Sets the payload as a {@link Integer}[].
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setIntArray(String key, int[] value);

    /**
     * Sets the payload as a {@link String}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setString(String key, String value);

    /**
     * Sets the payload as an {@link Object}.
     * This object should be serializable as an {@link NBTTagObject}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setObject(String key, Object value);

    /**
     * Sets the payload as an {@link NBTBase}.
     *
     * @param key   The key of the payload.
     * @param value the payload value.
     */
    void setBase(String key, NBTBase value);

    /**
     * Removes the key and value from the compound.
     *
     * @param key the keys in remove.
     */
    void remove(String key);

    /**
     * True when the compound holds no keys.
     */
    boolean isEmpty();
}
