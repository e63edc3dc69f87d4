package com.caltevik.items.api.item.attribute.attributes.requirements;

import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.attribute.Attribute;

import org.bukkit.entity.Player;

/**
 * An Attribute that a Player must meet to use its Item.
 *
 * @param <T> the type of this
 */
public interface Requirement<T extends Requirement<T>> extends Attribute<T> {

    /**
     * Tests if the player meets this requirement
     *
     * @param player the player to test
     * @param item   the item holding this requirement
     * @return true if the requirement is met
     */
    boolean test(Player player, Item item);

}
