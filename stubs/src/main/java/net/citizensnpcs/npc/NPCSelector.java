// Stand-in of the Citizens plugin, written for this project from the plugin's calls.
package net.citizensnpcs.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.command.CommandSender;

/** The NPC each command sender has selected, by sender name. */
public class NPCSelector {
    private final Map<String, NPC> selected = new ConcurrentHashMap<>();

    public void select(CommandSender sender, NPC npc) {
        selected.put(sender.getName(), npc);
    }

    /** The sender's selected NPC, or null. */
    public NPC getSelected(CommandSender sender) {
        return selected.get(sender.getName());
    }
}
