// Stand-in of the MMOItems plugin, written for this project from the plugin's calls.
package net.Indyuce.mmoitems;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.api.stat.StatMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import net.Indyuce.mmoitems.manager.LanguageManager;
import net.Indyuce.mmoitems.manager.StatManager;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the item stats; on enable it writes empty language files (language/lore-format.yml, language/stats.yml) where
 * there are none. Items are defined in items.yml under their display name with their stat values, e.g.
 * {@code Ring: {HEROES_INTELLECT: 5}}; every tick the stats of the items each player holds or wears are put on his
 * stat map, and those of the items he no longer has are taken off.
 */
public class MMOItems extends JavaPlugin {
    public static MMOItems plugin;
    private final StatManager stats = new StatManager();
    private LanguageManager language;
    private YamlConfiguration items;

    public MMOItems() {
        plugin = this;
    }

    @Override
    public void onEnable() {
        File folder = new File(getDataFolder(), "language");
        language = new LanguageManager(folder);
        try {
            File loreFormat = new File(folder, "lore-format.yml");
            if (!loreFormat.exists()) {
                YamlConfiguration config = new YamlConfiguration();
                config.set("lore-format", new ArrayList<String>());
                config.save(loreFormat);
            }
            File stats = new File(folder, "stats.yml");
            if (!stats.exists()) {
                new YamlConfiguration().save(stats);
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not write the language files", e);
        }
        items = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "items.yml"));
        getServer().getScheduler().runTaskTimer(this, this::applyItemStats, 1, 1);
    }

    private void applyItemStats() {
        for (Player player : getServer().getOnlinePlayers()) {
            if (!MMOPlayerData.has(player.getUniqueId())) {
                continue;
            }
            StatMap statMap = MMOPlayerData.get(player.getUniqueId()).getStatMap();
            PlayerInventory inventory = player.getInventory();
            List<ItemStack> equipped = new ArrayList<>(Arrays.asList(inventory.getArmorContents()));
            equipped.add(inventory.getItemInMainHand());
            equipped.add(inventory.getItemInOffHand());
            for (String name : items.getKeys(false)) {
                // Items are matched by display name here; MMOItems itself knows its items by the
                // type and id tags stored on them.
                long count = equipped.stream().filter(stack -> stack != null && stack.hasItemMeta() && name.equals(stack.getItemMeta().getDisplayName())).count();
                ConfigurationSection item = items.getConfigurationSection(name);
                for (String stat : item.getKeys(false)) {
                    if (count > 0) {
                        statMap.addModifier(stat, name, count * item.getDouble(stat));
                    } else {
                        statMap.removeModifier(stat, name);
                    }
                }
            }
        }
    }

    public StatManager getStats() {
        return stats;
    }

    public LanguageManager getLanguage() {
        return language;
    }
}
