package com.caltevik.items.api.item.attribute.attributes.stats;

import com.caltevik.items.api.item.attribute.AttributeLore;

/**
 * The sum of the stats sharing one {@link StatSpecifier}, and the lore that shows it.
 *
 * @param <T> the type of stat attribute
 */
public abstract class StatTotal<T extends BaseStatAttribute<T>> implements AttributeLore {

    private final StatSpecifier<T> statSpecifier;

    /**
     * The specifier is fixed for the total's life, since totals are looked up by it and only stats
     * with an equal specifier are added here.
     */
    public StatTotal(StatSpecifier<T> statSpecifier) {
        this.statSpecifier = statSpecifier;
    }

    public StatSpecifier<T> getStatSpecifier() {
        return statSpecifier;
    }

    /**
     * Adds a stat to this total
     *
     * @param stat the stat to add
     */
    public abstract void addStat(T stat);

    /**
     * Whether this total should be shown in the lore
     *
     * @return false to leave it out
     */
    public abstract boolean shouldAddLore();

}
