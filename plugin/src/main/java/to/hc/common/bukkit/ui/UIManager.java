/*
 * Hands out one action bar per player, created on first request and kept by UUID. The bar is
 * destroyed and dropped when the player is kicked or quits. disable destroys and drops every bar.
 */
package to.hc.common.bukkit.ui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class UIManager implements Listener {

    /**
     * Bidirectional, so cleanPlayer removes an entry by its bar through the inverse view.
     */
    protected final BiMap<UUID, ActionBar> actionBarMap = HashBiMap.create();

    public ActionBar getActionBar(Player player) {
        ActionBar bar = actionBarMap.get(player.getUniqueId());
        if (bar == null) {
            bar = new ActionBar(player);
            actionBarMap.put(player.getUniqueId(), bar);
        }

        return bar;
    }

    public void disable() {
        // Every bar is destroyed before the map is emptied.
        actionBarMap.values().forEach(ActionBar::destroy);
        actionBarMap.clear();
    }

    @EventHandler()
    public void playerKick(PlayerKickEvent event) {
        cleanPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void playerQuit(PlayerQuitEvent event) {
        cleanPlayer(event.getPlayer().getUniqueId());
    }

    private void cleanPlayer(UUID uniqueId) {
        ActionBar bar = actionBarMap.get(uniqueId);
        if (bar != null) {
            bar.destroy();
        }

        actionBarMap.inverse().remove(bar);
    }

}
