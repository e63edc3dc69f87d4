// Stand-in of the ecoCreature plugin, written for this project: item drops for kills by players, read from its config.yml.
package se.crafted.chrisb.ecoCreature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import se.crafted.chrisb.ecoCreature.drops.Drop;
import se.crafted.chrisb.ecoCreature.drops.ItemDrop;
import se.crafted.chrisb.ecoCreature.events.DropEvent;
import se.crafted.chrisb.ecoCreature.events.EntityKilledEvent;

/**
 * config.yml: {@code drops.<ENTITY_TYPE>.<drop name>: [MATERIAL:amount[:display name], ...]}, '&' colour codes in the
 * name. When a player kills such an entity, an EntityKilledEvent is called, then a DropEvent with one ItemDrop per drop
 * name; the items left in the drops after the event fall with the entity's own drops.
 */
public class EcoCreature extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player killer = entity.getKiller();
        ConfigurationSection section = getConfig().getConfigurationSection("drops." + entity.getType().name());
        if (killer == null || section == null) {
            return;
        }
        getServer().getPluginManager().callEvent(new EntityKilledEvent(killer, entity));
        Collection<Drop> drops = new ArrayList<>();
        for (String name : section.getKeys(false)) {
            List<ItemStack> items = new ArrayList<>();
            for (String entry : section.getStringList(name)) {
                String[] parts = entry.split(":", 3);
                Material material = Material.matchMaterial(parts[0]);
                if (material == null) {
                    getLogger().log(Level.WARNING, "Unknown material in drop " + name + ": " + entry);
                    continue;
                }
                ItemStack item = new ItemStack(material, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
                if (parts.length > 2) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', parts[2]));
                    item.setItemMeta(meta);
                }
                items.add(item);
            }
            drops.add(new ItemDrop(name, items));
        }
        getServer().getPluginManager().callEvent(new DropEvent(killer, drops, EntityKilledEvent.class));
        for (Drop drop : drops) {
            if (drop instanceof ItemDrop) {
                event.getDrops().addAll(((ItemDrop) drop).getItems());
            }
        }
    }
}
