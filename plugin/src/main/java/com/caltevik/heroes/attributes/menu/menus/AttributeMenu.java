/*
 * Lays out a 45-slot attribute menu and keeps one PendingAllocation per player, keyed by UUID,
 * which the item classes read and change. Opening creates a fresh allocation. Add and remove
 * buttons step its pending counts, and each step recomputes the costs the icons show. Confirm
 * removes the entry and applies it only if the hero's freshly read points cover the total, while
 * cancel removes it unapplied.
 */
package com.caltevik.heroes.attributes.menu.menus;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.attributes.menu.items.AttributeAddItem;
import com.caltevik.heroes.attributes.menu.items.AttributeCancelItem;
import com.caltevik.heroes.attributes.menu.items.AttributeConfirmItem;
import com.caltevik.heroes.attributes.menu.items.AttributeItem;
import com.caltevik.heroes.attributes.menu.items.AttributeRemoveItem;
import com.caltevik.heroes.attributes.menu.items.AttributeResetItem;
import com.caltevik.heroes.attributes.menu.items.AttributeWarningItem;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AttributeMenu extends ItemMenu {

	private final Heroes heroes;
	
	/**
	 * Entries live from open until confirm or cancel removes them. Item methods use the entry
	 * without a null check.
	 */
	private final Map<UUID, PendingAllocation> pendingAllocation;
	
	public AttributeMenu(Heroes heroes) {
		super(Translate.get("attribute-menu.attribute-title"), 45, heroes);
		this.heroes = heroes;
		
		pendingAllocation = new HashMap<UUID, PendingAllocation>();
		
		// Slots run row by row in rows of nine. Each attribute's column has its add button at
		// 10-16, its icon at 19-25 and its remove button at 28-34, with warning and reset at the
		// ends of the middle row and confirm and cancel at top and bottom centre.
		setItem(18, new AttributeWarningItem());
		setItem( 4, new AttributeConfirmItem(this));
		setItem(40, new AttributeCancelItem(this));
		setItem(26, new AttributeResetItem());
		
		setItem(19, new AttributeItem(this, AttributeType.STRENGTH));
		setItem(10, new AttributeAddItem(this, AttributeType.STRENGTH));
		setItem(28, new AttributeRemoveItem(this, AttributeType.STRENGTH));
		
		setItem(20, new AttributeItem(this, AttributeType.CONSTITUTION));
		setItem(11, new AttributeAddItem(this, AttributeType.CONSTITUTION));
		setItem(29, new AttributeRemoveItem(this, AttributeType.CONSTITUTION));
		
		setItem(21, new AttributeItem(this, AttributeType.DEXTERITY));
		setItem(12, new AttributeAddItem(this, AttributeType.DEXTERITY));
		setItem(30, new AttributeRemoveItem(this, AttributeType.DEXTERITY));

		setItem(22, new AttributeItem(this, AttributeType.ENDURANCE));
		setItem(13, new AttributeAddItem(this, AttributeType.ENDURANCE));
		setItem(31, new AttributeRemoveItem(this, AttributeType.ENDURANCE));

		setItem(23, new AttributeItem(this, AttributeType.INTELLECT));
		setItem(14, new AttributeAddItem(this, AttributeType.INTELLECT));
		setItem(32, new AttributeRemoveItem(this, AttributeType.INTELLECT));

		setItem(24, new AttributeItem(this, AttributeType.WISDOM));
		setItem(15, new AttributeAddItem(this, AttributeType.WISDOM));
		setItem(33, new AttributeRemoveItem(this, AttributeType.WISDOM));

		setItem(25, new AttributeItem(this, AttributeType.CHARISMA));
		setItem(16, new AttributeAddItem(this, AttributeType.CHARISMA));
		setItem(34, new AttributeRemoveItem(this, AttributeType.CHARISMA));
	}

	@Override
	public void open(Player player) {
		// Any earlier entry for this player is replaced, so reopening drops unconfirmed changes.
		// It is stored before super.open because the items' icons look it up by player.
		pendingAllocation.put(player.getUniqueId(), new PendingAllocation(player));
		super.open(player);
	}
	
	public PendingAllocation getPendingAllocation(Player player) {
		return pendingAllocation.get(player.getUniqueId());
	}
	
	public boolean confirmPendingAllocation(Player player) {
		// The entry is taken out before it is applied, so each opening allows one confirm whatever
		// the result.
		return pendingAllocation.remove(player.getUniqueId()).confirmPending();
	}
	
	public void cancelPendingAllocation(Player player) {
		pendingAllocation.remove(player.getUniqueId());
	}
	
	public class PendingAllocation {
		
		private final UUID playerId;
		
		private final AttributeSet current;
		private int allocationPoints;
		private final AttributeSet pending;
		private final AttributeSet pendingCost;
		private final AttributeSet nextIncrease;
		private int totalCost;
		
		public PendingAllocation(Player player) {
			playerId = player.getUniqueId();
			
			Hero hero = heroes.getCharacterManager().getHero(player);
			current = hero.getAttributes();
			// A snapshot of the hero's spendable points taken at open. confirmPending reads it
			// again before the real check.
			allocationPoints = hero.getAllocationPoints();
			
			pending = new AttributeSet();
			pendingCost = new AttributeSet();
			nextIncrease = new AttributeSet();
			totalCost = 0;
			updateCosts();
		}
		
		public AttributeSet getCurrent() {
			return current;
		}
		
		public int getCurrent(AttributeType attribute) {
			return current.getAttributeValue(attribute);
		}
		
		public int getAllocationPoints() {
			return allocationPoints;
		}
		
		public AttributeSet getPending() {
			return pending;
		}
		
		public int getPending(AttributeType attribute) {
			return pending.getAttributeValue(attribute);
		}

		public boolean canIncreasePending(AttributeType attribute) {
			int remaining = allocationPoints - totalCost;
			// With 10 points, 7 already committed to pending costs and a next point costing 3, the
			// check is 3 >= 3, so the increase is allowed. A next cost of 4 would be refused.
			return remaining >= nextIncrease.getAttributeValue(attribute);
		}
		
		public boolean increasePending(AttributeType attribute) {
			if (canIncreasePending(attribute)) {
				pending.setAttributeValue(attribute, pending.getAttributeValue(attribute) + 1);
				updateCosts();
				return true;
			} else {
				return false;
			}
		}
		
		public boolean canDecreasePending(AttributeType attribute) {
			return pending.getAttributeValue(attribute) > 0;
		}
		
		public boolean decreasePending(AttributeType attribute) {
			if (canDecreasePending(attribute)) {
				pending.setAttributeValue(attribute, pending.getAttributeValue(attribute) - 1);
				updateCosts();
				return true;
			} else {
				return false;
			}
		}
		
		public AttributeSet getPendingCost() {
			return pendingCost;
		}
		
		public AttributeSet getNextIncrease() {
			return nextIncrease;
		}
		
		public int getTotalCost() {
			return totalCost;
		}
		
		public void updateCosts() {
			Hero hero = heroes.getCharacterManager().getHero(Bukkit.getPlayer(playerId));
			HeroClass heroClass = hero.getHeroClass();
			
			totalCost = 0;
			for (AttributeType attribute : AttributeType.values()) {
				int increaseValue = pending.getAttributeValue(attribute);
				
				// From here the local int pending shadows the field for the rest of the loop body,
				// which is why increaseValue reads the field first.
				int pending = hero.getAttributeAllocationCost(heroClass, attribute, increaseValue);
				pendingCost.setAttributeValue(attribute, pending);
				
				int next = hero.getAttributeAllocationCost(heroClass, attribute, increaseValue + 1);
				// This is the marginal cost. If buying 2 points costs 3 and buying 3 costs 5,
				// pendingCost is 3 and nextIncrease is 2.
				nextIncrease.setAttributeValue(attribute, next - pending);
				
				totalCost += pending;
			}
		}
		
		protected boolean confirmPending() {
			Hero hero = heroes.getCharacterManager().getHero(Bukkit.getPlayer(playerId));
			HeroClass heroClass = hero.getHeroClass();
			// Points and costs are refreshed so the check uses the hero's values at confirm time
			// rather than the snapshot taken at opening.
			allocationPoints = hero.getAllocationPoints();
			updateCosts();
			
			if (allocationPoints >= totalCost) {
				for (AttributeType attribute : AttributeType.values()) {
					if (pending.getAttributeValue(attribute) > 0) {
						// Only attributes with pending points are changed, each with its pending
						// count and the negated cost of that count.
						hero.modifyAttribute(attribute, pending.getAttributeValue(attribute), -pendingCost.getAttributeValue(attribute));
					}
				}
				// The recalculation runs on the main server thread two ticks later. It is
				// scheduled and true is returned even when no attribute had points pending.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(heroes, 
						() -> hero.recalculateAttributesAndAllocationPoints(heroClass, hero.getHeroLevel(heroClass)), 
						2);
				return true;
			} else {
				// Nothing is applied when the points fall short, and the caller has already
				// dropped the entry.
				return false;
			}
		}
	}
}
