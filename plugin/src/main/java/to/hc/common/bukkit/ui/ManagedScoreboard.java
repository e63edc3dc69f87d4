/*
 * Keeps a per-player sidebar scoreboard whose lines come from pluggable components. Each of the 16
 * rows is its own team, and the team's prefix and suffix wrap an entry name, so a row can show
 * more text than one entry allows. A timer calls render every 20 ticks. Render collects lines from
 * the components in list order and rewrites only the rows whose text changed. The timer stops
 * itself once no components remain. clear, start, stop and toggleComponent empty the cached rows
 * so that the next render redraws every row.
 */
package to.hc.common.bukkit.ui;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import to.hc.common.bukkit.util.NMSHacks;

public class ManagedScoreboard implements Runnable {

    /**
     * Each component appends its lines to the shared list in component order, and a line appended
     * earlier appears higher on the sidebar.
     */
    public interface Component {
        void render(Player viewer, List<String> rows);

        String getName();

        boolean isEnabled();
    }

    public static final String IDENTIFIER = "commons";
    public static final int MAX_ROWS = 16;
    public static final int MAX_PREFIX_SUFFIX = 16;

    private Player player;

    private final Scoreboard scoreboard;
    private final Objective objective;

    /**
     * Last text written to each row, or null for a blank row; setRow compares against it to skip
     * rows whose text has not changed.
     */
    private final String[] rows = new String[MAX_ROWS];
    private final Team[] teams = new Team[MAX_ROWS];
    /**
     * Current entry name on each row's team: a per-row placeholder while the row is blank,
     * otherwise the middle part of the row's text.
     */
    private final String[] players = new String[MAX_ROWS];

    private BukkitTask task;

    private final List<Component> components = Lists.newLinkedList();

    public ManagedScoreboard(Player player) {
        this.player = player;

        this.scoreboard = this.player.getServer().getScoreboardManager().getNewScoreboard();
        this.objective = scoreboard.registerNewObjective(IDENTIFIER, IDENTIFIER, IDENTIFIER);
        this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Every row gets its team and a placeholder entry here, so setRow only swaps entries later
        // and never registers teams.
        for (int i = 0; i < MAX_ROWS; i++) {
            this.rows[i] = null;
            this.teams[i] = scoreboard.registerNewTeam(IDENTIFIER + "-r-" + i);
            this.players[i] = createPlayer(i);
            this.teams[i].addEntry(players[i]);
            this.teams[i].setPrefix("");
            this.teams[i].setSuffix("");
        }

        // Replaces whatever scoreboard the player was viewing.
        this.player.setScoreboard(scoreboard);
    }

    @Override
    public void run() {
        render();
    }

    /**
     * Row i reads from the end of the collected list and gets score i+1. For lines A, B, C, row 0
     * gets C with score 1 and row 2 gets A with score 3, and the sidebar sorts by descending
     * score, so A is on top. With more than 16 lines, only the last 16 are shown. Rows past the
     * collected count are blanked.
     */
    public void render() {
        if (components.size() == 0) {
            stop();
            return;
        }

        List<String> rows = Lists.newArrayListWithCapacity(MAX_ROWS);
        for (Component component : components) {
            component.render(player, rows);
        }

        for (int i = 0; i < MAX_ROWS; i++) {
            if (i < rows.size()) {
                setRow(i, rows.get(rows.size() - i - 1));
            } else {
                setRow(i, null);
            }
        }
    }

    /**
     * Does nothing while a timer already exists; otherwise clears the rows and schedules run on
     * the main thread, first after 20 ticks and then every 20 ticks.
     */
    public void start() {
        if (task == null) {
            clear();
            this.task = Heroes.getInstance().getServer().getScheduler().runTaskTimer(Heroes.getInstance(), this, 20L, 20L);
        }
    }

    public void stop() {
        // Cancels and forgets the task so that start can schedule a new one; without a running
        // task nothing is cleared.
        if (task != null) {
            task.cancel();
            clear();
            this.task = null;
        }
    }

    /**
     * The old entry's score is reset and the entry is taken off the team before a new one is
     * added, so each team holds one entry. Null text puts back the placeholder with no score,
     * which hides the row. Other text is split into prefix, entry and suffix, and the entry is
     * scored row+1.
     */
    private void setRow(int row, String text) {
        if (row < 0 || row >= MAX_ROWS || Objects.equal(rows[row], text)) {
            return;
        }

        rows[row] = text;

        if (text == null) {
            resetScore(row);

            teams[row].removeEntry(players[row]);
            players[row] = createPlayer(row);
            teams[row].addEntry(players[row]);
        } else {
            resetScore(row);

            teams[row].removeEntry(players[row]);

            String[] parts = split(text);
            teams[row].setPrefix(parts[0]);
            players[row] = parts[1];
            teams[row].addEntry(players[row]);
            teams[row].setSuffix(parts[2]);

            try {
                objective.getScore(players[row]).setScore(row + 1);
            } catch (IllegalArgumentException e) {
                String truncated = players[row].substring(0, 16);
                objective.getScore(truncated).setScore(row + 1);
            }
        }
    }

