// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.api;

import net.Indyuce.mmoitems.MMOItems;

import org.bukkit.ChatColor;

/** How item upgrades show. */
public final class UpgradeTemplate {
    private UpgradeTemplate() {
    }

    /** Whether lore shows what upgrades add: MMOItems' "display-upgrade-changes" setting, off when unset. */
    public static boolean isDisplayingUpgrades() {
        return MMOItems.plugin.getConfig().getBoolean("display-upgrade-changes", false);
    }

    /** " (change)", red when the change is bad, else green. */
    public static String getUpgradeChangeSuffix(String change, boolean bad) {
        return (bad ? ChatColor.RED : ChatColor.GREEN) + " (" + change + ")";
    }
}
