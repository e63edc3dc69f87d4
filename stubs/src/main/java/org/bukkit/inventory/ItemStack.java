// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    // A fresh, empty meta of the kind the material carries; null for air.
    static ItemMeta newMeta(Material type) {
        // Makes metas itself instead of asking Bukkit.getItemFactory(): rockets get a firework
        // meta, every other material but air a plain damageable one.
        if (type == null || type == Material.AIR) {
            return null;
        }
        return type == Material.FIREWORK_ROCKET ? new StandInFireworkMeta() : new StandInItemMeta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    // The damage the item has taken, kept in its meta.
    @Deprecated
    public short getDurability() {
        return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getEnchantments().getOrDefault(enchantment, 0);
    }

    // A copy: changes show on the stack only after setItemMeta.
    public ItemMeta getItemMeta() {
        return meta == null ? newMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !(meta instanceof StandInItemMeta && ((StandInItemMeta) meta).isEmpty());
    }

    /**
     * Takes any meta and always returns true; Bukkit returns false and keeps the old meta when the
     * meta does not suit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    // Equal apart from the amount.
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && hasItemMeta() == stack.hasItemMeta() && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta.serialize() : "") + "}";
    }
}
