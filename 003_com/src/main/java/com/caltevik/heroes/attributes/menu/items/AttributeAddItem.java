/*
 * Shows the menu button that moves one point into the pending allocation for a single attribute.
 * Each render asks the player's pending allocation whether an increase is possible: if so the lime
 * base icon is shown, otherwise a gray copy. A click that succeeds marks the menu for redraw.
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

public class AttributeAddItem extends MenuItem {

    private final AttributeMenu menu;
    private final AttributeType attribute;
    /**
     * Built once in the constructor with the same name and lore as the base item and reused on
     * every render, so only the material shows that the button is disabled.
     */
    private final ItemStack grayIcon;

    public AttributeAddItem(final AttributeMenu menu, final AttributeType attribute) {
        super(ChatColor.GREEN + "ADD POINTS",
            new ItemStack(Material.LIME_WOOL, 1),
            "Increases the below",
            "stat by one point."
        );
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
        return menu.getPendingAllocation(player).canIncreasePending(this.attribute) ? super.getFinalIcon(player) : this.grayIcon;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        // Increase, if able, the attribute of the player.
        if (menu.getPendingAllocation(event.getPlayer()).increasePending(this.attribute)) {
            // The redraw is requested only when the increase was actually applied, so a rejected
            // click leaves the view as it is.
            event.setWillUpdate(true);
        }
    }

}
