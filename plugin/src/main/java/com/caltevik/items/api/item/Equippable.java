package com.caltevik.items.api.item;

import org.bukkit.entity.Player;

/**
 * An interface for objects that react to being equipped and unequipped
 */
public interface Equippable {

    /**
     * Determines if this is currently able to be equipped
     *
     * @param user - The Player involved in the equip
     *
     * @return - false if this cannot be equipped
     */
    boolean canEquip(Player user);

    /**
     * Triggered when this is equipped
     *
     * @param user - The Player involved in the equip
     *
     * @return True if this equip fired properly
     */
    boolean onEquip(Player user);

    /**
     * Triggered when this is unequipped
     *
     * @param user - The Player involved in the un-equip
     *
     * @return True if this unequip fired properly
     */
    boolean onUnEquip(Player user);

}
