// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.HandlerList;

/** Called before an NPC's entity is removed from the world. */
public class NPCDespawnEvent extends NPCEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Not cancellable here, unlike Citizens, where cancelling NPCDespawnEvent keeps the NPC
     * spawned.
     */
    public NPCDespawnEvent(NPC npc) {
        super(npc);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
