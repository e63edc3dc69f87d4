// Stand-in of the Citizens plugin, written for this project: keeps the NPC registry, saved to saves.yml on disable.
package net.citizensnpcs;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCDeathEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.npc.NPCSelector;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Citizens extends JavaPlugin implements Listener {
    private final NPCRegistry registry = new NPCRegistry();
    private final NPCSelector selector = new NPCSelector();

    public NPCRegistry getNPCRegistry() {
        return registry;
    }

    public NPCSelector getNPCSelector() {
        return selector;
    }

    @Override
    public void onEnable() {
        CitizensAPI.setImplementation(this, registry);
        ConfigurationSection saved = YamlConfiguration.loadConfiguration(getSavesFile()).getConfigurationSection("npc");
        if (saved != null) {
            try {
                registry.load(saved, getClassLoader());
            } catch (ClassNotFoundException e) {
                getLogger().log(Level.SEVERE, "Could not load the saved NPCs", e);
            }
        }
        getServer().getPluginManager().registerEvents(this, this);
    }

    /** Despawns every NPC, then saves them all with their traits. */
    @Override
    public void onDisable() {
        YamlConfiguration saves = new YamlConfiguration();
        for (NPC npc : registry.getNPCs()) {
            npc.despawn();
        }
        registry.save(saves.createSection("npc"));
        try {
            saves.save(getSavesFile());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save the NPCs", e);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        NPC npc = registry.getNPC(event.getEntity());
        if (npc != null) {
            getServer().getPluginManager().callEvent(new NPCDeathEvent(npc));
            npc.despawn();
        }
    }

    private File getSavesFile() {
        return new File(getDataFolder(), "saves.yml");
    }
}
