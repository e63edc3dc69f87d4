package com.caltevik.heroes.attributes.menu.menus;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.items.MenuItem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A chest menu of MenuItems. Each open builds a fresh inventory from the items' icons for that
 * player. The menu listens for clicks itself: every click while its inventory is open is
 * cancelled, and a click on one of its items is handed to that item, which may ask for the menu
 * to close or be redrawn.
 */
public abstract class ItemMenu implements Menu, Listener {
    private final String title;
    private final int size;
    private final MenuItem[] items;
    private final Heroes plugin;

    /**
     * The size must be a multiple of 9, as for any chest inventory.
     */
    public ItemMenu(String title, int size, Heroes plugin) {
        this.title = title;
        this.size = size;
        // The array has one entry per inventory slot, so an item's index is also its raw slot in
        // the menu's top inventory.
        this.items = new MenuItem[size];
        this.plugin = plugin;
        // Every constructed menu registers itself as a listener, so each instance receives every
        // click and drag on the server and filters by holder.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void setItem(int slot, MenuItem item) {
        // The slot must lie in 0 to size - 1, or the array throws. Null empties the slot.
        items[slot] = item;
    }

    @Override
    public void open(Player player) {
        // A new holder for each open, so every player gets an inventory drawn for them. The
        // holder's menu field ties events back to this instance.
        MenuHolder holder = new MenuHolder(this);
        // The holder gets its inventory only after creation, because createInventory needs the
        // holder first.
        holder.inventory = Bukkit.createInventory(holder, size, title);
        draw(holder.inventory, player);
        player.openInventory(holder.inventory);
    }

    private void draw(Inventory inventory, Player player) {
        for (int slot = 0; slot < size; slot++) {
            inventory.setItem(slot, items[slot] == null ? null : items[slot].getFinalIcon(player));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory inventory = event.getInventory();
        // Other ItemMenus receive the same event, so only inventories this instance opened are
        // cancelled.
        if (inventory.getHolder() instanceof MenuHolder && ((MenuHolder) inventory.getHolder()).menu == this) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getInventory();
        if (!(inventory.getHolder() instanceof MenuHolder) || ((MenuHolder) inventory.getHolder()).menu != this) {
            return;
        }
        // Nothing may be taken from or put into the menu, whichever slot was clicked.
        event.setCancelled(true);

        // Raw slots below size are the menu's top inventory. Higher ones are the player's own
        // inventory, and negative ones are clicks outside the window.
        int slot = event.getRawSlot();
        if (!(event.getWhoClicked() instanceof Player) || slot < 0 || slot >= size || items[slot] == null) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemClickEvent click = new ItemClickEvent(player);
        items[slot].onItemClick(click);
        // Closing wins when an item asks for both close and update.
        if (click.willClose()) {
            // Closed on the next tick, as an inventory must not be closed inside its own click.
            plugin.getServer().getScheduler().runTask(plugin, player::closeInventory);
        } else if (click.willUpdate()) {
            // Redraws the open inventory in place, with icons for the clicking player only.
            draw(inventory, player);
        }
    }

    /**
     * Marks an inventory as one this menu opened.
     */
    private static final class MenuHolder implements InventoryHolder {
        private final ItemMenu menu;
        private Inventory inventory;

        private MenuHolder(ItemMenu menu) {
            this.menu = menu;
        }

        /**
         * Null until open has set the inventory.
         */
        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
