// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called for each skill line whose mechanic MythicMobs does not know; a listener may register one for it. */
public class MythicMechanicLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final String mechanicName;
    private final MythicLineConfig config;
    private ITargetedEntitySkill mechanic;

    public MythicMechanicLoadEvent(String mechanicName, MythicLineConfig config) {
        this.mechanicName = mechanicName;
        this.config = config;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(ITargetedEntitySkill mechanic) {
        this.mechanic = mechanic;
    }

    /** The registered mechanic, or null. */
    public ITargetedEntitySkill getRegisteredMechanic() {
        return mechanic;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
