package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;

/**
 * The interface for Handlers. They should not be re-used or have data that is
 * not filled in the constructor.
 */
@FunctionalInterface
public interface Handler<T,R> {

    /**
     * Handles an event and stops further processing if it returns <code>true</code>
     *
     * @param event the event to handle
     * @param value the data that is allowed to be edited as a result of the event
     * @return <code>true</code> to stop further processing
     */
    boolean handle(T event, R value);

    /**
     * Completes the setup process by caching all the things (e.g. config values)
     * that are initialized with data from elsewhere in the plugin.
     *
     * @param plugin the Heroes plugin
     */
    default void init(Heroes plugin) {

    }
}
