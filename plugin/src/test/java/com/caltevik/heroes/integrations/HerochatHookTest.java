/*
 * Follows the Herochat channel named Party- plus the leader's name. The invite alone creates it
 * with only the leader. Accepting adds the member, and when the member leaves, the channel is
 * removed and its member set emptied. Members are mapped to their players and compared as sets, so
 * order does not matter.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import com.caltevik.heroes.StandIn;

import com.dthielke.herochat.Channel;
import com.dthielke.herochat.Herochat;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** Herochat: a party has a chat channel with its members, gone when the party is. */
class HerochatHookTest {

    @Test
    void partyChannelFollowsThePartyMembers() throws Exception {
        try (StandIn standIn = new StandIn("Herochat")) {
            CraftPlayer leader = standIn.join(StandIn.newName("Lea"));
            CraftPlayer member = standIn.join(StandIn.newName("Mem"));
            standIn.as(leader, "/party invite " + member.getName());
            Channel channel = Herochat.getChannelManager().getChannel("Party-" + leader.getName());
            assertEquals(Set.of(leader), Set.of(channel.getMembers().stream().map(chatter -> chatter.getPlayer()).toArray()));
            standIn.as(member, "/party accept " + leader.getName());
            assertEquals(Set.of(leader, member), Set.of(channel.getMembers().stream().map(chatter -> chatter.getPlayer()).toArray()));

            standIn.as(member, "/party leave");
            // The member leaving ends the two-player party, and the channel goes with it.
            assertNull(Herochat.getChannelManager().getChannel("Party-" + leader.getName()));
            assertEquals(Set.of(), channel.getMembers());
        }
    }
}
