/*
 * Extends the damage record with the character that dealt the hit. The amount, cause and time come
 * from the base record, which stamps the time when this is constructed.
 */
package com.caltevik.heroes.api;

import com.caltevik.heroes.characters.CharacterTemplate;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A hit dealt by another character.
 */
public class CharacterDamagedByCharacterCause extends CharacterDamageCause {

    /**
     * The character that dealt the hit, fixed at construction; subclasses narrow its type.
     */
    private final CharacterTemplate damager;

    public CharacterDamagedByCharacterCause(double damage, DamageCause cause, CharacterTemplate damager) {
        super(damage, cause);
        this.damager = damager;
    }

    public CharacterTemplate getDamager() {
        return damager;
    }
}
