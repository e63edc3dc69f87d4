// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.api.player;

import io.lumine.mythic.lib.api.item.NBTItem;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.stat.type.ItemStat;
import net.Indyuce.mmoitems.stat.type.RequiredLevelStat;

import org.bukkit.entity.Player;

/** A player as MMOItems checks item requirements against. */
public class RPGPlayer {
    private final Player player;

    public RPGPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether the player meets every registered requirement stat on the item. */
    public boolean canUse(NBTItem item, boolean message) {
        for (ItemStat<?> stat : MMOItems.plugin.getStats().getAll()) {
            if (stat instanceof RequiredLevelStat && !((RequiredLevelStat) stat).canUse(this, item, message)) {
                return false;
            }
        }
        return true;
    }
}
