// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;

// The meta an ItemStack makes for itself, so that stacks work without a server's item factory.
class StandInItemMeta implements Damageable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private boolean unbreakable;

    boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && damage == 0 && !unbreakable;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The flag is ignored and any level is stored; the server's meta rejects levels outside
        // the enchantment's start and maximum unless the flag is true, returning false.
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public Map<String, Object> serialize() {
        // Adds no meta-type entry, unlike the server's meta, whose serialize also records which
        // kind of meta it is.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Integer> byKey = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> byKey.put(enchantment.getKey().toString(), level));
            map.put("enchants", byKey);
        }
        if (damage != 0) {
            map.put("Damage", damage);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        return map;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandInItemMeta other = (StandInItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchants.equals(other.enchants) && damage == other.damage && unbreakable == other.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, damage, unbreakable);
    }
}
