// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.HandlerList;

/** Called when an NPC's entity dies, before the NPC is despawned. */
public class NPCDeathEvent extends NPCEvent {
    private static final HandlerList handlers = new HandlerList();

    public NPCDeathEvent(NPC npc) {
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
