// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);

    int getEffectsSize();
}
