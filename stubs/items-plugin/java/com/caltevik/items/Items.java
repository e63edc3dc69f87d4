// Stand-in of the Items plugin, written for this project from the plugin's calls.
package com.caltevik.items;

import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.equipment.Equipment;
import com.caltevik.items.api.equipment.EquipmentManager;
import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.ItemFactory;
import com.caltevik.items.api.item.ItemManager;
import com.caltevik.items.api.item.ItemType;
import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeType;
import com.caltevik.items.api.item.attribute.attributes.requirements.Requirement;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The item plugin, its item manager and its equipment manager. Items are defined in
 * plugins/Items/items.yml under their display name, each attribute a section whose "type" names a
 * registered attribute type, e.g. {@code Ring: {wisdom: {type: attribute, attribute-type: WISDOM,
 * attribute-value: 5}}}; a stack with that display name is that item. An item is equipped while it
 * is held or worn and every requirement among its attributes passes.
 */
public class Items extends JavaPlugin implements ItemPlugin, ItemManager, EquipmentManager {
    private final Map<String, AttributeType> attributeTypes = new HashMap<>();
    private YamlConfiguration items;

    @Override
    public void onEnable() {
        items = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "items.yml"));
    }

    @Override
    public ItemManager getItemManager() {
        return this;
    }

    @Override
    public EquipmentManager getEquipmentManager() {
        return this;
    }

    @Override
    public void registerAttributeTypes(Collection<? extends AttributeType> types, Plugin plugin) {
        types.forEach(type -> registerAttributeType(type, plugin));
    }

    @Override
    public void registerAttributeType(AttributeType type, Plugin plugin) {
        attributeTypes.put(type.getName(), type);
    }

    @Override
    public Optional<Item> getItem(ItemStack itemStack) {
        if (itemStack == null || !itemStack.hasItemMeta() || !items.isConfigurationSection(itemStack.getItemMeta().getDisplayName())) {
            return Optional.empty();
        }
        ConfigurationSection root = items.getConfigurationSection(itemStack.getItemMeta().getDisplayName());
        StandInItem item = new StandInItem(itemStack);
        for (String name : root.getKeys(false)) {
            Attribute attribute = loadAttribute(item, name, root.getConfigurationSection(name));
            if (attribute != null) {
                item.attributes.add(attribute);
            }
        }
        return Optional.of(item);
    }

    // Null, with a warning, when the type is not registered.
    @Override
    public Attribute loadAttribute(Item item, String attribute, ConfigurationSection root) {
        AttributeType type = attributeTypes.get(root.getString("type"));
        if (type == null) {
            getLogger().warning("No attribute type " + root.getString("type") + " for " + attribute);
            return null;
        }
        return (Attribute) type.getFactory().loadFromConfig(item, attribute, root);
    }

    @Override
    public boolean isEquipped(Player player, Item item) {
        PlayerInventory inventory = player.getInventory();
        ItemStack stack = ((StandInItem) item).itemStack;
        boolean worn = stack == inventory.getItemInMainHand() || stack == inventory.getItemInOffHand()
                || Arrays.stream(inventory.getArmorContents()).anyMatch(armor -> armor == stack);
        return worn && item.getAttributes().stream()
                .allMatch(attribute -> !(attribute instanceof Requirement) || ((Requirement<?>) attribute).test(player, item));
    }

    /** An item loaded from the stack that carries it. */
    private static class StandInItem implements Item {
        private final ItemStack itemStack;
        private final List<Attribute> attributes = new ArrayList<>();

        StandInItem(ItemStack itemStack) {
            this.itemStack = itemStack;
        }

        @Override
        public Collection<? extends Attribute> getAttributes() {
            return attributes;
        }
    }

    // Not called by the plugin.

    @Override
    public Optional<Item> findItem(Player player, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Item> findItem(Inventory inventory, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Item> findItem(ItemStack[] itemStacks, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<ItemStack> findItemStack(Player player, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<ItemStack> findItemStack(Inventory inventory, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<ItemStack> findItemStack(ItemStack[] itemStacks, UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isItem(ItemStack itemStack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<ItemStack> getItemStack(String item, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item getItem(NBTTagCompound root) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item getItem(ConfigurationSection root, Object... extras) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Item> getItem(String name, Object... extra) {
        throw new UnsupportedOperationException();
    }

    @Override
    public UUID getItemId(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemType getItemType(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<? extends ItemType> getItemTypes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAttributeType(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AttributeType getAttributeType(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, AttributeType> getAttributeTypes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Attribute loadAttribute(Item item, String attribute, NBTTagCompound root) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemFactory getFactory() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadEquipment(Player player) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Equipment getEquipment(Player player) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void replaceEquip(Player player, Item item, ItemStack itemStack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void equip(Player player, Item item, ItemStack itemStack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unEquip(Player player, Item item, ItemStack itemStack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unEquipAll(Player player) {
        throw new UnsupportedOperationException();
    }
}
