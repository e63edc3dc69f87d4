package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;

import java.util.function.BiFunction;

/**
 * ConditionalHandler runs the handler if the condition passes. It provides a
 * way to easily define if statements.
 *
 * @param <T> the type of the event that this Handler will handle
 * @param <R> the type of the data that is allowed to be edited as a result of this event
 */
public class ConditionalHandler<T,R> implements Handler<T, R> {
    private final Handler<T,R> handler;
    private final BiFunction<T, R, Boolean> function;

    public ConditionalHandler(Handler<T,R> handler, BiFunction<T, R, Boolean> function) {
        this.handler = handler;
        this.function = function;
    }

    @Override
    public boolean handle(T event, R value) {
        // A failed condition returns false, so the parent keeps trying its other handlers.
        if (function.apply(event, value)) {
            return handler.handle(event, value);
        }
        return false;
    }

    @Override
    public void init(Heroes plugin) {
        handler.init(plugin);
    }
}
