// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT,
    ENTITY_VILLAGER_NO,
    ITEM_SHIELD_BREAK
}
