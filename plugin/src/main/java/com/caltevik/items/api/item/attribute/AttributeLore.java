package com.caltevik.items.api.item.attribute;

import java.util.List;

/**
 * A basic functional interface for Attribute Lore
 * <p>
 * This can be used to initialize how lore should be Provided from a {@link Attribute}.
 */
public interface AttributeLore {

    /**
     * A shared lore that adds no lines, for attributes that contribute nothing to an item's lore.
     */
    AttributeLore NONE = (lines, prefix) -> {
        // no-op
    };

    /**
     * Add lore to list of lines from this Lore Attribute
     *
     * @param lines - The lines of lore
     * @param prefix - The prefix used on all lore
     */
    void addTo(List<String> lines, String prefix);

}
