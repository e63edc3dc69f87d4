// Stand-in of the ecoCreature API, written for this project from the plugin's calls.
package se.crafted.chrisb.ecoCreature.drops;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/** Items dropped under a name; listeners may take items out of the list before they fall. */
public class ItemDrop implements Drop {
    private final String name;
    private final List<ItemStack> items;

    public ItemDrop(String name, List<ItemStack> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
