package com.caltevik.heroes.characters.party;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates and disbands parties. With Herochat on the server every party also gets a chat channel.
 */
public class PartyManager {

    private final Set<HeroParty> parties = new HashSet<>();
    private final PartyChannelManager channelManager;

    public PartyManager(Heroes plugin) {
        // Herochat is checked once, when the manager is built. Without Herochat every party is
        // given a null channel manager.
        this.channelManager = plugin.getServer().getPluginManager().getPlugin("Herochat") != null
                ? new PartyChannelManager(plugin, this) : null;
    }

    /**
     * A new party led by the hero, who becomes its first member.
     */
    public HeroParty createParty(Hero leader) {
        // The leader is added in the HeroParty constructor, before makeNewPartyChannel runs.
        HeroParty party = new HeroParty(leader, channelManager);
        parties.add(party);
        if (channelManager != null) {
            channelManager.makeNewPartyChannel(party);
        }
        return party;
    }

    /**
     * Disbands the party: every member leaves it and its channel goes. A last member left in the
     * party is taken off the channel as well.
     */
    public void removeParty(HeroParty party) {
        for (Hero member : party.getMembers()) {
            member.setParty(null);
        }
        // The party is dropped from the set after its members have been detached.
        parties.remove(party);
        if (channelManager != null) {
            // Exactly one remaining member selects the overload that also removes that hero from
            // the channel.
            if (party.getMembers().size() == 1) {
                channelManager.removeChannel(party, party.getMembers().iterator().next());
            } else {
                channelManager.removeChannel(party);
            }
        }
    }

    public Set<HeroParty> getParties() {
        return Collections.unmodifiableSet(parties);
    }

    /**
     * The Herochat party channels, or null without Herochat.
     */
    public PartyChannelManager getPartyChannelManager() {
        return channelManager;
    }
}
