/*
 * Tests party commands and events on a StandIn server: invitations, accepting by command or by a
 * one-shot callback click, leadership, kicks, combat locks, party PvP, the Herochat channel of a
 * party, and members quitting. Two helpers are shared. sidebarParty reduces a player's sidebar to
 * the party title and member names, and party has the first player invite the second and asserts
 * the accept reply. Each test joins fresh players, issues commands as them and compares the
 * replies each command returns, so the exact wording and order of messages is part of what is
 * checked.
 */
package com.caltevik.heroes.characters.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.StandIn;
import com.dthielke.herochat.Channel;
import com.dthielke.herochat.Herochat;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class PartyTest {

    /** The party rows of the player's sidebar: its title and the members' names. */
    private static List<String> sidebarParty(StandIn standIn, CraftPlayer player) {
        // The filter keeps lines that mention Party and member rows of the form "|  name: n / m",
        // and the map strips the health, so "|  Ali: 22 / 22" becomes "|  Ali"; a name with a
        // non-word character would not match and would be dropped.
        return standIn.run(null, "sidebar " + player.getName()).stream()
                .filter(line -> line.contains("Party") || line.matches("\\|  \\w+: \\d+ / \\d+"))
                .map(line -> line.replaceAll(": \\d+ / \\d+", ""))
                .collect(Collectors.toList());
    }

    /** Alice invites Bob and Bob accepts by the command. */
    private static void party(StandIn standIn, CraftPlayer alice, CraftPlayer bob) {
        standIn.as(alice, "/party invite " + bob.getName());
        // Asserting the accept here makes any test using the helper fail at the join instead of at
        // a later, less clear check.
        assertEquals(List.of("[Party] You're now in " + alice.getName() + "'s party."), standIn.as(bob, "/party accept " + alice.getName()));
    }

    @Test
    void inviteAcceptByCommandOrClickLeadAndKick() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            String a = alice.getName();
            String b = bob.getName();

            // Keeps only the "/party " lines of the help and takes the word after "/party", so the
            // list checks the subcommand names and their order, not their descriptions.
            List<String> help = standIn.as(alice, "/party help").stream()
                    .filter(line -> line.startsWith("/party ")).map(line -> line.split(" ")[1]).collect(Collectors.toList());
            assertEquals(List.of("help", "invite", "accept", "chat", "kick", "lead", "leave", "mode", "who"), help);
            // The first invite from a player with no party also creates the party, hence two
            // replies.
            assertEquals(List.of("[Party] Your party has been created!", "[Party] " + b + " has been invited to your party."),
                    standIn.as(alice, "/party invite " + b));
            assertEquals(List.of("[Party] You're now in " + a + "'s party."), standIn.as(bob, "/party accept " + a));
            assertEquals(List.of("[Party] " + a + ", " + b), standIn.as(bob, "/party who"));
            assertEquals(List.of("| ✰  Party  ✰", "|  " + a, "|  " + b), sidebarParty(standIn, alice));
            // Every member sees the same party rows.
            assertEquals(sidebarParty(standIn, alice), sidebarParty(standIn, bob));

            assertEquals(List.of("[Party] " + b + " is now the party leader!"), standIn.as(alice, "/party lead " + b));
            // Bob, now the leader, kicks Alice; a party left with one member is disbanded in the
            // same command.
            assertEquals(List.of("[Party] " + a + " has been kicked from the party.", "[Party] The party has been disbanded."),
                    standIn.as(bob, "/party kick " + a));
            assertEquals(List.of("[Party] You are not in a party."), standIn.as(alice, "/party who"));

            // The clickable accept in the invitation runs /party accept through its callback, once.
            standIn.as(alice, "/party invite " + b);
            // The last click command Bob received belongs to the newest invitation.
            String click = bob.getClickCommands().get(bob.getClickCommands().size() - 1);
            assertTrue(click.startsWith("/callback "), click);
            assertEquals(List.of("[Party] You're now in " + a + "'s party."), standIn.as(bob, click));
            assertEquals(List.of("[Party] " + a + ", " + b), standIn.as(alice, "/party who"));
            // The second run of the same callback gets the invalid-callback reply.
            assertTrue(standIn.as(bob, click).get(0).startsWith("The callback you provided was not valid."));
        }
    }

    @Test
    void onlyTheLeaderRulesOnlyTheInvitedJoinAndCombatHoldsTheParty() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            CraftPlayer carol = standIn.join(StandIn.newName("Car"));
            String a = alice.getName();
            String b = bob.getName();

            // Before any invitation exists, Carol's accept is refused.
            assertEquals(List.of("[Party] Sorry, " + a + " has not invited you to their party."), standIn.as(carol, "/party accept " + a));
            party(standIn, alice, bob);
            // A party member who never invited Carol cannot be accepted either.
            assertEquals(List.of("[Party] Sorry, " + b + " has not invited you to their party."), standIn.as(carol, "/party accept " + b));
            // A name that matches no player in the game gets a reply of its own.
            assertEquals(List.of("[Party] Sorry, Nobody does not match anyone in-game."), standIn.as(carol, "/party accept Nobody"));

            // Every leader-only subcommand gives a member the same refusal, while /party lead with
            // no name only reports who leads.
            List<String> notLeader = List.of("[Party] You are not the leader of this party!");
            assertEquals(notLeader, standIn.as(bob, "/party invite " + carol.getName()));
            assertEquals(notLeader, standIn.as(bob, "/party kick " + a));
            assertEquals(notLeader, standIn.as(bob, "/party lead " + b));
            assertEquals(notLeader, standIn.as(bob, "/party mode on"));
            assertEquals(List.of("[Party] The current party leader is " + a + "."), standIn.as(bob, "/party lead"));

            standIn.run(null, "spawn zombie Zed");
            // The zombie's hit on Bob puts the party in combat; from then on the leader's kick and
            // mode are refused, Bob may not leave, and the membership stays the same.
            standIn.run(null, "hit Zed " + b);
            List<String> combat = List.of("[Party] You cannot use that command whilst your party is in combat!");
            assertEquals(combat, standIn.as(alice, "/party kick " + b));
            assertEquals(combat, standIn.as(alice, "/party mode"));
            assertEquals(List.of("[Party] You cannot leave the party at this time!"), standIn.as(bob, "/party leave"));
            assertEquals(List.of("[Party] " + a + ", " + b), standIn.as(bob, "/party who"));
        }
    }

    /** With PvP off, the default, a member's hit on a member is cancelled; after /party mode it lands. */
    @Test
    void membersHurtEachOtherOnlyWithPartyPvpOn() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            CraftPlayer carol = standIn.join(StandIn.newName("Car"));
            CraftPlayer dave = standIn.join(StandIn.newName("Dav"));
            party(standIn, alice, bob);
            // A member hitting a member with PvP off reports the hit as cancelled.
            assertEquals(List.of(alice.getName() + " hit " + bob.getName() + ": cancelled"),
                    standIn.run(null, "hit " + alice.getName() + " " + bob.getName() + " 5"));
            // A hit starts combat, which holds the mode, so another party turns PvP on.
            party(standIn, carol, dave);
            standIn.as(carol, "/party mode");
            // The hit given as 5 shows 0.5 damage, so Dave drops from 22.0 to 21.5.
            assertEquals(List.of(carol.getName() + " hit " + dave.getName() + " (0.5 damage): health 21.5/22.0"),
                    standIn.run(null, "hit " + carol.getName() + " " + dave.getName() + " 5"));
        }
    }

    @Test
    void herochatChannelHoldsTheMembers() throws Exception {
        // Started with Herochat, the party also gets a chat channel named "Party-" followed by the
        // leader's name.
        try (StandIn standIn = new StandIn("Herochat")) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            party(standIn, alice, bob);

            Channel channel = Herochat.getChannelManager().getChannel("Party-" + alice.getName());
            Set<String> members = channel.getMembers().stream().map(chatter -> chatter.getPlayer().getName()).collect(Collectors.toSet());
            assertEquals(Set.of(alice.getName(), bob.getName()), members);

            standIn.as(bob, "/party leave");
            // Bob leaving ends the two-member party, and its channel goes with it, so getChannel
            // returns null.
            assertNull(Herochat.getChannelManager().getChannel("Party-" + alice.getName()));
        }
    }

    @Test
    void aQuittingMemberLeavesAndAQuittingLeaderHandsOnTheLead() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            CraftPlayer carol = standIn.join(StandIn.newName("Car"));
            String a = alice.getName();
            String b = bob.getName();
            String c = carol.getName();
            party(standIn, alice, bob);
            // Alice invites Carol into the party she already leads, so the party has three
            // members.
            party(standIn, alice, carol);

            // The messages returned by this quit hold the notice that Bob left, and the party
            // keeps the other two.
            assertEquals(List.of("[Party] " + b + " has left the party."), standIn.run(alice, "quit " + b));
            assertEquals(List.of("[Party] " + a + ", " + c), standIn.as(alice, "/party who"));
            // Bob rejoins under the same name but must be invited again, and is then listed last.
            bob = standIn.join(b);
            party(standIn, alice, bob);
            assertEquals(List.of("[Party] " + a + ", " + c + ", " + b), standIn.as(bob, "/party who"));

            // The leader quitting hands the lead to Carol, who comes right after Alice in the
            // /party who order, not to Bob.
            assertEquals(List.of("[Party] " + a + " has left the party.", "[Party] " + c + " is now the party leader!"),
                    standIn.run(bob, "quit " + a));
            // The sidebar is read after twenty ticks, as in the other sidebar checks.
            standIn.server.tick(20);
            assertEquals(List.of("| ✰  Party  ✰", "|  " + c, "|  " + b), sidebarParty(standIn, bob));
            // With Bob the only other member, Carol quitting disbands the party.
            assertEquals(List.of("[Party] " + c + " has left the party.", "[Party] The party has been disbanded."), standIn.run(bob, "quit " + c));
            assertEquals(List.of("[Party] You are not in a party."), standIn.as(bob, "/party who"));
        }
    }
}
