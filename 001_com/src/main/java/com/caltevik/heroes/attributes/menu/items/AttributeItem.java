/*
 * Renders one attribute as a menu icon whose stack size and lore follow the viewing player's
 * pending allocation in the owning AttributeMenu. Each render starts from the parent icon, sets
 * the amount and appends translated point lines to a fresh copy of the attribute's description.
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

public class AttributeItem extends MenuItem {

	private final AttributeMenu menu;
	private final AttributeType attribute;
	private final List<String> lore;
	
	public AttributeItem(AttributeMenu menu, AttributeType attribute) {
		super(attribute.getDisplayName(), new ItemStack(attribute.getMaterial(), 1));
		this.menu = menu;
		this.attribute = attribute;
		lore = attribute.getDescription();
	}
	
	@Override
	public ItemStack getFinalIcon(Player player) {
		ItemStack finalIcon = super.getFinalIcon(player);
		AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
		
		// The amount shows current plus pending and never drops below 1, so with current 0 and
		// pending 0 the icon still shows 1.
		finalIcon.setAmount(Math.max(1, allocation.getCurrent(attribute) + allocation.getPending(attribute)));
		
		ItemMeta meta = finalIcon.getItemMeta();
		// The translation may hold several lines split on newlines, and in each one $1 becomes the
		// current value and $2 the pending increase.
		String[] translates = Translate.get("attribute-menu.attribute-item-points").split("\n");
		List<String> lore = getLore();
		for (String translate : translates) {
			lore.add(translate
					.replace("$1", String.valueOf(allocation.getCurrent(attribute)))
					.replace("$2", String.valueOf(allocation.getPending(attribute))));
		}
		meta.setLore(lore);
		
		finalIcon.setItemMeta(meta);
		
		return finalIcon;
	}
	
	@Override
	public List<String> getLore() {
		// Returns a copy so the point lines added on each render never pile up in the stored
		// description.
		return new ArrayList<String>(lore);
	}
}
