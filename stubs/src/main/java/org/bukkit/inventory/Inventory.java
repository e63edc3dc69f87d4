// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    InventoryHolder getHolder();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    int firstEmpty();

    boolean containsAtLeast(ItemStack item, int amount);

    // Returns what did not fit, by argument index.
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    // Returns what could not be found, by argument index.
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
