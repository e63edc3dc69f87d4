package com.caltevik.items.api;

import com.caltevik.items.api.equipment.EquipmentManager;
import com.caltevik.items.api.item.ItemManager;

import org.bukkit.plugin.Plugin;

/**
 * The item plugin, which gives access to its item and equipment managers.
 */
public interface ItemPlugin extends Plugin {

    /**
     * Gets the manager that creates and finds {@link com.caltevik.items.api.item.Item}s
     *
     * @return the {@link ItemManager}
     */
    ItemManager getItemManager();

    /**
     * Gets the manager that tracks equipped Items per Player
     *
     * @return the {@link EquipmentManager}
     */
    EquipmentManager getEquipmentManager();

}
