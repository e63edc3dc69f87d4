// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called after MythicMobs has reloaded its skills. */
public class MythicReloadedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final MythicBukkit instance;

    public MythicReloadedEvent(MythicBukkit instance) {
        this.instance = instance;
    }

    public MythicBukkit getInstance() {
        return instance;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
