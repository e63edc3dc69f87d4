// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    // Null for materials that cannot carry meta (air).
    ItemMeta getItemMeta(Material material);
}
