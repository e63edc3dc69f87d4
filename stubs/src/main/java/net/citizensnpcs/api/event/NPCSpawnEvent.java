// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.HandlerList;

/** Called after an NPC's entity is spawned. */
public class NPCSpawnEvent extends NPCEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Not cancellable here, unlike Citizens, where cancelling NPCSpawnEvent stops the spawn.
     */
    public NPCSpawnEvent(NPC npc) {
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
