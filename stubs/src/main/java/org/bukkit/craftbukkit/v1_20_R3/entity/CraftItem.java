// Stand-in of the Minecraft server (CraftBukkit), written for this project: an item stack lying in the world.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private final ItemStack itemStack;

    public CraftItem(CraftWorld world, Location location, ItemStack itemStack) {
        super(world, location, EntityType.DROPPED_ITEM, 0.25, 0.25);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
