// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.Indyuce.mmoitems.stat.type.ItemStat;

/** The item stats, by id; registering an id again replaces the stat. */
public class StatManager {
    private final Map<String, ItemStat<?>> stats = new ConcurrentHashMap<>();

    public void register(ItemStat<?> stat) {
        stats.put(stat.getId(), stat);
    }

    /** The stat, or null. */
    public ItemStat<?> get(String id) {
        return stats.get(id);
    }

    public List<ItemStat<?>> getAll() {
        return new ArrayList<>(stats.values());
    }
}
