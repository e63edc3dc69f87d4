/*
 * Defines an item attribute holding one integer stamina cost. It is loaded by the nested Factory
 * from configuration or NBT and written back by saveToNBT. Unlike the sibling stamina and mana
 * attributes, its stat type reports the BOTTOM position. That type prints the raw summed cost
 * after a "Stamina Cost: " label, and only when the sum is positive.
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

public class StaminaCostAttribute extends BaseStatAttribute<StaminaCostAttribute> {

    public static final int MIN_STAMINA_COST = 0;
    /**
     * Shared, stateless stat type; every running cost lives in a total made by newTotal.
     */
    private static final StaminaStatType STAT_TYPE = new StaminaStatType();
    private final Value<Integer> staminaCost;

    public StaminaCostAttribute(Item item, String name, Value<Integer> staminaCost) {
        super(item, name, HeroAttributeTypes.STAMINA_COST, STAT_TYPE);
        this.staminaCost = staminaCost;
    }

    /**
     * Reads the Value on each call, so later changes show in the next aggregation.
     */
    public int getStaminaCost() {
        return staminaCost.getValue();
    }

    @Override
    public StatSpecifier<StaminaCostAttribute> getStatSpecifier() {
        // A new All specifier per call; the totals map is keyed by specifier, so grouping depends
        // on its equality.
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // Base data goes in first, then the cost entry, both into the same compound read by
        // loadFromNBT.
        super.saveToNBT(compound);
        staminaCost.saveToNBT(compound);
    }

    /**
     * Public, unlike the private stat types of the sibling attributes, so it can be referenced
     * outside this class.
     */
    public static class StaminaStatType implements StatType<StaminaCostAttribute> {

        @Override
        public Position getPosition() {

            // BOTTOM, whereas the mana and stamina amounts use TOP.
            return Position.BOTTOM;
        }

        @Override
        public StatTotal<StaminaCostAttribute> newTotal(StatSpecifier<StaminaCostAttribute> statSpecifier) {
            // Each total starts its counter at zero; aggregations never share a sum.
            return new StatTotal<StaminaCostAttribute>(statSpecifier) {
                private int staminaCost;

                @Override
                public void addStat(StaminaCostAttribute stat) {
                    // Costs are summed as signed integers, so 3 and 2 give 5 while 3 and -5 give
                    // -2.
                    staminaCost += stat.getStaminaCost();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // No sign handling or Math.abs here: the sum is concatenated as is, so 5
                    // yields "Stamina Cost: 5" in yellow after the prefix.
                    lore.add(prefix + ChatColor.YELLOW + "Stamina Cost: " + staminaCost);
                }

                @Override
                public boolean shouldAddLore() {

                    // Only a positive sum shows; zero and negative sums, such as the -2 above,
                    // give no line.
                    return staminaCost > 0;
                }
            };
        }

        @Override
        public void addTo(List<String> lore, Map<StatSpecifier<StaminaCostAttribute>, StatTotal<StaminaCostAttribute>> stats) {
            // Appends each total with an empty prefix in map iteration order; the positivity check
            // in shouldAddLore is not applied here.
            stats.values().forEach(total -> total.addTo(lore, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<StaminaCostAttribute> {

        /**
         * Static "stamina-cost" integer descriptor with 0 as its third argument, shared by every
         * factory and by both load paths.
         */
        private static final StoredValue<Integer> STAMINA_COST = new StoredValue<>("stamina-cost", StoredValue.INTEGER, 0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public StaminaCostAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // The value is looked up by the fixed key in the section; the name is only forwarded.
            Value<Integer> staminaCost = STAMINA_COST.loadFromConfig(item, config);
            return new StaminaCostAttribute(item, name, staminaCost);
        }

        @Override
        public StaminaCostAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads back what saveToNBT stored through this same descriptor.
            Value<Integer> staminaCost = STAMINA_COST.loadFromNBT(item, compound);
            return new StaminaCostAttribute(item, name, staminaCost);
        }
    }

}
