// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
