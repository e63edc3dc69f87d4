package com.caltevik.heroes.attributes.menu.events;

import org.bukkit.entity.Player;

/**
 * A click on a menu item, handed to the item's onItemClick. The handler flags whether the menu
 * should then close or be redrawn for the player; close wins when both are set.
 */
public class ItemClickEvent {
    private final Player player;
    /**
     * Both flags start false, so a handler that sets neither leaves the menu open without a
     * redraw.
     */
    private boolean willClose = false;
    private boolean willUpdate = false;

    public ItemClickEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean willClose() {
        return willClose;
    }

    public void setWillClose(boolean willClose) {
        this.willClose = willClose;
    }

    public boolean willUpdate() {
        return willUpdate;
    }

    public void setWillUpdate(boolean willUpdate) {
        this.willUpdate = willUpdate;
    }
}
