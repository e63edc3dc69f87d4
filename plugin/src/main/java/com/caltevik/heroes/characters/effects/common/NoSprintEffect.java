package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Mixin for effects that stop sprinting by holding the food level low. The shared map keeps each
 * hero's real food level for restoring later.
 */
public interface NoSprintEffect {

    long NO_SPRINT_PERIOD = 500;
    /**
     * Shared across all implementers and accessed concurrently. It is keyed by player UUID, with
     * only one saved value per hero.
     */
    Map<UUID, Integer> HUNGER_MAP = new ConcurrentHashMap<>();

    default void applyNoSprint(Hero hero) {
        UUID uuid = hero.getUUID();
        // if food is not enabled then save their current hunger level
        if (!Heroes.properties.foodEnabled && !HUNGER_MAP.containsKey(uuid))
            HUNGER_MAP.put(uuid, hero.getPlayer().getFoodLevel());
    }

    default void removeNoSprint(Hero hero) {
        // if food was enabled we just let the food mechanic handle it
        if (Heroes.properties.foodEnabled)
            hero.calculateFoodLevel();
        else {
            // if food was disabled give them back their saved food level, which stays saved while
            // another no-sprint effect still holds the food level down
            boolean lastNoSprint = hero.getEffects().stream().noneMatch(effect -> effect != this && effect instanceof NoSprintEffect);
            Integer hunger = lastNoSprint ? HUNGER_MAP.remove(hero.getUUID()) : HUNGER_MAP.get(hero.getUUID());

            // A null result means nothing was saved, for example when food was enabled at apply
            // time, so the food level is left alone.
            if (hunger != null)
                hero.getPlayer().setFoodLevel(hunger);
        }
    }

    default void tickNoSprint(Hero hero) {
        Player player = hero.getPlayer();

        // set hunger to 2 if it was not already there, this forces the player to walk
        if (player.getFoodLevel() != 2)
            player.setFoodLevel(2);
    }
}
