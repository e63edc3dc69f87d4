// Stand-in of the MMOItems plugin, written for this project from the plugin's calls.
package net.Indyuce.mmoitems;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import net.Indyuce.mmoitems.manager.LanguageManager;
import net.Indyuce.mmoitems.manager.StatManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the item stats; on enable it writes empty language files (language/lore-format.yml, language/stats.yml) where there are none. */
public class MMOItems extends JavaPlugin {
    public static MMOItems plugin;
    private final StatManager stats = new StatManager();
    private LanguageManager language;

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
    }

    public StatManager getStats() {
        return stats;
    }

    public LanguageManager getLanguage() {
        return language;
    }
}
