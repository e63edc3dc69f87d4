/*
 * Shows the menu button that takes one point back out of the pending allocation for a single
 * attribute. It uses the red wool base icon when a decrease is possible and a prebuilt gray copy
 * otherwise. A click that succeeds marks the menu for redraw.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeRemoveItem extends MenuItem {

    private final AttributeMenu menu;
    private final AttributeType attribute;
    private final ItemStack grayIcon;

    public AttributeRemoveItem(final AttributeMenu menu, final AttributeType attribute) {
        // No lore lines are passed, so the gray copy is built from whatever getLore returns for
        // this item.
        super(ChatColor.DARK_RED + "REMOVE POINTS", new ItemStack(Material.RED_WOOL, 1));
        this.menu = menu;
        this.attribute = attribute;
        this.grayIcon = new ItemStack(Material.GRAY_WOOL, 1);
        ItemMeta meta = grayIcon.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(Arrays.asList(getLore()));
        grayIcon.setItemMeta(meta);
    }

    @Override
    public ItemStack getFinalIcon(Player player) {
        return menu.getPendingAllocation(player).canDecreasePending(this.attribute) ? super.getFinalIcon(player) : this.grayIcon;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        // Decrease, if able, the attribute of the player.
        if (menu.getPendingAllocation(event.getPlayer()).decreasePending(this.attribute)) {
            // The redraw is requested only when the decrease was applied.
            event.setWillUpdate(true);
        }
    }

}
