package com.caltevik.heroes.attributes.menu.items;

import com.caltevik.heroes.attributes.menu.events.ItemClickEvent;
import com.caltevik.heroes.attributes.menu.events.ItemClickEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item shown in an ItemMenu: an icon with a display name and lore. A click does nothing
 * unless a subclass overrides onItemClick.
 */
public abstract class MenuItem implements ItemClickEventHandler {
    private final String displayName;
    private final ItemStack icon;
    private final List<String> lore;

    public MenuItem(String displayName, ItemStack icon, String... lore) {
        this.displayName = displayName;
        this.icon = icon;
        // Arrays.asList keeps the varargs array without copying it. getLore hands out copies, so
        // callers never change this list.
        this.lore = Arrays.asList(lore);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A fresh copy each call, so callers may append lines.
     */
    public List<String> getLore() {
        return new ArrayList<>(lore);
    }

    /**
     * The icon as this player sees it: a copy of the base icon carrying the display name and lore.
     */
    public ItemStack getFinalIcon(Player player) {
        // The base icon is cloned so that the name and lore set for one view never change the
        // shared icon.
        ItemStack finalIcon = icon.clone();
        // Bukkit returns a copy of the meta, so the edits only apply once setItemMeta writes it
        // back.
        ItemMeta meta = finalIcon.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(getLore());
        finalIcon.setItemMeta(meta);
        return finalIcon;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
    }
}
