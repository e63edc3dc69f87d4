/*
 * Defines an item attribute that grants a bonus to one hero attribute type, built from config or
 * NBT by its Factory and written back by saveToNBT. Each instance reports a stat specifier keyed
 * only by its attribute type. Specifiers for the same type are equal and hash alike, so they can
 * share one key in the specifier-to-total map. For each specifier, AttributeStatType makes a total
 * that sums the values and writes one lore line under a shared heading.
 */
package com.caltevik.heroes.items.attributes;

import com.caltevik.heroes.attributes.AttributeType;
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
import java.util.Objects;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class AttributeAttribute extends BaseStatAttribute<AttributeAttribute> {
    /**
     * A single stat type instance is shared by every AttributeAttribute.
     */
    private static final AttributeStatType STAT_TYPE = new AttributeStatType();

    private final AttributeType attributeType;
    /**
     * The value is a Value wrapper rather than a plain int, and getAttributeValue reads through it
     * on each call.
     */
    private final Value<Integer> attributeValue;

    public AttributeAttribute(Item item, String name, AttributeType attributeType, Value<Integer> attributeValue) {
        super(item, name, HeroAttributeTypes.ATTRIBUTE, STAT_TYPE);

        this.attributeType = attributeType;
        this.attributeValue = attributeValue;
    }

    public AttributeType getAttributeType() {
        return this.attributeType;
    }

    public int getAttributeValue() {
        return this.attributeValue.getValue();
    }

    @Override
    public StatSpecifier<AttributeAttribute> getStatSpecifier() {
        // A fresh specifier is made on each call. Because equality rests on the attribute type,
        // two attributes of the same type still give equal keys.
        return new HeroAttributeStatSpecifier(this.attributeType);
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        super.saveToNBT(compound);
        // The type is stored by its name() under "attribute-type", which is the same key that both
        // Factory loaders read with AttributeType.getAttribute.
        compound.setString("attribute-type", this.attributeType.name());
        this.attributeValue.saveToNBT(compound);
    }

    private static class HeroAttributeStatSpecifier implements StatSpecifier<AttributeAttribute> {
        private final AttributeType attributeType;

        public HeroAttributeStatSpecifier(AttributeType attributeType) {
            this.attributeType = attributeType;
        }

        public AttributeType getAttributeType() {
            return this.attributeType;
        }

        @Override
        public int hashCode() {
            return this.attributeType.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof HeroAttributeStatSpecifier))
                return false;
            HeroAttributeStatSpecifier other = (HeroAttributeStatSpecifier) obj;

            // Attribute types are compared by reference, and hashCode uses the same field, which
            // keeps equals and hashCode consistent.
            return this.attributeType == other.attributeType;
        }
    }

    public static class AttributeStatType implements StatType<AttributeAttribute> {

        @Override
        public Position getPosition() {
            // Reports BOTTOM, whereas the damage and health stat types both report TOP.
            return Position.BOTTOM;
        }

        @Override
        public StatTotal<AttributeAttribute> newTotal(StatSpecifier<AttributeAttribute> specifier) {
            return new StatTotal<AttributeAttribute>(specifier) {
                // The running sum starts at zero and grows by one attribute's value on each
                // addStat call.
                int attributeValue = 0;

                @Override
                public void addStat(AttributeAttribute stat) {
                    this.attributeValue += stat.getAttributeValue();
                }

                @Override
                public void addTo(List<String> lore, String prefix) {
                    HeroAttributeStatSpecifier specifier = (HeroAttributeStatSpecifier) getStatSpecifier();
                    // Only positive totals get an explicit "+", since negative ones already carry
                    // "-": 3 gives "+3 " and -2 gives "-2 ". capitalizeFully lowercases the type's
                    // toString and then capitalizes each space-separated word, so "FOO BAR"
                    // becomes "Foo Bar".
                    lore.add(prefix + ChatColor.BLUE + (this.attributeValue > 0 ? "+" : "") + this.attributeValue + " "
                            + WordUtils.capitalizeFully(specifier.getAttributeType().toString()));
                }

                @Override
                public boolean shouldAddLore() {
                    // A total of zero is left out of the lore, including one where bonuses of
                    // opposite sign cancel, such as +2 and -2.
                    return this.attributeValue != 0;
                }
            };
        }

        @Override
        public void addTo(List<String> lore,
                Map<StatSpecifier<AttributeAttribute>, StatTotal<AttributeAttribute>> stats) {
            // The heading is written once, and every total after it is indented by two spaces.
            lore.add(ChatColor.GRAY + "Attributes when equipped:");
            stats.values().forEach(total -> total.addTo(lore, "  "));
        }

    }

    public static class Factory extends BaseAttributeFactory<AttributeAttribute> {
        /**
         * Missing attribute values default to 0.
         */
        private static final StoredValue<Integer> ATTRIBUTE_VALUE = new StoredValue<>("attribute-value",
                StoredValue.INTEGER, 0);

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public AttributeAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // A config without "attribute-type" throws a NullPointerException carrying this
            // message, and a name that getAttribute cannot resolve throws the RuntimeException
            // below.
            String attributeTypeName = Objects.requireNonNull(config.getString("attribute-type"), "`attribute-type` not found");
            AttributeType attributeType = AttributeType.getAttribute(attributeTypeName);
            if (attributeType == null) {
                throw new RuntimeException(
                        "`" + attributeTypeName + "` does not represent an attribute type");
            }
            Value<Integer> attributeValue = ATTRIBUTE_VALUE.loadFromConfig(item, config);

            return new AttributeAttribute(item, name, attributeType, attributeValue);
        }

        @Override
        public AttributeAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            // Reads back the name that saveToNBT wrote under "attribute-type".
            AttributeType attributeType = AttributeType.getAttribute(compound.getString("attribute-type"));
            Value<Integer> attributeValue = ATTRIBUTE_VALUE.loadFromNBT(item, compound);

            return new AttributeAttribute(item, name, attributeType, attributeValue);
        }
    }
}
