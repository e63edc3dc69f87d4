package com.caltevik.heroes.attributes.menu.menus;

import org.bukkit.entity.Player;

/**
 * A menu that can be opened for a player.
 */
public interface Menu {

    /**
     * ItemMenu builds a new inventory for the player on each call.
     */
    void open(Player player);
}
