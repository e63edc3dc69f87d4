/*
 * Static notice item built only from a translated name and lore, with no click handling of its
 * own.
 */
package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AttributeWarningItem extends MenuItem {

	public AttributeWarningItem() {
		super(Translate.get("attribute-menu.attribute-warning-name"), new ItemStack(Material.PAPER), Translate.get("attribute-menu.attribute-warning-lore").split("\n"));
	}
}
