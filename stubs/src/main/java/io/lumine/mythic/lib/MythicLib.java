// Stand-in of the MythicLib plugin, written for this project from the plugin's calls.
package io.lumine.mythic.lib;

import io.lumine.mythic.lib.api.player.MMOPlayerData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Gives every player who joins their MMO data. */
public class MythicLib extends JavaPlugin implements Listener {
    public static MythicLib plugin;
    private MMOConfig mmoConfig;

    public MythicLib() {
        plugin = this;
    }

    @Override
    public void onEnable() {
        mmoConfig = new MMOConfig(getConfig());
        getServer().getPluginManager().registerEvents(this, this);
    }

    public MMOConfig getMMOConfig() {
        return mmoConfig;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        MMOPlayerData.setup(event.getPlayer().getUniqueId());
    }
}
