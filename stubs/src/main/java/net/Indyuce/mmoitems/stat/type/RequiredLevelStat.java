// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.type;

import io.lumine.mythic.lib.api.item.NBTItem;

import net.Indyuce.mmoitems.api.player.RPGPlayer;

import org.bukkit.Material;

/** A minimum the player must meet to use an item; its id is "REQUIRED_" + the id it is made with. */
public abstract class RequiredLevelStat extends DoubleStat {
    public RequiredLevelStat(String id, Material material, String name, String[] lore) {
        super("REQUIRED_" + id, material, name, lore);
    }

    /** Whether the player meets this stat's minimum on the item, telling them why not if message is set. */
    public abstract boolean canUse(RPGPlayer player, NBTItem item, boolean message);
}
