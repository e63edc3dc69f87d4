package com.caltevik.items.api.item;

import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeType;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * An interface for an ItemManager
 */
public interface ItemManager {

    /**
     * Returns an Optional Item from the player's Inventory
     *
     * @param player - the player to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link Item}
     */
    Optional<Item> findItem(Player player, UUID uuid);

    /**
     * Returns an Optional Item from the specific Inventory
     *
     * @param inventory - the inventory to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link Item}
     */
    Optional<Item> findItem(Inventory inventory, UUID uuid);

    /**
     * Returns an Optional Item from a list of ItemStacks
     *
     * @param itemStacks - the array of ItemStacks to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link Item}
     */
    Optional<Item> findItem(ItemStack[] itemStacks, UUID uuid);

    /**
     * Returns an Optional ItemStack from the player's Inventory
     *
     * @param player - the player to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link ItemStack}
     */
    Optional<ItemStack> findItemStack(Player player, UUID uuid);

    /**
     * Returns an Optional ItemStack from the specific Inventory
     *
     * @param inventory - the inventory to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link ItemStack}
     */
    Optional<ItemStack> findItemStack(Inventory inventory, UUID uuid);

    /**
     * Returns an Optional ItemStack from a list of ItemStacks
     *
     * @param itemStacks - the array of ItemStacks to inspect
     * @param uuid the {@link UUID} to inspect
     *
     * @return (Optionally) an existing {@link ItemStack}
     */
    Optional<ItemStack> findItemStack(ItemStack[] itemStacks, UUID uuid);

    /**
     * Checks if there is a qualifying {@link Item} somewhere in the ItemStack
     *
     * @param itemStack - the ItemStack to inspect
     *
     * @return a boolean indicating if this ItemStack is able to be loaded as an Item.
     */
    boolean isItem(ItemStack itemStack);

    /**
     * Generate a new {@link ItemStack} from a given id
     *
     * @param item name of the {@link Item} to create
     * @param args extra objects for use in item creation
     *
     * @return An Optional ItemStack, empty if this item cannot be found
     */
    Optional<ItemStack> getItemStack(String item, Object... args);

    /**
     * Generate a new {@link Item} from a given {@link ItemStack}
     *
     * @param item the {@link ItemStack} to inspect for an existing
     *             {@link Item}
     *
     *
     * @return An Optional Item
     */
    Optional<Item> getItem(ItemStack item);

    /**
     * Generate a new {@link Item} from a tag Data
     *
     * @param root compound to inspect for an existing Item
     *
     * @return The Item
     */
    Item getItem(NBTTagCompound root);

    /**
     * Generate a new {@link Item} from a configuration Root
     *
     * @param root   config root to inspect for an existing Item
     * @param extras extra objects for use in item creation
     *
     * @return An Item
     */
    Item getItem(ConfigurationSection root, Object... extras);

    /**
     * Generate a new {@link Item} from a name
     *
     * @param name  of the {@link Item}
     * @param extra extra objects for use in item creation
     *
     * @return An Optional Item
     */
    Optional<Item> getItem(String name, Object... extra);

    /**
     * A Getter to get an Item ID from a YAML Friendly string
     *
     * @param name - the Item name
     *
     * @return - the Item ID
     */
    UUID getItemId(String name);

    /**
     * A Getter to get an Item Type from a YAML Friendly string
     *
     * @param name - the Item Type Name Key
     *
     * @return - the ItemType
     */
    ItemType getItemType(String name);

    /**
     * Returns the loaded ItemTypes
     *
     * @return the item types
     */
    Collection<? extends ItemType> getItemTypes();

    /**
     * A Getter to see if an AttributeType is loaded
     *
     * @param name the name of the Attribute
     *
     * @return true if the Attribute requested is loaded
     */
    boolean hasAttributeType(String name);

    /**
     * A Getter to get an AttributeType by name
     *
     * @param name the name of the expected AttributeType
     *
     * @return the AttributeType
     */
    AttributeType getAttributeType(String name);

    /**
     * Returns the AttributeTypes by name
     *
     * @return the map of Attribute types
     */
    Map<String, AttributeType> getAttributeTypes();

    /**
     * Register {@link AttributeType}s with the available AttributeTypes
     *
     * @param types   - A collection of types to register
     * @param plugin - The Plugin that is performing this registration
     */
    void registerAttributeTypes(Collection<? extends AttributeType> types, Plugin plugin);

    /**
     * Register an {@link AttributeType} with the available AttributeTypes
     *
     * @param type - The AttributeType to register
     * @param plugin - The Plugin that is performing this registration
     */
    void registerAttributeType(AttributeType type, Plugin plugin);

    /**
     * Loads an attribute from a Configuration Root
     *
     * @param item       to load attribute from
     * @param attribute name to load from
     * @param root   to load from
     *
     * @return the loaded Attribute
     */
    Attribute loadAttribute(Item item, String attribute, ConfigurationSection root);

    /**
     * Loads an attribute from a NBT Compound
     *
     * @param item       to load attribute from
     * @param attribute name to load from
     * @param root   to load from
     *
     * @return the loaded Attribute
     */
    Attribute loadAttribute(Item item, String attribute, NBTTagCompound root);

    /**
     * Gets the ItemFactory used to create Items
     *
     * @return the {@link ItemFactory}
     */
    ItemFactory getFactory();

}
