/*
 * Reads one typed setting under a fixed key from a Bukkit config section or an NBT compound, and
 * uses a default when the key is absent. The result is wrapped in a Value whose save writes it
 * back under the same key. The Type constants hold the reads and writes for each kind of value, so
 * one StoredValue works with both stores.
 */
package com.caltevik.items.api.storage.value;

import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A {@link Value} kept under a key, loaded from a config or a compound, with a default for a
 * missing key.
 *
 * @param <T> the type of value.
 */
public class StoredValue<T> {

    /**
     * Reads and writes one type of value under a key.
     *
     * @param <T> the type of value.
     */
    public interface Type<T> {

        T get(ConfigurationSection config, String key);

        T get(NBTTagCompound compound, String key);

        void set(NBTTagCompound compound, String key, T value);
    }

    /**
     * Both loaders check that the key exists before calling these getters, so what getInt returns
     * for a missing key never reaches a Value.
     */
    public static final Type<Integer> INTEGER = new Type<Integer>() {
        @Override
        public Integer get(ConfigurationSection config, String key) {
            return config.getInt(key);
        }

        @Override
        public Integer get(NBTTagCompound compound, String key) {
            return compound.getInt(key);
        }

        @Override
        public void set(NBTTagCompound compound, String key, Integer value) {
            compound.setInt(key, value);
        }
    };

    public static final Type<Double> DOUBLE = new Type<Double>() {
        @Override
        public Double get(ConfigurationSection config, String key) {
            return config.getDouble(key);
        }

        @Override
        public Double get(NBTTagCompound compound, String key) {
            return compound.getDouble(key);
        }

        @Override
        public void set(NBTTagCompound compound, String key, Double value) {
            compound.setDouble(key, value);
        }
    };

    private final String key;
    private final Type<T> type;
    private final T defaultValue;

    public StoredValue(String key, Type<T> type, T defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public Value<T> loadFromConfig(Item item, ConfigurationSection config) {
        // A missing key gives the default: with default 5 and no key, the Value holds 5. A present
        // key is always read through the Type, even when it holds 0.
        return create(config.contains(key) ? type.get(config, key) : defaultValue);
    }

    public Value<T> loadFromNBT(Item item, NBTTagCompound compound) {
        return create(compound.hasKey(key) ? type.get(compound, key) : defaultValue);
    }

    /**
     * The Value keeps this key and type. Saving it and then loading from that compound gives back
     * the same value, because saving writes the key. This holds even for a default.
     */
    private Value<T> create(T value) {
        return new Value<T>() {
            @Override
            public T getValue() {
                return value;
            }

            @Override
            public void saveToNBT(NBTTagCompound compound) {
                type.set(compound, key, value);
            }
        };
    }
}
