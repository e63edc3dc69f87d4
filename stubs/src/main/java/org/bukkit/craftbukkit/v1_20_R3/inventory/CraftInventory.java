// Stand-in of the Minecraft server (CraftBukkit), written for this project: an inventory of item slots; the stacks it holds are its own, so changes to a stack it hands out show in it.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    // The slots addItem, firstEmpty and removeItem work on.
    protected int getStorageSize() {
        return items.length;
    }

    // Tools, weapons and armour do not stack.
    private static int getMaxStackSize(Material type) {
        // Every other item stacks to 64 here, unlike Material.getMaxStackSize, which gives 16 or 1
        // for some items.
        return type.getMaxDurability() > 0 ? 1 : 64;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    // The stack in the slot, or null for an empty one (a stack used up to 0 is empty).
    @Override
    public ItemStack getItem(int index) {
        if (isEmpty(items[index])) {
            items[index] = null;
        }
        return items[index];
    }

    // Keeps a copy of the stack.
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < getStorageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    // Whether the similar stacks hold at least that many items in all.
    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        for (int i = 0; i < items.length; i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.isSimilar(item)) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    // Tops up similar stacks first, then fills empty slots.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            int remaining = item.getAmount();
            int max = getMaxStackSize(item.getType());
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(item) && stack.getAmount() < max) {
                    int moved = Math.min(max - stack.getAmount(), remaining);
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(max, remaining));
                    items[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    // Takes the amount from similar stacks, first slots first.
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            ItemStack item = remove[i];
            int remaining = item.getAmount();
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(item)) {
                    int taken = Math.min(stack.getAmount(), remaining);
                    stack.setAmount(stack.getAmount() - taken);
                    remaining -= taken;
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
