// Stand-in of the Herochat API, written for this project from the plugin's calls.
package com.dthielke.herochat;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/** A player's side of chat: the channels joined and the active one that the player's chat goes to. */
public class Chatter {
    private final Player player;
    private final Set<Channel> channels = new LinkedHashSet<>();
    private Channel activeChannel;

    public Chatter(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Joins the channel, becoming one of its members too. */
    public void addChannel(Channel channel, boolean announce, boolean flagUpdate) {
        channels.add(channel);
        if (!channel.getMembers().contains(this)) {
            channel.addMember(this, announce, flagUpdate);
        }
    }

    /** Leaves the channel, and stops being one of its members; leaving the active channel clears it. */
    public void removeChannel(Channel channel, boolean announce, boolean flagUpdate) {
        channels.remove(channel);
        if (channel.equals(activeChannel)) {
            activeChannel = null;
        }
        if (channel.getMembers().contains(this)) {
            channel.removeMember(this, announce, flagUpdate);
        }
    }

    public Channel getActiveChannel() {
        return activeChannel;
    }

    public void setActiveChannel(Channel channel, boolean announce, boolean flagUpdate) {
        activeChannel = channel;
    }
}
