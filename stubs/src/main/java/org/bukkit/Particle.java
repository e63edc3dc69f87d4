// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

public enum Particle {
    BLOCK_CRACK,
    REDSTONE,
    SPELL_MOB,
    SPELL_MOB_AMBIENT,
    ITEM_CRACK
}
