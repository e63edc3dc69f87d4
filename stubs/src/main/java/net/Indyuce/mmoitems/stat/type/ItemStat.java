// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.type;

import java.util.List;

import io.lumine.mythic.lib.api.item.ItemTag;

import net.Indyuce.mmoitems.api.item.build.ItemStackBuilder;
import net.Indyuce.mmoitems.stat.data.type.StatData;

import org.bukkit.Material;

/**
 * A stat items can have, with values of type D. The material, name and lore describe the stat in MMOItems' item
 * editor, which this stand-in has not.
 */
public abstract class ItemStat<D extends StatData> {
    private final String id;

    protected ItemStat(String id, Material material, String name, String[] lore) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The id in lower case with '-' for '_': the stat's key in the language files. */
    public String getPath() {
        return id.toLowerCase().replace('_', '-');
    }

    /** Writes the item's value of this stat into the item being built: its lore lines and its tags. */
    public abstract void whenApplied(ItemStackBuilder item, D data);

    /** The tags that store the value on the item. */
    public abstract List<ItemTag> getAppliedNBT(D data);
}
