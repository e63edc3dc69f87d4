package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.util.Pair;

import java.util.function.BiFunction;

/**
 * TransformerHandler transforms the data value into some other value (with
 * possibly a different type) and runs the handler with the transformed values.
 *
 * @param <T> the type of the event that this Handler will handle
 * @param <R> the type of the value being edited as a result of this event
 * @param <U> the new event type
 * @param <V> the new data type
 */
public class TransformerHandler<T,R,U,V> implements Handler<T, R> {
    private final Handler<U,V> handler;
    private final BiFunction<T,R, Pair<U,V>> transformer;


    /**
     * The transformer may return null to skip the wrapped handler.
     */
    public TransformerHandler(Handler<U,V> handler, BiFunction<T,R,Pair<U,V>> transformer) {
        this.handler = handler;
        this.transformer = transformer;
    }

    @Override
    public boolean handle(T event, R value) {
        Pair<U, V> result = transformer.apply(event, value);
        // A null transform returns false without calling the wrapped handler, so the parent
        // continues.
        return result != null && handler.handle(result.getLeft(), result.getRight());
    }

    @Override
    public void init(Heroes plugin) {
        handler.init(plugin);
    }
}
