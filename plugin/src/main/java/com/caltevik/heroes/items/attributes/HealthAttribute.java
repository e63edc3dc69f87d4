/*
 * Defines an item attribute that adds a flat health amount, stored through a StoredValue named
 * "applied-health" with a default of 0.0 and built by its Factory from config or NBT. All
 * instances share one stat type. Its total sums the amounts and writes a single red lore line.
 * Both loaders use the same StoredValue constant, so config and NBT read the same name.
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

public class HealthAttribute extends BaseStatAttribute<HealthAttribute> {
    private static final HealthStatType STAT_TYPE = new HealthStatType();

    /**
     * Kept as a Value wrapper, which getAppliedHealth reads on each call, and written to NBT by
     * that same Value.
     */
    private final Value<Double> appliedHealth;

    public HealthAttribute(Item item, String name, Value<Double> appliedHealth) {
        super(item, name, HeroAttributeTypes.HEALTH, STAT_TYPE);

        this.appliedHealth = appliedHealth;
    }

    public double getAppliedHealth() {
        return this.appliedHealth.getValue();
    }

    @Override
    public StatSpecifier<HealthAttribute> getStatSpecifier() {
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        super.saveToNBT(compound);
        this.appliedHealth.saveToNBT(compound);
    }

    private static class HealthStatType implements StatType<HealthAttribute> {

        @Override
        public Position getPosition() {
            return Position.TOP;
        }

        @Override
        public StatTotal<HealthAttribute> newTotal(StatSpecifier<HealthAttribute> statSpecifier) {
            return new StatTotal<HealthAttribute>(statSpecifier) {
                private double appliedHealth;

                @Override
                public void addStat(HealthAttribute healthAttribute) {
                    // The sum can mix signs, so items giving +3 and -1 total 2.
                    this.appliedHealth += healthAttribute.getAppliedHealth();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // Only positive totals get a "+": 4.0 gives "+4.0 Health" and -2.5 gives "-2.5
                    // Health".
                    lore.add(prefix + ChatColor.RED + (this.appliedHealth > 0 ? "+" : "") + this.appliedHealth +
                            " Health");
                }

                @Override
                public boolean shouldAddLore() {
                    // Any non-zero total is shown, including a negative one. Damage differs here:
                    // it hides totals that are not positive.
                    return this.appliedHealth != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> list,
                Map<StatSpecifier<HealthAttribute>, StatTotal<HealthAttribute>> stats) {
            // Each total is written unindented, with no heading line.
            stats.values()
                    .forEach(total -> total.addTo(list, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<HealthAttribute> {
        private static final StoredValue<Double> APPLIED_HEALTH = new StoredValue<>("applied-health",
                StoredValue.DOUBLE, 0.0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public HealthAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // Config and NBT loading go through the same StoredValue, so a value saved by
            // saveToNBT reads back under the same name.
            Value<Double> appliedHealth = APPLIED_HEALTH.loadFromConfig(item, config);

            return new HealthAttribute(item, name, appliedHealth);
        }

        @Override
        public HealthAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            Value<Double> appliedHealth = APPLIED_HEALTH.loadFromNBT(item, compound);

            return new HealthAttribute(item, name, appliedHealth);
        }
    }
}
