// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    void closeInventory();

    GameMode getGameMode();

    // 0 right after an attack, 1 when fully recharged.
    float getAttackCooldown();

    boolean hasCooldown(Material material);

    void setCooldown(Material material, int ticks);
}
