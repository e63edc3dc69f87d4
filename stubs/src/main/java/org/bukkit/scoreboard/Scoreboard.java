// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);

    void resetScores(String entry);

    Team registerNewTeam(String name);
}
