/*
 * Button that queues one more point for a single attribute in the player's pending allocation, and
 * shows gray wool instead whenever that next point cannot be afforded.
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

public class AttributeAddItem extends MenuItem {

	private final AttributeMenu menu;
	private final AttributeType attribute;
	private final ItemStack grayIcon;
	
	public AttributeAddItem(AttributeMenu menu, AttributeType attribute) {
		super(Translate.get("attribute-menu.attribute-add-name"), new ItemStack(Material.LIME_WOOL, 1), Translate.get("attribute-menu.attribute-add-lore").split("\n"));
		this.menu = menu;
		this.attribute = attribute;
		
		// The gray variant is built once with the same name and lore, and that one stack is
		// returned for every player who cannot afford an increase.
		grayIcon = new ItemStack(Material.GRAY_WOOL, 1);
		ItemMeta meta = grayIcon.getItemMeta();
		meta.setDisplayName(getDisplayName());
		meta.setLore(getLore());
		grayIcon.setItemMeta(meta);
	}
	
	@Override
	public ItemStack getFinalIcon(Player player) {
		return menu.getPendingAllocation(player).canIncreasePending(attribute) ? super.getFinalIcon(player) : grayIcon;
	}
	
	@Override
	public void onItemClick(ItemClickEvent event) {
		// The menu is refreshed only when the increase was accepted, so a refused click changes
		// nothing.
		if (menu.getPendingAllocation(event.getPlayer()).increasePending(attribute)) {
			event.setWillUpdate(true);
		}
	}
}
