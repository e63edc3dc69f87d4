/*
 * Shows the menu button that resets all attributes by running the "attribute reset" command as the
 * clicking player and then closing the menu.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AttributeResetItem extends MenuItem {

    public AttributeResetItem() {
        super(ChatColor.GOLD + "\u2739 " + ChatColor.DARK_RED + ChatColor.UNDERLINE + "RESET ALL" + ChatColor.RESET + ChatColor.GOLD + " \u2739",
            new ItemStack(Material.GOLD_BLOCK),
            "Resets all attributes.", 
            "Costs 100 currency."
        );
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        // Runs the attribute reset command as the clicking player.
        Bukkit.getServer().dispatchCommand(event.getPlayer(), "attribute reset");
        event.setWillClose(true);
    }

}
