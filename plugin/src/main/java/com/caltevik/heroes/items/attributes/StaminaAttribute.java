/*
 * Defines an item attribute carrying one signed integer stamina amount. The nested Factory creates
 * it from a configuration section or from NBT, and saveToNBT persists it. During lore building the
 * shared stat type hands out one total per specifier, and addStat adds each attribute's amount to
 * it. The result is shown as a yellow line that is skipped when the sum is zero.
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

public class StaminaAttribute extends BaseStatAttribute<StaminaAttribute> {
    /**
     * One instance for the whole class; it holds no state, since sums are kept in the totals from
     * newTotal.
     */
    private static final StaminaStatType STAT_TYPE = new StaminaStatType();
    private final Value<Integer> appliedStamina;

    public StaminaAttribute(Item item, String name, Value<Integer> appliedStamina) {
        super(item, name, HeroAttributeTypes.STAMINA, STAT_TYPE);
        this.appliedStamina = appliedStamina;
    }

    /**
     * Not cached: each call reads the Value, so totals reflect the amount at aggregation time.
     */
    public int getAppliedStamina() {
        return appliedStamina.getValue();
    }

    @Override
    public StatSpecifier<StaminaAttribute> getStatSpecifier() {
        // A new All specifier is made per call; since totals are stored in a map keyed by
        // specifier, grouping follows that type's equality.
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // Order matters only in that both writers share the compound: base data first, then the
        // stamina entry under its own key.
        super.saveToNBT(compound);
        appliedStamina.saveToNBT(compound);
    }

    private static class StaminaStatType implements StatType<StaminaAttribute> {

        @Override
        public Position getPosition() {

            // Reports TOP, like the mana stats, whereas StaminaCostAttribute reports BOTTOM.
            return Position.TOP;
        }

        @Override
        public StatTotal<StaminaAttribute> newTotal(StatSpecifier<StaminaAttribute> statSpecifier) {
            // The anonymous total keeps its own counter, starting at zero for each new
            // aggregation.
            return new StatTotal<StaminaAttribute>(statSpecifier) {
                private int appliedStamina;

                @Override
                public void addStat(StaminaAttribute healthAttribute) {
                    // Signed addition: 6 and -4 give 2, and negative amounts reduce the displayed
                    // total.
                    appliedStamina += healthAttribute.getAppliedStamina();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // The yellow line writes the sign, then the absolute value, then the label
                    // with no space: a total of -5 yields "-5Stamina" after the prefix and colour.
                    lore.add(prefix + ChatColor.YELLOW + (appliedStamina < 0 ? "-" : "") + Math.abs(appliedStamina) + "Stamina");
                }

                @Override
                public boolean shouldAddLore() {

                    // Zero suppresses the line even when items cancel, such as 3 and -3; any other
                    // total is shown.
                    return appliedStamina != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> list, Map<StatSpecifier<StaminaAttribute>, StatTotal<StaminaAttribute>> stats) {
            // Every total is appended with an empty prefix in map iteration order, without
            // consulting shouldAddLore here.
            stats.values().forEach(total -> total.addTo(list, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<StaminaAttribute> {

        /**
         * Static and shared across factories: the "applied-stamina" integer key, with 0 passed as
         * the third argument, is used for config and NBT alike.
         */
        private static final StoredValue<Integer> APPLIED_STAMINA = new StoredValue<>("applied-stamina", StoredValue.INTEGER,
                0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public StaminaAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // Only the fixed key is read from the section; the name is just forwarded to the
            // attribute.
            Value<Integer> appliedStamina = APPLIED_STAMINA.loadFromConfig(item, config);
            return new StaminaAttribute(item, name, appliedStamina);
        }

        @Override
        public StaminaAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads the entry written by saveToNBT, so a saved stamina amount round-trips through
            // this descriptor.
            Value<Integer> appliedStamina = APPLIED_STAMINA.loadFromNBT(item, compound);
            return new StaminaAttribute(item, name, appliedStamina);
        }
    }
}
