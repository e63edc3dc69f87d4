// Stand-in of the Minecraft server (CraftBukkit), written for this project: a scoreboard with its objectives, scores and teams.
package org.bukkit.craftbukkit.v1_20_R3.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class CraftScoreboard implements Scoreboard {
    private final Map<String, CraftObjective> objectives = new LinkedHashMap<>();
    private final Map<String, CraftTeam> teams = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        // The criteria argument is dropped here; on the server the new objective keeps it as its
        // criteria.
        CraftObjective objective = new CraftObjective(displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public void resetScores(String entry) {
        objectives.values().forEach(objective -> objective.scores.remove(entry));
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        CraftTeam team = new CraftTeam();
        teams.put(name, team);
        return team;
    }

    // What the sidebar shows: the title, then the lines from the highest score down, each entry between
    // its team's prefix and suffix. Empty when no objective is on the sidebar.
    public List<String> getSidebarLines() {
        List<String> lines = new ArrayList<>();
        for (CraftObjective objective : objectives.values()) {
            if (objective.slot != DisplaySlot.SIDEBAR) {
                continue;
            }
            lines.add(objective.displayName);
            // Every score becomes a line here, while the game's sidebar shows at most fifteen.
            objective.scores.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
                    .forEach(score -> lines.add(line(score.getKey())));
        }
        return lines;
    }

    private String line(String entry) {
        for (CraftTeam team : teams.values()) {
            if (team.entries.contains(entry)) {
                return team.prefix + entry + team.suffix;
            }
        }
        return entry;
    }

    private final class CraftObjective implements Objective {
        private final Map<String, Integer> scores = new LinkedHashMap<>();
        private String displayName;
        private DisplaySlot slot;

        private CraftObjective(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        // One objective a slot: it takes the slot from the one that had it.
        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            objectives.values().forEach(objective -> {
                if (objective.slot == slot) {
                    objective.slot = null;
                }
            });
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }
    }

    private final class CraftTeam implements Team {
        private final Set<String> entries = new LinkedHashSet<>();
        private String prefix = "";
        private String suffix = "";

        @Override
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        // An entry is in one team of a scoreboard at a time.
        @Override
        public void addEntry(String entry) {
            teams.values().forEach(team -> team.entries.remove(entry));
            entries.add(entry);
        }

        @Override
        public boolean removeEntry(String entry) {
            return entries.remove(entry);
        }
    }
}
