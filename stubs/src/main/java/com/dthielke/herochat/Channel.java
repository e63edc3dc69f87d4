// Stand-in of the Herochat API, written for this project from the plugin's calls.
package com.dthielke.herochat;

import java.util.Set;

/** A chat channel: its members and a way to send them a message. */
public interface Channel {
    String getName();

    Set<Chatter> getMembers();

    /** The flags say whether to announce the change and whether to save the chatter; a channel may ignore them. */
    void addMember(Chatter chatter, boolean announce, boolean flagUpdate);

    void removeMember(Chatter chatter, boolean announce, boolean flagUpdate);

    /** Sends the message to every member. */
    void announce(String message);
}
