package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;

import java.util.function.Function;

/**
 * ChoiceHandler is a Handler that runs the ifTrue Handler if the function
 * evaluates to true and the ifFalse Handler otherwise.
 *
 * @param <T> the type of the event that this Handler will handle
 * @param <R> the type of the data that is allowed to be edited as a result of this event
 */
public class ChoiceHandler<T,R> implements Handler<T, R> {
    private final Function<T, Boolean> function;
    private final Handler<T,R> ifTrue, ifFalse;

    public ChoiceHandler(Function<T, Boolean> function, Handler<T,R> ifTrue, Handler<T,R> ifFalse) {
        this.function = function;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    @Override
    public boolean handle(T event, R value) {
        // The choice sees only the event, not the value. The chosen branch's result is returned
        // unchanged.
        if (function.apply(event)) {
            return ifTrue.handle(event, value);
        } else {
            return ifFalse.handle(event, value);
        }
    }

    @Override
    public void init(Heroes plugin) {
        ifTrue.init(plugin);
        ifFalse.init(plugin);
    }
}
