/*
 * Defines an item attribute that carries one signed integer mana amount. The nested Factory builds
 * it from a configuration section or from NBT, and saveToNBT writes it back. For lore, the shared
 * stat type opens a running total per specifier and feeds each attribute's amount into it through
 * addStat. The sum is shown as one blue line, which is hidden when the sum is zero.
 */
package com.caltevik.heroes.items.attributes;

import com.caltevik.heroes.items.relics.HeroAttributeTypes;
import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.attribute.attributes.base.BaseAttributeFactory;
import com.caltevik.items.api.item.attribute.attributes.stats.BaseStatAttribute;
import com.caltevik.items.api.item.attribute.attributes.stats.StatSpecifier;
import com.caltevik.items.api.item.attribute.attributes.stats.StatTotal;
import com.caltevik.items.api.item.attribute.attributes.stats.StatType;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;
import com.caltevik.items.api.storage.value.StoredValue;
import com.caltevik.items.api.storage.value.Value;

import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class ManaAttribute extends BaseStatAttribute<ManaAttribute> {

    /**
     * One stateless instance serves every ManaAttribute; the state of each aggregation lives only
     * in the totals that newTotal creates.
     */
    private static final ManaStatType STAT_TYPE = new ManaStatType();
    private final Value<Integer> appliedMana;

    public ManaAttribute(Item item, String name, Value<Integer> appliedMana) {
        super(item, name, HeroAttributeTypes.MANA, STAT_TYPE);
        this.appliedMana = appliedMana;
    }

    /**
     * Reads through the Value on every call instead of caching, so a total built later sees the
     * current amount.
     */
    public int getAppliedMana() {
        return appliedMana.getValue();
    }

    @Override
    public StatSpecifier<ManaAttribute> getStatSpecifier() {
        // A new All specifier is returned on each call; the stat system keys its totals map by
        // specifier, so grouping follows that type's own equality.
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // Base data is written first, then the mana value adds its own entry to the same compound,
        // so loadFromNBT can read it back through the APPLIED_MANA descriptor.
        super.saveToNBT(compound);
        appliedMana.saveToNBT(compound);
    }

    private static class ManaStatType implements StatType<ManaAttribute> {

        @Override
        public Position getPosition() {

            return Position.TOP;
        }

        @Override
        public StatTotal<ManaAttribute> newTotal(StatSpecifier<ManaAttribute> statSpecifier) {
            // Each call yields a fresh total whose counter starts at zero, so separate
            // aggregations never share sums.
            return new StatTotal<ManaAttribute>(statSpecifier) {
                private int appliedMana;

                @Override
                public void addStat(ManaAttribute healthAttribute) {
                    // Signed amounts are summed, so negative values lower the total; for example 5
                    // and -2 give 3.
                    appliedMana += healthAttribute.getAppliedMana();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // The sign is written apart from the absolute value, and the label follows the
                    // digits directly: a total of -3 yields the prefix, the blue colour code, then
                    // "-3Mana".
                    lore.add(prefix + ChatColor.BLUE + (appliedMana < 0 ? "-" : "") + Math.abs(appliedMana) + "Mana");
                }

                @Override
                public boolean shouldAddLore() {

                    // A net of zero, such as +4 from one item and -4 from another, gives no line;
                    // any nonzero total, negative included, does.
                    return appliedMana != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> list, Map<StatSpecifier<ManaAttribute>, StatTotal<ManaAttribute>> stats) {
            // Appends every total in the map's iteration order with an empty prefix; this method
            // does not check shouldAddLore itself.
            stats.values().forEach(total -> total.addTo(list, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<ManaAttribute> {

        /**
         * Static, so every factory instance reads the same "applied-mana" integer key, with 0
         * passed as the third constructor argument.
         */
        private static final StoredValue<Integer> APPLIED_MANA = new StoredValue<>("applied-mana", StoredValue.INTEGER,
                0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public ManaAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // The attribute name plays no part in the lookup; the value comes from the fixed key
            // in the given section.
            Value<Integer> appliedMana = APPLIED_MANA.loadFromConfig(item, config);
            return new ManaAttribute(item, name, appliedMana);
        }

        @Override
        public ManaAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads the same key from the compound that saveToNBT writes, so a saved attribute
            // rebuilds with its amount.
            Value<Integer> appliedHealth = APPLIED_MANA.loadFromNBT(item, compound);
            return new ManaAttribute(item, name, appliedHealth);
        }
    }
}
