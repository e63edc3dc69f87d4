// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.manager;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The texts items are written with, read from the language folder when first asked for: stats.yml holds each stat's
 * lore line by stat path, lore-format.yml the order of the lore ("#path#" for a stat's lines).
 */
public class LanguageManager {
    private final File folder;
    private YamlConfiguration stats;
    private List<String> loreFormat;

    public LanguageManager(File folder) {
        this.folder = folder;
    }

    /** The stat's lore line, with "{value}" for its value and "<plus>" for a plus sign; "{value}" when unset. */
    public synchronized String getStatFormat(String path) {
        if (stats == null) {
            stats = YamlConfiguration.loadConfiguration(new File(folder, "stats.yml"));
        }
        return stats.getString(path, "{value}");
    }

    public synchronized List<String> getLoreFormat() {
        if (loreFormat == null) {
            loreFormat = YamlConfiguration.loadConfiguration(new File(folder, "lore-format.yml")).getStringList("lore-format");
        }
        return loreFormat;
    }
}
