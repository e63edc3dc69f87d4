// Stand-in of the Herochat plugin, written for this project from the plugin's calls.
package com.dthielke.herochat;

import org.bukkit.plugin.java.JavaPlugin;

public class Herochat extends JavaPlugin {
    private static Herochat instance;
    private final ChannelManager channelManager = new ChannelManager();
    private final ChatterManager chatterManager = new ChatterManager();

    public Herochat() {
        instance = this;
    }

    public static ChannelManager getChannelManager() {
        return instance.channelManager;
    }

    public static ChatterManager getChatterManager() {
        return instance.chatterManager;
    }
}
