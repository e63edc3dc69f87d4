// Stand-in of the Citizens plugin, written for this project: keeps the NPC registry, saved to saves.yml on disable, and the /npc command.
package net.citizensnpcs;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCDeathEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.trait.Owner;
import net.citizensnpcs.npc.NPCSelector;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the NPC registry, loading it from saves.yml on enable and despawning and saving every NPC
 * on disable. Its /npc command handles only create, select, spawn and despawn, unlike the Citizens
 * plugin, whose /npc command has many more subcommands, such as list and remove.
 */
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

    /**
     * /npc create NAME: a player-shaped NPC spawned where the sender stands, owned and selected by him; /npc select ID;
     * /npc spawn and /npc despawn act on the selected NPC.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player) || args.length == 0) {
            return false;
        }
        Player player = (Player) sender;
        NPC npc = selector.getSelected(sender);
        switch (args[0].toLowerCase()) {
        case "create":
            if (args.length < 2) {
                return false;
            }
            npc = registry.createNPC(Player.class, args[1]);
            npc.getTrait(Owner.class).setOwner(sender.getName());
            selector.select(sender, npc);
            npc.spawn(player.getLocation());
            sender.sendMessage("Created " + npc.getName() + " (ID " + npc.getId() + ") as entity " + npc.getEntity().getEntityId());
            return true;
        case "select":
            npc = args.length < 2 ? null : registry.getNPCs().stream().filter(n -> String.valueOf(n.getId()).equals(args[1])).findFirst().orElse(null);
            if (npc == null) {
                sender.sendMessage("No NPC with that ID");
                return true;
            }
            selector.select(sender, npc);
            sender.sendMessage("Selected " + npc.getName() + " (ID " + npc.getId() + ")");
            return true;
        case "spawn":
        case "despawn":
            if (npc == null) {
                sender.sendMessage("No NPC selected");
            } else if (args[0].equalsIgnoreCase("spawn") ? npc.spawn(player.getLocation()) : npc.despawn()) {
                sender.sendMessage((args[0].equalsIgnoreCase("spawn") ? "Spawned " : "Despawned ") + npc.getName()
                        + (npc.isSpawned() ? " as entity " + npc.getEntity().getEntityId() : ""));
            } else {
                sender.sendMessage(npc.getName() + " is already " + (npc.isSpawned() ? "spawned" : "despawned"));
            }
            return true;
        default:
            return false;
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
