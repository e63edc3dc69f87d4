// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.plugin.Plugin;

/** Static access to the running Citizens plugin and its NPC registry. */
public final class CitizensAPI {
    private static Plugin plugin;
    private static NPCRegistry registry;

    private CitizensAPI() {
    }

    public static void setImplementation(Plugin plugin, NPCRegistry registry) {
        CitizensAPI.plugin = plugin;
        CitizensAPI.registry = registry;
    }

    public static Plugin getPlugin() {
        return plugin;
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }
}
