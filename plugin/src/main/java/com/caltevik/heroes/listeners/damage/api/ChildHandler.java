package com.caltevik.heroes.listeners.damage.api;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.function.BiFunction;

/**
 * ChildHandler is a handler that can only handle things directly and not by
 * first passing to child handlers.
 *
 * @param <T> the type of the event that this Handler will handle
 * @param <R> the type of the data that is allowed to be edited as a result of this event
 */
public abstract class ChildHandler<T, R> implements Handler<T, R> {
    protected Heroes plugin;
    protected CharacterDamageManager damageManager;
    protected CharacterManager characterManager;

    @Nullable
    private BiFunction<T, R, Boolean> function = null;

    /**
     * A null function means run always executes; a subclass can pass null and install a function
     * that uses the fields set here.
     */
    public ChildHandler(@Nullable BiFunction<T,R,Boolean> function) {
        plugin = Heroes.getInstance();
        characterManager = plugin.getCharacterManager();
        damageManager = plugin.getDamageManager();

        setFunction(function);
    }

    public void setFunction(@Nullable BiFunction<T,R,Boolean> function) {
        this.function = function;
    }

    @Override
    public boolean handle(T event, R value) {
        // When the function rejects the input this returns false, so a parent moves on to its next
        // handler.
        if (function == null || function.apply(event, value)) {
            return run(event, value);
        }
        return false;
    }

    /**
     * Return true to stop later sibling handlers.
     */
    public abstract boolean run(@NotNull T event, @NotNull R value);

}
