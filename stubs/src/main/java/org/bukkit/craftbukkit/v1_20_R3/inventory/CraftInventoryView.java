// Stand-in of the Minecraft server (CraftBukkit), written for this project: the inventory a player has open (top) above their own (bottom). Raw slots count the top from 0, then the player's storage rows 9-35, then the hotbar 0-8.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftInventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : "";
    }

    private int getTopSize() {
        return top.getContents().length;
    }

    // The inventory a raw slot lies in.
    public Inventory getInventory(int rawSlot) {
        // Bukkit gives null for raw slots -999 and -1 and throws on other out-of-range slots; this
        // stub never does.
        return rawSlot < getTopSize() ? top : bottom;
    }

    // The slot index within the inventory that holds the raw slot.
    public int convertSlot(int rawSlot) {
        int topSize = getTopSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public ItemStack getItem(int rawSlot) {
        return getInventory(rawSlot).getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        getInventory(rawSlot).setItem(convertSlot(rawSlot), item);
    }
}
