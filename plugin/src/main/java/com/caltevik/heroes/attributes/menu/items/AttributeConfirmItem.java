/*
 * Button that applies the player's pending allocation to their hero. Its lore shows the points
 * held when the menu was opened and what would remain after the queued cost.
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

public class AttributeConfirmItem extends MenuItem {

	private final AttributeMenu menu;
	
	public AttributeConfirmItem(AttributeMenu menu) {
		super(Translate.get("attribute-menu.attribute-confirm-name"), new ItemStack(Material.EMERALD_BLOCK), Translate.get("attribute-menu.attribute-confirm-lore").split("\n"));
		this.menu = menu;
	}
	
	@Override
	public ItemStack getFinalIcon(Player player) {
		ItemStack finalIcon = super.getFinalIcon(player);
		AttributeMenu.PendingAllocation allocation = menu.getPendingAllocation(player);
		
		int available = allocation.getAllocationPoints();
		// For example, 10 available points and a total cost of 7 show 3 remaining. The value is
		// not clamped, so the raw difference is shown.
		int remaining = available - allocation.getTotalCost();
		
		ItemMeta meta = finalIcon.getItemMeta();
		List<String> lore = getLore();
		lore.add(Translate.get("attribute-menu.attribute-points-available").replace("$1", String.valueOf(available)));
		lore.add(Translate.get("attribute-menu.attribute-points-remaining").replace("$1", String.valueOf(remaining)));
		meta.setLore(lore);
		
		finalIcon.setItemMeta(meta);
		return finalIcon;
	}
	
	@Override
	public void onItemClick(ItemClickEvent event) {
		Player player = event.getPlayer();
		
		// The entry is removed whether the confirm succeeds or fails. Failure means the hero's
		// points, read again at confirm time, no longer cover the cost, and the menu closes in
		// both cases.
		if (menu.confirmPendingAllocation(player)) {
			player.sendMessage(Translate.get("attribute-menu.attribute-allocation-success"));
		} else {
			player.sendMessage(Translate.get("attribute-menu.attribute-allocation-failure"));
		}
		
		event.setWillClose(true);
	}
}
