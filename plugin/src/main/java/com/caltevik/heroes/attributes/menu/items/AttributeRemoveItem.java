/*
 * Button that takes back one queued point from a single attribute, and shows gray wool while that
 * attribute has nothing pending.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeRemoveItem extends MenuItem {

	private final AttributeMenu menu;
	private final AttributeType attribute;
	private final ItemStack grayIcon;
	
	public AttributeRemoveItem(AttributeMenu menu, AttributeType attribute) {
		super(Translate.get("attribute-menu.attribute-remove-name"), new ItemStack(Material.RED_WOOL, 1), Translate.get("attribute-menu.attribute-remove-lore").split("\n"));
		this.menu = menu;
		this.attribute = attribute;
		
		// Built once with this item's name and lore, and the same gray stack is handed to every
		// player who has no pending points here.
		grayIcon = new ItemStack(Material.GRAY_WOOL, 1);
		ItemMeta meta = grayIcon.getItemMeta();
		meta.setDisplayName(getDisplayName());
		meta.setLore(getLore());
		grayIcon.setItemMeta(meta);
	}
	
	@Override
	public ItemStack getFinalIcon(Player player) {
		return menu.getPendingAllocation(player).canDecreasePending(attribute) ? super.getFinalIcon(player) : grayIcon;
	}
	
	@Override
	public void onItemClick(ItemClickEvent event) {
		// Decreasing is refused at zero pending, and the menu is refreshed only when a point was
		// actually removed.
		if (menu.getPendingAllocation(event.getPlayer()).decreasePending(attribute)) {
			event.setWillUpdate(true);
		}
	}
}
