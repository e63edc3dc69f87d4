package com.caltevik.heroes.characters.party;

import com.dthielke.herochat.Channel;
import com.dthielke.herochat.ChannelManager;
import com.dthielke.herochat.Chatter;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Herochat channel of one party, named after the leader who opened it.
 */
public class PartyChannel implements Channel {

    /**
     * Fixed when the channel is created; a later change of party leader does not rename it.
     */
    private final String name;
    /**
     * Copy-on-write: a loop over the members may remove members (a chatter leaving the channel
     * calls removeMember), and callers still read the set again after adding members.
     */
    private final Set<Chatter> members = new CopyOnWriteArraySet<>();

    /**
     * @param channelManager the Herochat channel manager the channel is registered with
     * @param leader         the party leader, the channel's first member
     */
    public PartyChannel(ChannelManager channelManager, Chatter leader) {
        // The name is taken from the leader's current player name when the channel is created.
        this.name = "Party-" + leader.getPlayer().getName();
        members.add(leader);
    }

    public String getName() {
        return name;
    }

    /**
     * A read-only view that follows later adds and removes.
     */
    public Set<Chatter> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    /**
     * The flags (announce the change, save the chatter) are Herochat's; a party channel neither
     * announces nor saves its members.
     */
    public void addMember(Chatter chatter, boolean announce, boolean flagUpdate) {
        // Both flags are ignored; only the member set changes.
        members.add(chatter);
    }

    public void removeMember(Chatter chatter, boolean announce, boolean flagUpdate) {
        members.remove(chatter);
    }

    /**
     * Sends the message to every member.
     */
    public void announce(String message) {
        // Iterates over a snapshot, so a member leaving during the loop does not break the
        // iteration.
        for (Chatter member : members) {
            member.getPlayer().sendMessage(message);
        }
    }
}
