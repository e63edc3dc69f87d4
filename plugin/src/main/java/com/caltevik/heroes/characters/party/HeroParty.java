package com.caltevik.heroes.characters.party;

import com.caltevik.heroes.characters.Hero;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A group of heroes with a leader. Members are allied while the party's PvP is off, which is how a
 * party starts. Players join by invitation.
 */
public class HeroParty {

    private final PartyChannelManager channelManager;
    private Hero leader;
    /**
     * Insertion order: the founding leader comes first, then the other members in the order they
     * joined.
     */
    private final Set<Hero> members = new LinkedHashSet<>();
    /**
     * Lower-cased names of the invited players.
     */
    private final Set<String> invites = new HashSet<>();
    /**
     * Parties start with PvP off, so new members are allied.
     */
    private boolean noPvp = true;

    /**
     * @param channelManager the Herochat party channels kept in step with the members, or null
     *                       without Herochat
     */
    public HeroParty(Hero leader, PartyChannelManager channelManager) {
        // The channel manager is assigned before addMember runs, so the leader is added to the
        // party channel as well.
        this.channelManager = channelManager;
        this.leader = leader;
        addMember(leader);
    }

    public Hero getLeader() {
        return leader;
    }

    /**
     * The new leader should be a member.
     */
    public void setLeader(Hero leader) {
        this.leader = leader;
    }

    public Set<Hero> getMembers() {
        // A read-only view. Changes go through addMember and removeMember so that hero parties and
        // channels stay in step.
        return Collections.unmodifiableSet(members);
    }

    public boolean isPartyMember(Hero hero) {
        return members.contains(hero);
    }

    /**
     * Adds the hero, sets this as its party and uses up its invitation.
     */
    public void addMember(Hero hero) {
        members.add(hero);
        // Joining uses up any pending invite, so the name is no longer listed as invited.
        invites.remove(hero.getName().toLowerCase());
        hero.setParty(this);
        if (channelManager != null) {
            channelManager.addMember(this, hero);
        }
    }

    /**
     * Removes the hero and clears its party. A party left with fewer than two members is not
     * disbanded here; see {@link PartyManager#removeParty(HeroParty)}.
     */
    public void removeMember(Hero hero) {
        // Removing a hero who is not a member does nothing; its party and channel membership stay
        // untouched.
        if (!members.remove(hero)) {
            return;
        }
        hero.setParty(null);
        if (channelManager != null) {
            channelManager.removeMember(this, hero);
        }
    }

    public void addInvite(String playerName) {
        // Names are stored lower-cased so invites match whatever the case of the typed name.
        invites.add(playerName.toLowerCase());
    }

    public void removeInvite(String playerName) {
        invites.remove(playerName.toLowerCase());
    }

    public boolean isInvited(String playerName) {
        return invites.contains(playerName.toLowerCase());
    }

    /**
     * True while members cannot hurt each other.
     */
    public boolean isNoPvp() {
        return noPvp;
    }

    public void setNoPvp(boolean noPvp) {
        this.noPvp = noPvp;
    }

    /**
     * Sends the message to every member.
     */
    public void messageParty(String message) {
        for (Hero member : members) {
            member.getPlayer().sendMessage(message);
        }
    }

    /**
     * Redraws the members' displays, e.g. after a member's health changed.
     */
    public void update() {
        for (Hero member : members) {
            member.renderVisualComponents();
        }
    }
}
