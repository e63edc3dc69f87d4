/*
 * Shows one attribute's icon in the allocation menu. Its title wraps the attribute name in bold
 * chevrons. On each render the stack size and the last two lore lines reflect the player's current
 * and pending points for that attribute, read from the menu's pending allocation.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeItem extends MenuItem {

    private final AttributeMenu menu;
    private final AttributeType attribute;
    private final String[] lore;

    public AttributeItem(final AttributeMenu menu, final AttributeType attribute, ItemStack icon, final String ... lore) {
        super(ChatColor.WHITE + "" + ChatColor.BOLD + "\u276F\u276F\u276F " + ChatColor.DARK_PURPLE + attribute.name() + ChatColor.WHITE + ChatColor.BOLD + " \u276E\u276E\u276E", icon);
        this.menu = menu;
        this.attribute = attribute;
        // This is some simple array copying. We need 2 extra lines for some additional context around the attribute.
        this.lore = new String[lore.length + 2];
        System.arraycopy(lore, 0, this.lore, 0, lore.length);
    }

    @Override
    public ItemStack getFinalIcon(Player player) {
        ItemStack finalIcon = super.getFinalIcon(player);
        AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
        // The stack size shows current plus pending points but never drops below 1. For example, 0
        // current and 0 pending shows a stack of 1, while 3 current and 2 pending shows 5.
        finalIcon.setAmount(Math.max(1, allocation.getCurrent(this.attribute) + allocation.getPending(this.attribute)));

        ItemMeta meta = finalIcon.getItemMeta();
        // We will replace the last 2 lines of context lore with calculated lore based on the player's pending allocation.
        this.lore[this.lore.length - 2] = ChatColor.GOLD + "Current Points: " + ChatColor.WHITE + allocation.getCurrent(this.attribute);
        this.lore[this.lore.length - 1] = ChatColor.AQUA + "Pending: " + ChatColor.WHITE + allocation.getPending(this.attribute);
        meta.setLore(Arrays.asList(this.lore));
        finalIcon.setItemMeta(meta);
        return finalIcon;
    }

}
