// Stand-in of the MythicLib API, written for this project from the plugin's calls.
package io.lumine.mythic.lib.api.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/** An item with the tags stored on it. */
public class NBTItem {
    private final ItemStack item;
    private final Map<String, Object> tags = new HashMap<>();

    public NBTItem(ItemStack item, List<ItemTag> tags) {
        this.item = item;
        tags.forEach(tag -> this.tags.put(tag.getPath(), tag.getValue()));
    }

    public ItemStack getItem() {
        return item;
    }

    /** The whole part of the number stored under the path, 0 when there is none. */
    public int getInteger(String path) {
        Object value = tags.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
