/*
 * Builds the menu icon for one attribute. The constructor takes the attribute's title, material
 * and filled description once, and each render for a player sets the stack size to that player's
 * current plus pending points, with a minimum of 1. It also appends translated point lines to a
 * copy of the stored lore. Point figures come from the owning AttributeMenu, so the icon follows
 * allocations without rebuilding the item.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An Item that represents an attribute type
 */
public class AttributeItem extends MenuItem {

    private final AttributeMenu menu;
    private final AttributeType attribute;
    private final List<String> lore;

    public AttributeItem(AttributeMenu menu, AttributeType attribute) {
        super(attribute.getTitle(), new ItemStack(attribute.getMaterial(), 1));
        this.menu = menu;
        this.attribute = attribute;
        // Filled once here, so later property or description changes do not reach this item.
        this.lore = attribute.getDescription();
    }

    @Override
    public ItemStack getFinalIcon(Player player) {
        ItemStack finalIcon = super.getFinalIcon(player);
        AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
        finalIcon.setAmount(Math.max(1, allocation.getCurrent(this.attribute) + allocation.getPending(this.attribute)));
        ItemMeta meta = finalIcon.getItemMeta();
        // The translation may span several newline-separated lines, and each one becomes its own
        // lore line.
        String[] translates = Translate.get("attribute-menu.attribute-item-points").split("\n");
        List<String> lore = getLore();
        for (String translate : translates) {
            // Append the current and pending points to the lore of the item
            lore.add(translate.replace("$1", String.valueOf(allocation.getCurrent(this.attribute))
            ).replace("$2", String.valueOf(allocation.getPending(this.attribute))));
        }
        meta.setLore(lore);
        finalIcon.setItemMeta(meta);
        return finalIcon;
    }

    @Override
    public List<String> getLore() {
        // A copy, so the point lines appended while rendering never accumulate in the stored lore.
        return new ArrayList<>(this.lore);
    }
}
