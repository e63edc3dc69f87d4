/*
 * Defines an item attribute carrying one signed integer stamina regeneration amount. The nested
 * Factory builds it from a configuration section or from NBT, and saveToNBT writes it out again.
 * For lore, the HealthStatType instance creates a total per specifier. Each attribute's amount is
 * added to that total, and the sum is shown as a yellow line unless it is zero.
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

public class StaminaRegenAttribute extends BaseStatAttribute<StaminaRegenAttribute> {

    /**
     * A single HealthStatType instance shared by every StaminaRegenAttribute; it holds no fields,
     * so all sums live in the totals it creates.
     */
    private static final HealthStatType STAT_TYPE = new HealthStatType();
    private final Value<Integer> appliedStaminaRegen;

    public StaminaRegenAttribute(Item item, String name, Value<Integer> appliedStaminaRegen) {
        super(item, name, HeroAttributeTypes.STAMINA_REGEN, STAT_TYPE);
        this.appliedStaminaRegen = appliedStaminaRegen;
    }

    /**
     * Read fresh from the Value on each call; no copy is kept on the attribute.
     */
    public int getAppliedStaminaRegen() {
        return appliedStaminaRegen.getValue();
    }

    @Override
    public StatSpecifier<StaminaRegenAttribute> getStatSpecifier() {
        // Returns a new All specifier each time; totals are stored in a map keyed by specifier, so
        // grouping relies on that type's equality.
        return new StatSpecifier.All<>();
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // The superclass writes first and the regen value adds its entry to the same compound,
        // which loadFromNBT reads through APPLIED_STAMINA_REGEN.
        super.saveToNBT(compound);
        appliedStaminaRegen.saveToNBT(compound);
    }

    /**
     * Private and reached only through STAT_TYPE; typed to StaminaRegenAttribute, so addStat can
     * call getAppliedStaminaRegen directly.
     */
    private static class HealthStatType implements StatType<StaminaRegenAttribute> {

        @Override
        public Position getPosition() {

            // TOP, matching the other stamina and mana amounts; only StaminaCostAttribute uses
            // BOTTOM.
            return Position.TOP;
        }

        @Override
        public StatTotal<StaminaRegenAttribute> newTotal(StatSpecifier<StaminaRegenAttribute> statSpecifier) {
            // Each total owns a counter starting at zero, so totals from separate aggregations
            // stay independent.
            return new StatTotal<StaminaRegenAttribute>(statSpecifier) {
                private int appliedStaminaRegen;

                @Override
                public void addStat(StaminaRegenAttribute healthAttribute) {
                    // Signed summing: amounts 4 and -1 give 3, and a large negative amount can
                    // turn the total negative.
                    appliedStaminaRegen += healthAttribute.getAppliedStaminaRegen();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    // The sign comes from the comparison and the digits from Math.abs, with the
                    // label attached directly: a total of -2 yields "-2Stamina Regen" after the
                    // prefix and yellow code.
                    lore.add(prefix + ChatColor.YELLOW + (appliedStaminaRegen < 0 ? "-" : "") + Math.abs(appliedStaminaRegen)
                            + "Stamina Regen");
                }

                @Override
                public boolean shouldAddLore() {

                    // Only an exact zero hides the line, whether no amounts were added or amounts
                    // such as 1 and -1 cancelled out.
                    return appliedStaminaRegen != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> list, Map<StatSpecifier<StaminaRegenAttribute>, StatTotal<StaminaRegenAttribute>> stats) {
            // Passes an empty prefix to every total in map iteration order; it does not call
            // shouldAddLore.
            stats.values().forEach(total -> total.addTo(list, ""));
        }
    }

    public static class Factory extends BaseAttributeFactory<StaminaRegenAttribute> {

        /**
         * One static descriptor for the "applied-stamina-regen" integer key, with 0 as its third
         * argument, used by config and NBT loading in every factory.
         */
        private static final StoredValue<Integer> APPLIED_STAMINA_REGEN = new StoredValue<>("applied-stamina-regen", StoredValue.INTEGER, 0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public StaminaRegenAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // Only the fixed key is read from the section; the attribute name is forwarded
            // unchanged.
            Value<Integer> appliedStaminaRegen = APPLIED_STAMINA_REGEN.loadFromConfig(item, config);
            return new StaminaRegenAttribute(item, name, appliedStaminaRegen);
        }

        @Override
        public StaminaRegenAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads the entry saveToNBT wrote, so a stored regen amount comes back when the item
            // is reloaded.
            Value<Integer> appliedStaminaRegen = APPLIED_STAMINA_REGEN.loadFromNBT(item, compound);
            return new StaminaRegenAttribute(item, name, appliedStaminaRegen);
        }
    }
}
