package com.caltevik.items.api.item.attribute.attributes.stats;

/**
 * Picks the {@link StatTotal} a stat is summed into: stats with equal specifiers share one total.
 *
 * @param <T> the type of stat attribute
 */
public interface StatSpecifier<T extends BaseStatAttribute<T>> {

    /**
     * A specifier equal to every other, so all stats of a type fall into a single total.
     *
     * @param <T> the type of stat attribute
     */
    class All<T extends BaseStatAttribute<T>> implements StatSpecifier<T> {

        @Override
        public int hashCode() {
            // Every All instance returns this same hash, matching equals, so a map keyed by
            // specifier keeps one total for all of them.
            return All.class.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof All;
        }
    }

}
