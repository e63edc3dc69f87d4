// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.scoreboard;

public interface Team {
    void setPrefix(String prefix);

    void setSuffix(String suffix);

    void addEntry(String entry);

    boolean removeEntry(String entry);
}
