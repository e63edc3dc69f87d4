package com.caltevik.heroes.characters.skill.settings;

import java.util.Comparator;

/**
 * Skill settings implementing this interface provide methods for the
 * comparison of values for sorting or {@link Priority#HIGHEST}.
 */
public interface ComparableSetting<T> extends Setting<T> {

    /**
     * Get a comparator to compare {@link T} values.
     *
     * @return the comparator
     */
    Comparator<T> getComparator();

}
