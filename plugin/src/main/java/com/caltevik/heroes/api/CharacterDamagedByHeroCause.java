/*
 * Narrows the damager of a character-dealt hit to a hero, so callers get a Hero without casting.
 */
package com.caltevik.heroes.api;

import com.caltevik.heroes.characters.Hero;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A hit dealt by a hero.
 */
public class CharacterDamagedByHeroCause extends CharacterDamagedByCharacterCause {

    public CharacterDamagedByHeroCause(double damage, DamageCause cause, Hero damager) {
        super(damage, cause, damager);
    }

    /**
     * The cast cannot fail for records built here, because the constructor only accepts a Hero.
     */
    @Override
    public Hero getDamager() {
        return (Hero) super.getDamager();
    }
}
