/*
 * Declares per-player equipment handling: loading a player's Equipment, checking whether an Item
 * is equipped, and equipping, replacing or removing an Item together with the ItemStack that
 * carries it.
 */
package com.caltevik.items.api.equipment;

import com.caltevik.items.api.item.Item;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface EquipmentManager {

    void loadEquipment(Player player);

    Equipment getEquipment(Player player);

    boolean isEquipped(Player player, Item item);

    void replaceEquip(Player player, Item item, ItemStack itemStack);

    void equip(Player player, Item item, ItemStack itemStack);

    void unEquip(Player player, Item item, ItemStack itemStack);

    void unEquipAll(Player player);

}
