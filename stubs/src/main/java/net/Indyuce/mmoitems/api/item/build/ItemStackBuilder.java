// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.api.item.build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.lumine.mythic.lib.api.item.ItemTag;
import io.lumine.mythic.lib.api.item.NBTItem;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.item.mmoitem.MMOItem;
import net.Indyuce.mmoitems.stat.data.type.StatData;
import net.Indyuce.mmoitems.stat.type.ItemStat;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds an MMOItem into an item: each stat writes its lore lines and tags, then the lore is ordered by the lore format. */
public class ItemStackBuilder {
    private final MMOItem mmoItem;
    private final LoreBuilder lore = new LoreBuilder();
    private final List<ItemTag> tags = new ArrayList<>();

    public ItemStackBuilder(MMOItem mmoItem) {
        this.mmoItem = mmoItem;
    }

    public MMOItem getMMOItem() {
        return mmoItem;
    }

    public LoreBuilder getLore() {
        return lore;
    }

    public void addItemTag(List<ItemTag> newTags) {
        tags.addAll(newTags);
    }

    public NBTItem build() {
        for (Map.Entry<ItemStat<?>, StatData> entry : mmoItem.getStats().entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
        ItemStack item = new ItemStack(mmoItem.getMaterial());
        ItemMeta meta = item.getItemMeta();
        meta.setLore(lore.build(MMOItems.plugin.getLanguage().getLoreFormat()));
        item.setItemMeta(meta);
        return new NBTItem(item, tags);
    }

    @SuppressWarnings("unchecked")
    private <D extends StatData> void apply(ItemStat<D> stat, StatData data) {
        stat.whenApplied(this, (D) data);
    }
}
