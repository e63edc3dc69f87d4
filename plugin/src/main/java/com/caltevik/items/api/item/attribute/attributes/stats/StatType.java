package com.caltevik.items.api.item.attribute.attributes.stats;

import java.util.List;
import java.util.Map;

/**
 * A kind of stat: makes the totals its stats are summed into and adds them to the lore.
 *
 * @param <T> the type of stat attribute
 */
public interface StatType<T extends BaseStatAttribute<T>> {

    /**
     * Where the lines of this stat go in the lore.
     */
    enum Position {
        /**
         * Only these two places exist; a stat type picks one for all of its lines, never a mix.
         */
        TOP,
        BOTTOM
    }

    /**
     * Gets where the lines of this stat go in the lore
     *
     * @return the position
     */
    Position getPosition();

    /**
     * Creates an empty total for the stats with the given specifier
     *
     * @param statSpecifier the specifier of the total
     * @return the new total
     */
    StatTotal<T> newTotal(StatSpecifier<T> statSpecifier);

    /**
     * Adds the lines of the given totals to the lore
     *
     * @param lore  the lines of lore
     * @param stats the totals by specifier
     */
    void addTo(List<String> lore, Map<StatSpecifier<T>, StatTotal<T>> stats);

}
