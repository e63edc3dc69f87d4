// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.api.item.mmoitem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.Indyuce.mmoitems.stat.data.type.StatData;
import net.Indyuce.mmoitems.stat.type.ItemStat;
import net.Indyuce.mmoitems.stat.type.StatHistory;

import org.bukkit.Material;

/** An item before it is built: its material, its value of each stat, its upgrade level and the stats' values before upgrades. */
public class MMOItem {
    private final Material material;
    private final Map<ItemStat<?>, StatData> stats = new LinkedHashMap<>();
    private final Map<ItemStat<?>, StatHistory> histories = new HashMap<>();
    private int upgradeLevel;

    public MMOItem(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public <D extends StatData> void setData(ItemStat<D> stat, D data) {
        stats.put(stat, data);
    }

    public Map<ItemStat<?>, StatData> getStats() {
        return stats;
    }

    public int getUpgradeLevel() {
        return upgradeLevel;
    }

    public void setUpgradeLevel(int upgradeLevel) {
        this.upgradeLevel = upgradeLevel;
    }

    /** The stat's history, or null when it has none. */
    public StatHistory getStatHistory(ItemStat<?> stat) {
        return histories.get(stat);
    }

    public void setStatHistory(ItemStat<?> stat, StatHistory history) {
        histories.put(stat, history);
    }
}
