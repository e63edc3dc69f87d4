// Stand-in of the Herochat API, written for this project from the plugin's calls.
package com.dthielke.herochat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered channels, by name (case ignored). */
public class ChannelManager {
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    public void addChannel(Channel channel) {
        channels.put(channel.getName().toLowerCase(), channel);
    }

    /** Unregisters the channel if it is the one registered under its name. */
    public void removeChannel(Channel channel) {
        channels.remove(channel.getName().toLowerCase(), channel);
    }

    public Channel getChannel(String name) {
        return channels.get(name.toLowerCase());
    }
}
