// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.api.item.build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lore lines by stat path, put in the order of the lore format. */
public class LoreBuilder {
    private final Map<String, List<String>> lines = new HashMap<>();

    public void insert(String path, String... newLines) {
        lines.computeIfAbsent(path, key -> new ArrayList<>()).addAll(List.of(newLines));
    }

    /** For each "#path#" entry of the format, the lines inserted under that path; lines whose path the format lacks are left out. */
    public List<String> build(List<String> format) {
        List<String> lore = new ArrayList<>();
        for (String entry : format) {
            if (entry.length() > 2 && entry.startsWith("#") && entry.endsWith("#")) {
                lore.addAll(lines.getOrDefault(entry.substring(1, entry.length() - 1), List.of()));
            }
        }
        return lore;
    }
}
