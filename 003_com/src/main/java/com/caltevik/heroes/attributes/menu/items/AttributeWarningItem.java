/*
 * A display-only menu item that warns players that a confirmed allocation can only be undone with
 * the reset command. It overrides no click handling.
 */
package com.caltevik.heroes.attributes.menu.items;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AttributeWarningItem extends MenuItem {

    public AttributeWarningItem() {
        super(ChatColor.GOLD + "\u2739 " + ChatColor.DARK_RED + ChatColor.UNDERLINE + "READ CAREFULLY!" + ChatColor.RESET + ChatColor.GOLD + " \u2739",
            new ItemStack(Material.PAPER),
            "When you confirm allocation", 
            "it cannot be undone without", 
            "typing /attribute reset.", 
            "There are no refunds!"
        );
    }

}
