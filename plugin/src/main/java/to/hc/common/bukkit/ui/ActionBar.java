package to.hc.common.bukkit.ui;

import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import to.hc.common.bukkit.util.NMSHacks;

/**
 * Keeps one player's action bar showing its components: they take turns, each current for its
 * length in seconds, and the current one is sent again every second so the bar does not fade.
 */
public class ActionBar implements Runnable {

    public interface ActionBarComponent {
        /**
         * @return the text to show, or null to show nothing
         */
        String render(Player player, ActionBar bar);

        String getName();

        /**
         * @return true if this is shown even while the player has hidden the bar
         */
        boolean canOverridePlayer();

        /**
         * @return the seconds this stays current before the next component
         */
        int length();
    }

    private Player player;

    private final List<ActionBarComponent> components = Lists.newArrayList();
    private int current;
    private int seconds;
    private boolean visible = true;

    private BukkitTask task;

    public ActionBar(Player player) {
        this.player = player;
    }

    @Override
    public void run() {
        // seconds counts runs since the current component took over. Once it reaches length(), the
        // next component takes over, wrapping to the first. With a length of 3, a component is
        // sent on three runs: the run that switches to it and the next two. A length of 1 or less
        // switches on every run.
        if (++seconds >= getCurrent().length()) {
            seconds = 0;
            current = (current + 1) % components.size();
        }
        render();
    }

    public void render() {
        ActionBarComponent component = getCurrent();
        // While the bar is hidden, only overriding components are sent. The rotation in run still
        // advances, so hidden turns pass as usual.
        if (component == null || (!visible && !component.canOverridePlayer())) {
            return;
        }

        String text = component.render(player, this);
        // Null text sends nothing this second.
        if (text != null) {
            NMSHacks.sendActionBar(player, text);
        }
    }

    /**
     * Adds a component; the first one starts the one-second timer.
     */
    public void add(ActionBarComponent component) {
        components.add(component);
        // Only the first add schedules the timer. It starts one second later and repeats every 20
        // ticks.
        if (task == null) {
            this.task = Heroes.getInstance().getServer().getScheduler().runTaskTimer(Heroes.getInstance(), this, 20L, 20L);
        }
    }

    public List<ActionBarComponent> get() {
        // A read-only view, so later adds show through it.
        return Collections.unmodifiableList(components);
    }

    public ActionBarComponent getCurrent() {
        return components.isEmpty() ? null : components.get(current);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void destroy() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        player = null;
    }
}
