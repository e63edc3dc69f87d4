/*
 * Shows the menu button that commits the player's pending allocation. On each render its last two
 * lore lines show the points available and the points left, taken from the pending allocation. A
 * click reports success or an error to the player, based on what confirmPendingAllocation returns,
 * and closes the menu either way.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeConfirmItem extends MenuItem {

    private final AttributeMenu menu;

    public AttributeConfirmItem(final AttributeMenu menu) {
        // The two trailing empty lore lines are placeholders that getFinalIcon fills in.
        super(ChatColor.GREEN + "CONFIRM POINTS", new ItemStack(Material.EMERALD_BLOCK),
            "This action cannot", 
            "be undone without", 
            "resetting your", 
            "attributes.", "", ""
        );
        this.menu = menu;
    }

    @Override
    public ItemStack getFinalIcon(Player player) {
        ItemStack finalIcon = super.getFinalIcon(player);
        AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
        int available = allocation.getAllocationPoints();
        // Points left are the available points minus the total pending cost. For example, 10
        // available with 7 spent shows 3.
        int remaining = available - allocation.getTotalCost();

        ItemMeta meta = finalIcon.getItemMeta();
        String[] lore = getLore();
        // We will replace the last 2 lines of context lore with calculated lore based on the player's pending allocation.
        lore[lore.length - 2] = ChatColor.GOLD + "Total Available: " + ChatColor.WHITE + available;
        lore[lore.length - 1] = ChatColor.AQUA + "Left to Spend: " + ChatColor.WHITE + remaining;
        meta.setLore(Arrays.asList(lore));
        finalIcon.setItemMeta(meta);
        return finalIcon;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        Player player = event.getPlayer();

        if (menu.confirmPendingAllocation(player)) {
            player.sendMessage(ChatColor.GREEN + "Your selected attribute points have been successfully allocated!");
        } else {
            player.sendMessage(ChatColor.RED + "There was an error when attempting to complete your attribute allocations.");
        }
        // The menu closes whether or not the allocation succeeded.
        event.setWillClose(true);
    }

}
