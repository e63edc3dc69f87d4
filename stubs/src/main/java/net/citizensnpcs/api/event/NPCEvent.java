// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Event;

/** An event about one NPC. */
public abstract class NPCEvent extends Event {
    private final NPC npc;

    protected NPCEvent(NPC npc) {
        this.npc = npc;
    }

    public NPC getNPC() {
        return npc;
    }
}
