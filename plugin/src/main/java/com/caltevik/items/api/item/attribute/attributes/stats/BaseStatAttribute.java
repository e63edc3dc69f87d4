package com.caltevik.items.api.item.attribute.attributes.stats;

import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.attribute.AttributeType;
import com.caltevik.items.api.item.attribute.attributes.base.BaseAttribute;

/**
 * An Attribute holding a stat. The stats of one {@link StatType} on an Item are summed per
 * {@link StatSpecifier} into {@link StatTotal}s, which the StatType adds to the lore.
 *
 * @param <T> the type of this
 */
public abstract class BaseStatAttribute<T extends BaseStatAttribute<T>> extends BaseAttribute<T> {

    /**
     * Separate from the AttributeType: this StatType decides which stats are summed together, and
     * it adds their totals to the lore.
     */
    private final StatType<T> statType;

    public BaseStatAttribute(Item item, String name, AttributeType<T> type, StatType<T> statType) {
        super(item, name, type);
        this.statType = statType;
    }

    public StatType<T> getStatType() {
        return statType;
    }

    /**
     * Gets the specifier of the total this stat is summed into; equal specifiers share one total.
     *
     * @return the specifier
     */
    public abstract StatSpecifier<T> getStatSpecifier();

}
