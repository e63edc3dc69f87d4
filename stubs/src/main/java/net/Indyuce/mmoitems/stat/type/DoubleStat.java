// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.type;

import java.util.List;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.api.item.ItemTag;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.item.build.ItemStackBuilder;
import net.Indyuce.mmoitems.stat.data.DoubleData;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/** A stat whose value is a number, stored on the item under "MMOITEMS_" + id; more is better. */
public class DoubleStat extends ItemStat<DoubleData> {
    public DoubleStat(String id, Material material, String name, String[] lore) {
        super(id, material, name, lore);
    }

    /** Adds the lore line of the value (none for a negative one unless negative stats are shown) and its tag. */
    @Override
    public void whenApplied(ItemStackBuilder item, DoubleData data) {
        double value = data.getValue();
        if (value < 0 && !handleNegativeStats()) {
            return;
        }
        item.getLore().insert(getPath(), formatPath(getId(), MMOItems.plugin.getLanguage().getStatFormat(getPath()), true, value * multiplyWhenDisplaying()));
        item.addItemTag(getAppliedNBT(data));
    }

    @Override
    public List<ItemTag> getAppliedNBT(DoubleData data) {
        return List.of(new ItemTag("MMOITEMS_" + getId(), data.getValue()));
    }

    /** Whether negative values are shown: MMOItems' "handle-negative-stats" setting, off when unset. */
    public boolean handleNegativeStats() {
        return MMOItems.plugin.getConfig().getBoolean("handle-negative-stats", false);
    }

    /** What the value is multiplied by when shown. */
    public double multiplyWhenDisplaying() {
        return 1;
    }

    public boolean isGood(double value) {
        return value >= 0;
    }

    /**
     * The lore line for the value: in the format, "{value}" becomes the value with MythicLib's decimals, "<plus>" a
     * "+" for a positive value, and '&' colour codes are applied. This plain formatter needs neither the stat id nor
     * moreIsBetter.
     */
    public static String formatPath(String id, String format, boolean moreIsBetter, double value) {
        String line = format.replace("<plus>", value > 0 ? "+" : "").replace("{value}", MythicLib.plugin.getMMOConfig().decimals.format(value));
        return ChatColor.translateAlternateColorCodes('&', line);
    }
}
