// Stand-in of the Minecraft server (CraftBukkit), written for this project: makes the meta a material's stacks carry (plain, Damageable, FireworkMeta), as item stacks make their own.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftItemFactory implements ItemFactory {
    @Override
    public ItemMeta getItemMeta(Material material) {
        return new ItemStack(material).getItemMeta();
    }
}
