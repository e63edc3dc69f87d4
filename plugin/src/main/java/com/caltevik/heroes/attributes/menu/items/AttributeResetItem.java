/*
 * Button that runs the attribute reset command as the clicking player and closes the menu, with
 * the reset cost shown in its lore.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AttributeResetItem extends MenuItem {

	public AttributeResetItem() {
		// The cost is read from the properties once, here, so the lore keeps that value for the
		// life of this item.
		super(
				Translate.get("attribute-menu.attribute-reset-name"), 
				new ItemStack(Material.GOLD_BLOCK), 
				Translate.get("attribute-menu.attribute-reset-lore")
					.replace("$1", String.valueOf(Heroes.properties.attributeResetCost))
					.split("\n")
		);
	}
	
	@Override
	public void onItemClick(ItemClickEvent event) {
		Bukkit.getServer().dispatchCommand(event.getPlayer(), "attribute reset");
		event.setWillClose(true);
	}
}
