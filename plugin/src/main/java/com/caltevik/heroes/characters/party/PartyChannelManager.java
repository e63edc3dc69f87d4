/*
 * Keeps one Herochat PartyChannel per HeroParty in a map and mirrors party membership onto it. A
 * channel is created with the leader's chatter, each party member gets the channel, and the
 * channel is registered with Herochat's channel manager. Member add and remove calls and
 * announcements look the party up in the map and do nothing when no channel exists. Replacing a
 * party's channel goes through swapChannels, which moves members and their chat focus to the new
 * channel, then empties and unregisters the old one. Both removal methods drop the channel from
 * Herochat and from the map together.
 */
package com.caltevik.heroes.characters.party;

import com.dthielke.herochat.Chatter;
import com.dthielke.herochat.Herochat;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PartyChannelManager {

	private final Heroes plugin;
	private final PartyManager pManager;
	/**
	 * At most one channel per party; a party with no entry makes addMember, removeMember,
	 * messageParty and both removeChannel methods return without effect.
	 */
	private final Map<HeroParty, PartyChannel> channels = new HashMap<HeroParty, PartyChannel>();

	public PartyChannelManager(Heroes plugin, PartyManager partyManager) {
		this.plugin = plugin;
		this.pManager = partyManager;
	}

	public void makeNewPartyChannel(HeroParty party) {
		Chatter chatLeader = Herochat.getChatterManager().getChatter(party.getLeader().getPlayer());
		PartyChannel channel = new PartyChannel(Herochat.getChannelManager(), chatLeader);
		for (Hero hero : party.getMembers()) {
			Chatter chatter = Herochat.getChatterManager().getChatter(hero.getPlayer());
			chatter.addChannel(channel, false, false);
		}

		// With an earlier channel, the swap already registers the new channel and records it in
		// the map, so the put and addChannel below repeat that; without one, they are what
		// register it.
		if (this.channels.containsKey(party)) {
			swapChannels(party, this.channels.get(party), channel);
		}
		this.channels.put(party, channel);

		Herochat.getChannelManager().addChannel(channel);
	}

	public PartyChannel getChannel(HeroParty party) {
		return channels.get(party);
	}

	public void addMember(HeroParty party, Hero hero) {
		PartyChannel channel = channels.get(party);
		if (channel == null) {
			return;
		}

		Chatter chatter = Herochat.getChatterManager().getChatter(hero.getPlayer());
		channel.addMember(chatter, false, true);
	}

	public void removeMember(HeroParty party, Hero hero) {
		PartyChannel channel = channels.get(party);
		if (channel == null) {
			return;
		}

		Chatter chatter = Herochat.getChatterManager().getChatter(hero.getPlayer());
		channel.removeMember(chatter, false, true);
	}

	public void messageParty(HeroParty party, String message) {
		PartyChannel channel = channels.get(party);
		if (channel == null) {
			return;
		}
		channel.announce(message);
	}

	/**
	 * Detaches only the given member, from the channel and the channel from the member, before
	 * unregistering; any other chatters still in the channel are left as they are.
	 */
	protected void removeChannel(HeroParty party, Hero remainingMember) {
		PartyChannel channel = channels.get(party);
		if (channel == null) {
			return;
		}

		Chatter lastChatter = Herochat.getChatterManager().getChatter(remainingMember.getPlayer());
		channel.removeMember(lastChatter, false, true);

		lastChatter.removeChannel(channel, false, true);

		Herochat.getChannelManager().removeChannel(channel);
		channels.remove(party);
	}

	/**
	 * Unregisters and forgets the channel without detaching any of its members.
	 */
	public void removeChannel(HeroParty party) {
		PartyChannel channel = channels.get(party);
		if (channel == null) {
			return;
		}

		Herochat.getChannelManager().removeChannel(channel);
		channels.remove(party);
	}

	public void setChannel(HeroParty party, PartyChannel channel) {
		// A null old channel makes the swap only register the new channel and fill it with the
		// party's chatters.
		PartyChannel oldChannel = this.channels.get(party);
		swapChannels(party, oldChannel, channel);
	}

	/**
	 * Returns the member check's result only when there is no old channel; otherwise it returns
	 * true whatever that check found.
	 */
	private boolean swapChannels(HeroParty party, PartyChannel oldChannel, PartyChannel newChannel) {

		if (oldChannel == null) {
			// We want to add the new channel no matter what.
			Herochat.getChannelManager().addChannel(newChannel);
			// Just make sure this new channel has all of its party members.
			return checkPartyChannelMembers(party, newChannel);
		}

		// Make map of members with focus on the old channel
		Map<Chatter, Boolean> partyMap = getPartyMemberFocusedPartyChannel(oldChannel);

		// The focus map must be built first, because the old channel is emptied further down and
		// that information would be lost.
		Herochat.getChannelManager().addChannel(newChannel);

		// Add party members to channel.
		checkPartyChannelMembers(party, newChannel);

		// Each old member, in the party or not, joins the new channel, and those whose active
		// channel was the old one get the new one as active.
		for (Chatter chatter : partyMap.keySet()) {
			newChannel.addMember(chatter, false, true);
			if (partyMap.get(chatter)) {
				chatter.setActiveChannel(newChannel, false, true);
			}
		}

		// The old channel is cleared in both directions before it is unregistered, so no chatter
		// keeps a link to it.
		for (Chatter member : oldChannel.getMembers()) {
			member.removeChannel(oldChannel, false, true);

			oldChannel.removeMember(member, false, true);
		}

		Herochat.getChannelManager().removeChannel(oldChannel);
		return true;
	}

	private Map<Chatter, Boolean> getPartyMemberFocusedPartyChannel(PartyChannel partyChannel) {
		Map<Chatter, Boolean> chatterMap = new HashMap<Chatter, Boolean>();
		for (Chatter chatter : partyChannel.getMembers()) {
			// A chatter with no active channel counts as not focused.
			if (chatter.getActiveChannel() != null && chatter.getActiveChannel().equals(partyChannel)) {
				chatterMap.put(chatter, true);
			} else {
				chatterMap.put(chatter, false);
			}
		}
		return chatterMap;
	}

	/**
	 * Example: a party of three whose channel holds two of their chatters gets all three added;
	 * the channel becomes the party's map entry only if the recheck finds every one present,
	 * otherwise false is returned and the map is left unchanged.
	 */
	private boolean checkPartyChannelMembers(HeroParty party, PartyChannel channel) {
		Set<Chatter> channelMembers = channel.getMembers();
		Set<Chatter> partyMembers = new HashSet<Chatter>();
		for (Hero hero : party.getMembers()) {
			partyMembers.add(Herochat.getChatterManager().getChatter(hero.getPlayer()));
		}

		// Add the Chatters to the channel.
		if (!channelMembers.containsAll(partyMembers)) {
			for (Chatter memberChatter : partyMembers) {
				channel.addMember(memberChatter, false, true);
			}

			// One more check
			if (!channelMembers.containsAll(partyMembers)) {
				return false;
			}
		}
		if (!this.channels.containsKey(party) || !this.channels.get(party).equals(channel)) {
			this.channels.put(party, channel);
		}
		return true;
	}
}
