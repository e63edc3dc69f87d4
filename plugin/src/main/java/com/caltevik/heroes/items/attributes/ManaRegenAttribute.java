/*
 * Defines an item attribute holding one signed integer mana regeneration amount. It is created by
 * the nested Factory from configuration or NBT, and saveToNBT stores it again. When lore is built,
 * newTotal opens a counter for a specifier, and addStat adds each attribute's amount to it. The
 * counter is then printed as a single blue line that appears only when the sum is nonzero.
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

public class ManaRegenAttribute extends BaseStatAttribute<ManaRegenAttribute> {

    /**
     * Shared by all instances; the type keeps no fields, and every running sum sits in a total it
     * creates.
     */
    private static final ManaRegenStatType STAT_TYPE = new ManaRegenStatType();
    private final Value<Integer> appliedManaRegen;

    public ManaRegenAttribute(Item item, String name, Value<Integer> appliedManaRegen) {
        super(item, name, HeroAttributeTypes.MANA_REGEN, STAT_TYPE);
        this.appliedManaRegen = appliedManaRegen;
    }

    /**
     * The Value is read on each call, so aggregation uses whatever amount it holds at that moment.
     */
    public int getAppliedManaRegen() {
        return appliedManaRegen.getValue();
    }

    @Override
    public StatSpecifier<ManaRegenAttribute> getStatSpecifier() {
        // Returns a new All specifier each time; the totals map passed to addTo is keyed by
        // specifier, so grouping depends on that type's equality.
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // The superclass writes its data before the regen value adds its entry, both into one
        // compound that loadFromNBT later reads.
        super.saveToNBT(compound);
        appliedManaRegen.saveToNBT(compound);
    }

    /**
     * Private: it is reachable only through STAT_TYPE, which the constructor passes to the
     * superclass.
     */
    private static class ManaRegenStatType implements StatType<ManaRegenAttribute> {

        @Override
        public Position getPosition() {

            return Position.TOP;
        }

        @Override
        public StatTotal<ManaRegenAttribute> newTotal(StatSpecifier<ManaRegenAttribute> statSpecifier) {
            // Every total begins with its own counter at zero; nothing carries over between
            // aggregations.
            return new StatTotal<ManaRegenAttribute>(statSpecifier) {
                private int appliedManaRegen;

                @Override
                public void addStat(ManaRegenAttribute healthAttribute) {
                    // Adds the signed amount, so two items giving 3 and -1 net to 2.
                    appliedManaRegen += healthAttribute.getAppliedManaRegen();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // The minus sign is built separately from Math.abs, and no space precedes the
                    // label: a total of 2 becomes the prefix, the blue code, then "2Mana Regen".
                    lore.add(prefix + ChatColor.BLUE + (appliedManaRegen < 0 ? "-" : "") + Math.abs(appliedManaRegen)
                            + "Mana Regen");
                }

                @Override
                public boolean shouldAddLore() {

                    // Only a zero sum is suppressed; for example 2 and -2 cancel and leave no
                    // line, while -1 still shows as "-1Mana Regen".
                    return appliedManaRegen != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> list, Map<StatSpecifier<ManaRegenAttribute>, StatTotal<ManaRegenAttribute>> stats) {
            // Hands each total an empty prefix in the map's iteration order; whether a line is
            // wanted is left to shouldAddLore, which is not called here.
            stats.values().forEach(total -> total.addTo(list, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<ManaRegenAttribute> {

        /**
         * One static descriptor for the "applied-mana-regen" integer key, with 0 as its third
         * argument, shared by both load paths and by every factory.
         */
        private static final StoredValue<Integer> APPLIED_MANA_REGEN = new StoredValue<>("applied-mana-regen",
                StoredValue.INTEGER, 0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public ManaRegenAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // The name is passed through to the attribute only; the lookup uses the fixed key
            // within the given section.
            Value<Integer> appliedManaRegen = APPLIED_MANA_REGEN.loadFromConfig(item, config);
            return new ManaRegenAttribute(item, name, appliedManaRegen);
        }

        @Override
        public ManaRegenAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads back the entry that saveToNBT wrote through this same descriptor.
            Value<Integer> appliedManaRegen = APPLIED_MANA_REGEN.loadFromNBT(item, compound);
            return new ManaRegenAttribute(item, name, appliedManaRegen);
        }
    }

}
