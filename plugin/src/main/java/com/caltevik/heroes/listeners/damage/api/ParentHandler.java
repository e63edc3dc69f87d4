/*
 * Base for a handler that feeds an event to an ordered list of child handlers and then to its own
 * run. Children are registered through add as predicate and supplier pairs, and are built only
 * when init tests each predicate against the plugin. In handle, an optional function first turns
 * the event and value into the value passed on; a null result returns false without touching
 * children or run. Children are tried in order until one returns true, after which run is called
 * regardless, and its result is returned.
 */
package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;
import com.caltevik.heroes.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class ParentHandler<T,R> implements Handler<T, R> {
    /**
     * Pending registrations waiting for init, which builds the ones whose predicate passes and
     * then empties this list.
     */
    protected final List<Pair<Predicate<Heroes>, Supplier<Handler<T,R>>>> handlersToBeAdded;
    protected final List<Handler<T,R>> handlers;
    protected Heroes plugin;
    protected CharacterDamageManager damageManager;
    protected CharacterManager characterManager;

    /**
     * Null means the incoming value is passed on unchanged.
     */
    @Nullable
    protected BiFunction<T, R, R> function = null;

    public ParentHandler(@Nullable Function<T, R> function) {
        setFunction(function);
        handlers = new ArrayList<>();
        handlersToBeAdded = new ArrayList<>();
        plugin = Heroes.getInstance();
        damageManager = plugin.getDamageManager();
        characterManager = plugin.getCharacterManager();
    }

    public void setFunction(@Nullable Function<T, R> function) {
        if (function == null) {
            this.function = null;
        } else {
            // Adapts a one-argument function by ignoring the current value.
            this.function = (event, value) -> function.apply(event);
        }
    }

    public void setFunction(@Nullable BiFunction<T, R, R> function) {
        this.function = function;
    }

    @Override
    public boolean handle(@NotNull T event, R value) {
        if (function == null) {
            for (Handler<T, R> handler : handlers) {
                // The first child returning true skips the remaining children, but run below still
                // executes.
                if (handler.handle(event, value)) {
                    break;
                }
            }
            return run(event, value);
        } else {
            R result = function.apply(event, value);
            // A null result aborts this subtree, and the caller sees false.
            if (result == null) {
                return false;
            }
            for (Handler<T, R> handler : handlers) {
                if (handler.handle(event, result)) {
                    break;
                }
            }
            return run(event, result);
        }
    }

    protected abstract boolean run(T event, R value);

    @Override
    public void init(Heroes plugin) {
        handlersToBeAdded.forEach(pair -> {
            Predicate<Heroes> predicate = pair.getLeft();
            if (predicate.test(plugin)) {
                // Suppliers are called only when their predicate passes. Each new child is
                // initialised before being stored, so nested parents build their own children
                // recursively.
                Handler<T,R> handler = pair.getRight().get();
                handler.init(plugin);
                handlers.add(handler);
            }
        });
        // Clearing the list means a later init builds only registrations added since, not
        // duplicates.
        handlersToBeAdded.clear();
    }

    public void add(Predicate<Heroes> predicate, Supplier<Handler<T,R>> handler) {
        handlersToBeAdded.add(new Pair<>(predicate, handler));
    }

    public void add(Supplier<Handler<T, R>> handler) {
        // Registers the child with a predicate that always passes.
        add(t -> true, handler);
    }
}
