/*
 * Button that throws away the player's pending allocation and closes the menu, with lore that also
 * shows the total cost of the points queued so far.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;
import com.caltevik.heroes.util.translation.Translate;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeCancelItem extends MenuItem {
	
	private final AttributeMenu menu;

	public AttributeCancelItem(AttributeMenu menu) {
		super(Translate.get("attribute-menu.attribute-cancel-name"), new ItemStack(Material.REDSTONE_BLOCK), Translate.get("attribute-menu.attribute-cancel-lore").split("\n"));
		this.menu = menu;
	}
	
	@Override
	public ItemStack getFinalIcon(Player player) {
		ItemStack finalIcon = super.getFinalIcon(player);
		AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
		
		ItemMeta meta = finalIcon.getItemMeta();
		List<String> lore = getLore();
		// $1 is replaced by the summed cost of all pending increases, which is recomputed each
		// time a pending value changes.
		lore.add(Translate.get("attribute-menu.attribute-spent").replace("$1", String.valueOf(allocation.getTotalCost())));
		meta.setLore(lore);
		
		finalIcon.setItemMeta(meta);
		return finalIcon;
	}
	
	@Override
	public void onItemClick(ItemClickEvent event) {
		// Removing the entry means getPendingAllocation returns null for this player until the
		// menu is opened again, and the menu is closed in the same click.
		menu.cancelPendingAllocation(event.getPlayer());
		event.setWillClose(true);
	}
}
