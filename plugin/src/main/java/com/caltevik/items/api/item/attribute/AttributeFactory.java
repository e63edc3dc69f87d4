package com.caltevik.items.api.item.attribute;

import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import org.bukkit.configuration.ConfigurationSection;

/**
 * An interface for an AttributeFactory
 *
 * @param <T> Attribute Type that this factory refers to
 */
public interface AttributeFactory<T extends Attribute<T>> {

    /**
     * Loads and generates an {@link Attribute} from a Config Object
     *
     * @param item   Item being loaded
     * @param name - Name of this Attribute
     * @param root - Config item to load properties from
     *
     * @return the {@link Attribute} that was created and loaded
     */
    T loadFromConfig(Item item, String name, ConfigurationSection root);

    /**
     * Loads and generates an {@link Attribute} from a {@link NBTTagCompound}
     *
     * @param item   Item being loaded
     * @param name - Name of this Attribute
     * @param root - Compound to load properties from
     *
     * @return the {@link Attribute} that was created and loaded
     */
    T loadFromNBT(Item item, String name, NBTTagCompound root);

}
