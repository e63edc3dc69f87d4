// Stand-in of the Minecraft server (CraftBukkit), written for this project: what a mob wears and holds; empty slots read as air.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps six slots, storing a clone of each stack set (null for null or air); getters turn an empty
 * slot into a new air stack, and getDrops clones the filled slots, hands first, then helmet to
 * boots.
 */
public class CraftEntityEquipment implements EntityEquipment {
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private ItemStack mainHand;
    private ItemStack offHand;

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public ItemStack getHelmet() {
        return orAir(helmet);
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = copy(helmet);
    }

    @Override
    public ItemStack getChestplate() {
        return orAir(chestplate);
    }

    public void setChestplate(ItemStack chestplate) {
        this.chestplate = copy(chestplate);
    }

    @Override
    public ItemStack getLeggings() {
        return orAir(leggings);
    }

    public void setLeggings(ItemStack leggings) {
        this.leggings = copy(leggings);
    }

    @Override
    public ItemStack getBoots() {
        return orAir(boots);
    }

    public void setBoots(ItemStack boots) {
        this.boots = copy(boots);
    }

    public ItemStack getItemInMainHand() {
        return orAir(mainHand);
    }

    public void setItemInMainHand(ItemStack item) {
        this.mainHand = copy(item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(offHand);
    }

    public void setItemInOffHand(ItemStack item) {
        this.offHand = copy(item);
    }

    // Copies of every piece held or worn, what a mob leaves when it dies.
    public List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : new ItemStack[] {mainHand, offHand, helmet, chestplate, leggings, boots}) {
            if (item != null && item.getAmount() > 0) {
                drops.add(item.clone());
            }
        }
        return drops;
    }
}
