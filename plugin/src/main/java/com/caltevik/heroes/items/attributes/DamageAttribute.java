/*
 * Defines an item attribute that gives a damage value or range, shown as one "Damage:" lore line.
 * Max damage is optional: both loaders leave it null when its key is absent, and saveToNBT writes
 * it only when it is set, so a missing max stays missing across an NBT round-trip. The stat total
 * adds up the minimum and the maximum of each attribute separately.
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
import java.util.OptionalDouble;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class DamageAttribute extends BaseStatAttribute<DamageAttribute> {
    private static final HeroDamageStatType STAT_TYPE = new HeroDamageStatType();

    private final Value<Double> damage;
    private final Value<Double> maxDamage;

    public DamageAttribute(Item item, String name, Value<Double> damage, Value<Double> maxDamage) {
        super(item, name, HeroAttributeTypes.DAMAGE, STAT_TYPE);

        this.damage = damage;
        this.maxDamage = maxDamage;
    }

    public double getDamage() {
        return this.damage.getValue();
    }

    public OptionalDouble getMaxDamage() {
        // A null maxDamage is reported as an empty OptionalDouble, which callers read as having no
        // separate maximum.
        return this.maxDamage != null ? OptionalDouble.of(this.maxDamage.getValue()) : OptionalDouble.empty();
    }

    @Override
    public StatSpecifier<DamageAttribute> getStatSpecifier() {
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        super.saveToNBT(compound);
        this.damage.saveToNBT(compound);
        // Skipping the write when max is unset is what lets loadFromNBT's hasKey check restore the
        // null.
        if (this.maxDamage != null) {
            this.maxDamage.saveToNBT(compound);
        }
    }

    private static class HeroDamageStatType implements StatType<DamageAttribute> {

        @Override
        public Position getPosition() {
            return Position.TOP;
        }

        @Override
        public StatTotal<DamageAttribute> newTotal(StatSpecifier<DamageAttribute> statSpecifier) {
            return new StatTotal<DamageAttribute>(statSpecifier) {
                private double damage;
                private double maxDamage;

                @Override
                public void addStat(DamageAttribute damageAttribute) {
                    double damage = damageAttribute.getDamage();
                    // A missing max falls back to the minimum, and a max below the minimum is
                    // raised to it. For example, damage 5 with max 3 counts as 5 to 5.
                    double maxDamage = damageAttribute.getMaxDamage()
                            .orElse(damage);
                    if (maxDamage < damage) {
                        maxDamage = damage;
                    }

                    // Minimums and maximums are summed separately. Two items of 2–4 and 3 (no max)
                    // give a total of 5–7.
                    this.damage += damage;
                    this.maxDamage += maxDamage;
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // The check uses exact double equality, so matching totals print once, such as
                    // "Damage: 5.0", and otherwise the line shows a range, such as "Damage:
                    // 5.0-7.0".
                    if (this.damage == this.maxDamage) {
                        lore.add(prefix + ChatColor.BLUE + "Damage: " + this.damage);
                    } else {
                        lore.add(prefix + ChatColor.BLUE + "Damage: " + this.damage + "-" + this.maxDamage);
                    }
                }

                @Override
                public boolean shouldAddLore() {
                    // The line appears only when one of the sums is positive, so a total that is
                    // zero or negative adds no lore.
                    return this.damage > 0 || this.maxDamage > 0;
                }
            };
        }

        @Override
        public void addTo(List<String> lore,
                Map<StatSpecifier<DamageAttribute>, StatTotal<DamageAttribute>> stats) {
            // No heading and no indent are added, unlike the attribute stat type.
            stats.values()
                    .forEach(total -> total.addTo(lore, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<DamageAttribute> {
        private static final StoredValue<Double> DAMAGE = new StoredValue<>("damage", StoredValue.DOUBLE, 0d);
        private static final StoredValue<Double> MAX_DAMAGE = new StoredValue<>("max-damage", StoredValue.DOUBLE, 0d);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public DamageAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            Value<Double> damage = DAMAGE.loadFromConfig(item, config);
            Value<Double> maxDamage = null;
            // A missing "max-damage" key leaves maxDamage null, so the range collapses to the
            // plain damage value.
            if (config.contains("max-damage")) {
                maxDamage = MAX_DAMAGE.loadFromConfig(item, config);
            }

            return new DamageAttribute(item, name, damage, maxDamage);
        }

        @Override
        public DamageAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            Value<Double> damage = DAMAGE.loadFromNBT(item, compound);
            Value<Double> maxDamage = null;
            if (compound.hasKey("max-damage")) {
                maxDamage = MAX_DAMAGE.loadFromNBT(item, compound);
            }

            return new DamageAttribute(item, name, damage, maxDamage);
        }
    }
}