    /**
     * Removes the score of the row's entry, unless another row has taken that entry: when lines move
     * to other rows, an earlier row may already show the text this row showed.
     */
    private void resetScore(int row) {
        for (int i = 0; i < MAX_ROWS; i++) {
            if (i != row && players[i].equals(players[row])) {
                return;
            }
        }
        scoreboard.resetScores(players[row]);
    }

    /**
     * Text within the platform's entry-name limit becomes the entry alone. Longer text is cut at
     * index 16, or at 15 when the char at index 15 is the color sign, so a color code is not split
     * between prefix and entry. The entry and suffix each start with the color codes active at the
     * end of the part before, so formatting carries across. StringUtils.substring clamps
     * out-of-range indexes, so a short remainder gives an empty part rather than an exception.
     */
    private static String[] split(String text) {
        int maxNameLength = NMSHacks.getMaxScoreboardEntryNameLength();
        if (text.length() <= maxNameLength) {
            return new String[]{ "", text, "" };
        }

        String[] result = new String[3];

        // Split
        int split = MAX_PREFIX_SUFFIX - 1;
        if (text.length() < MAX_PREFIX_SUFFIX || text.charAt(split) != ChatColor.COLOR_CHAR) {
            // Previous char isn't a color coder, skip ahead one
            split++;
        }
        result[0] = StringUtils.substring(text, 0, split);
        String lastColors = ChatColor.getLastColors(result[0]);
        // The end index counts from the start of text and is lowered by the length of the carried
        // colors.
        result[1] = lastColors + StringUtils.substring(text, split, maxNameLength - lastColors.length());
        lastColors = ChatColor.getLastColors(result[1]);
        // The suffix takes at most 16 chars, starting where the entry's text ended.
        result[2] = lastColors + StringUtils.substring(text, maxNameLength - lastColors.length(), maxNameLength - lastColors.length() + MAX_PREFIX_SUFFIX);

        return result;
    }

    /**
     * Entries stay on their teams. Only the cache, the prefixes, the suffixes and the scores are
     * emptied, so every non-blank row differs from the cache on the next render.
     */
    public void clear() {
        for (int i = 0; i < MAX_ROWS; i++) {
            this.rows[i] = null;
            this.teams[i].setPrefix("");
            this.teams[i].setSuffix("");
            scoreboard.resetScores(this.players[i]);
        }
    }

    public ManagedScoreboard setDisplayName(String text) {
        this.objective.setDisplayName(text);
        return this;
    }

    /**
     * A read-only view backed by the live list, so later additions and removals show through it.
     */
    public List<Component> getComponents() {
        return Collections.unmodifiableList(this.components);
    }

    public boolean hasComponent(Component component) {
        return this.components.contains(component);
    }

    /**
     * Removes only the first occurrence when the component was added more than once.
     */
    public boolean removeComponent(Component component) {
        return this.components.remove(component);
    }

    /**
     * Disabled components are ignored. The list accepts the same component twice, in which case
     * its lines are rendered twice.
     */
    public void addComponent(Component component) {
        if (component.isEnabled()) {
            components.add(component);
        }
    }

    public void clearComponents() {
        components.clear();
    }

    /**
     * Toggle whether a component is in the list of rendered components
     *
     * @param component Component to toggle
     * @return True if added, False if removed
     */
    public boolean toggleComponent(Component component) {
        if (!component.isEnabled()) {
            return false;
        }

        // Clearing first makes the next render redraw every row for the new set of components.
        clear();
        boolean contains = components.contains(component);
        if (contains) {
            components.remove(component);
            return false;
        } else {
            components.add(component);
            return true;
        }
    }

    /**
     * Stops the timer and drops the player reference; the scoreboard stays set on the player.
     */
    public void destroy() {
        stop();
        player = null;
    }

    /**
     * Placeholder entry made of the color sign followed by the char whose code is the row index,
     * giving each row a distinct two-char name.
     */
    private static String createPlayer(int row) {
        return ChatColor.COLOR_CHAR + String.valueOf((char) row);
    }
}
