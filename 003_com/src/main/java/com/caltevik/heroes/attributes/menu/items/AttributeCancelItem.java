/*
 * Shows the menu button that discards the player's pending allocation and closes the menu. On each
 * render it writes the points spent so far into the last lore line, taking the total cost from the
 * player's pending allocation.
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

public class AttributeCancelItem extends MenuItem {

    private final AttributeMenu menu;

    public AttributeCancelItem(final AttributeMenu menu) {
        // The trailing empty lore line is a placeholder that getFinalIcon overwrites with the
        // running total.
        super(ChatColor.DARK_RED + "CANCEL POINTS", new ItemStack(Material.REDSTONE_BLOCK),
            "Cancels the current," ,
            "selection and exits," ,
            "the menu.", ""
        );
        this.menu = menu;
    }

    @Override
    public ItemStack getFinalIcon(Player player) {
        ItemStack finalIcon = super.getFinalIcon(player);
        AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
        ItemMeta meta = finalIcon.getItemMeta();
        String[] lore = getLore();
        // We will replace the last context line with a context line that is calculated based on the player's pending allocation.
        lore[lore.length - 1] = ChatColor.GOLD + "Spent so far: " + ChatColor.WHITE + allocation.getTotalCost();
        meta.setLore(Arrays.asList(lore));
        finalIcon.setItemMeta(meta);
        return finalIcon;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        menu.cancelPendingAllocation(event.getPlayer());
        // The menu is closed after the pending allocation has been cancelled.
        event.setWillClose(true);
    }

}
