package com.caltevik.items.api.item;

import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * An interface for a ItemFactory
 */
public interface ItemFactory {

    /**
     * Creates a new {@link Item} from a {@link ConfigurationSection}
     *
     * @param root - Root to load from
     *
     * @return - The generated (non-initialized) item
     */
    Item loadFromConfig(ConfigurationSection root);

    /**
     * Creates a new {@link Item} from a {@link NBTTagCompound}
     *
     * @param root - Root to load from
     *
     * @return - The generated (non-initialized) item
     */
    Item loadFromNBT(NBTTagCompound root);

    /**
     * Loads an {@link ItemStack} and generates an {@link Item} object from its properties
     *
     * @param itemStack the itemStack to inspect
     *
     * @return the loaded {@link Item}
     */
    Item loadFromItemStack(ItemStack itemStack);

    /**
     * Checks if the passed {@link ItemStack} can be represented as a qualifying
     * {@link Item}.
     *
     * @param itemStack the ItemStack to inspect
     *
     * @return a boolean indicating if this ItemStack can be Loaded and used as an Item.
     */
    boolean isItem(ItemStack itemStack);

}
