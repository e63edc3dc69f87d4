package com.caltevik.heroes.util;

/**
 * The plugin's name for the shared {@link to.hc.common.core.collect.Pair}, as its damage handlers
 * and class loading import it.
 */
public class Pair<L, R> extends to.hc.common.core.collect.Pair<L, R> {

    /**
     * This adds no state and only passes both values to the parent constructor.
     */
    public Pair(L left, R right) {
        super(left, right);
    }
}
