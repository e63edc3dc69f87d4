/*
 * Notifies listeners that an effect was added to a character. It carries only the character and
 * the effect, cannot be cancelled and has no setters, so listeners can react to it but not change
 * its data.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.effects.Effect;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when an effect is added to a character.
 */
public class EffectAddEvent extends Event {

    /**
     * One static list for the whole class, as Bukkit's event bus requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final CharacterTemplate character;
    private final Effect effect;

    public EffectAddEvent(CharacterTemplate character, Effect effect) {
        this.character = character;
        this.effect = effect;
    }

    public CharacterTemplate getCharacter() {
        return character;
    }

    public Effect getEffect() {
        return effect;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
