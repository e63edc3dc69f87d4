package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import org.bukkit.event.Listener;

/**
 * Skills implementing this supply a non-null Bukkit listener.
 */
public interface Listenable {

    /**
     * This method should return the Listener of the Skill.
     * 
     * @return The listener associated with this Skill
     */
    @NotNull
    Listener getListener();
}
