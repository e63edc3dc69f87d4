/*
 * Drives a StandIn server with player commands and console queries, then checks the text each view
 * renders: the sidebar rows, the action bar, a mob's nameplate and the slots of the attribute
 * menu. Each test opens its own StandIn in try-with-resources, so it is always closed, and joins
 * players under fresh names from newName. Time is advanced with the "tick" command between a
 * change and the read of its view. The slot helper at the end turns the console's "inventory"
 * listing into one slot line, and the menu test relies on it for each of its checks.
 */
package com.caltevik.heroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** What players see: the sidebar, the action bar, mob nameplates and the attribute menu. */
class ViewsTest {

    @Test
    void sidebarShowsHeroInfoAndThePartyAsHeroSidebarChooses() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer alice = standIn.join(StandIn.newName("Sa"));
            CraftPlayer bob = standIn.join(StandIn.newName("Sb"));
            standIn.as(alice, "/party invite " + bob.getName());
            standIn.as(bob, "/party accept " + alice.getName());
            // The sidebar is read only after twenty ticks; every later /hero sidebar change is
            // followed by the same wait before its read.
            standIn.run(null, "tick 20");
            // Both players start at level 1 with 22 of 22 health, so each party row reads 22 / 22
            // and both level rows read 0.00%.
            List<String> rows = List.of("| ✰  Party  ✰", "|  " + alice.getName() + ": 22 / 22", "|  " + bob.getName() + ": 22 / 22",
                    "| ✪  Hero Info  ✪", "|  Adventurer Lvl: 1 - 0.00%", "|  Crafter Lvl: 1 - 0.00%");
            List<String> both = standIn.run(null, "sidebar " + alice.getName());
            // containsAll checks only that the rows are present; their order is checked only at
            // the end of the test.
            assertTrue(both.containsAll(rows), both.toString());

            // With both components on, "info" answers that only Party is active, and the next read
            // must show the Party title without the Hero Info title.
            assertEquals(List.of("Changes applied! Active components: Party"), standIn.as(alice, "/hero sidebar info"));
            standIn.run(null, "tick 20");
            List<String> party = standIn.run(null, "sidebar " + alice.getName());
            assertTrue(party.contains("| ✰  Party  ✰") && !party.contains("| ✪  Hero Info  ✪"), party.toString());

            assertEquals(List.of("Sidebar disabled."), standIn.as(alice, "/hero sidebar none"));
            standIn.run(null, "tick 20");
            // With no component, the sidebar holds only the header line and a "| commons" row.
            assertEquals(List.of(alice.getName() + "'s sidebar:", "| commons"), standIn.run(null, "sidebar " + alice.getName()));

            // The lines move to other rows: every one of them must stay on the sidebar.
            assertEquals(List.of("Changes applied! Active components: Hero Info, Party"), standIn.as(alice, "/hero sidebar all"));
            standIn.run(null, "tick 20");
            List<String> all = standIn.run(null, "sidebar " + alice.getName());
            assertTrue(all.containsAll(rows), all.toString());
            // After "all", the Hero Info title must sit above the Party title, while the first
            // read required only that both were present.
            assertTrue(all.indexOf("| ✪  Hero Info  ✪") < all.indexOf("| ✰  Party  ✰"), all.toString());
        }
    }

    @Test
    void sidebarTakesTheHeroInfoAndPartySectionsOfTheConfig() throws Exception {
        // The YAML renames the hero-info title, sets merge-mana to false under health and disables
        // the party section, so the reply names Hero Info as the only active component.
        String config = "scoreboard:\n  hero-info:\n    title: My Hero\n    health:\n      merge-mana: false\n  party:\n    enabled: false\n";
        try (StandIn standIn = StandIn.withConfig(config)) {
            CraftPlayer player = standIn.join(StandIn.newName("Sc"));
            assertEquals(List.of("Changes applied! Active components: Hero Info"), standIn.as(player, "/hero sidebar all"));
            standIn.run(null, "tick 20");
            List<String> lines = standIn.run(null, "sidebar " + player.getName());
            // subList(2, 6) skips the two header rows and takes four: the custom title, the two
            // level rows and the health row.
            assertEquals(List.of("| My Hero", "|  Adventurer Lvl: 1 - 0.00%", "|  Crafter Lvl: 1 - 0.00%", "|  ❤  22 / 22"), lines.subList(2, 6));
            // Only the prefix of the row after health is checked, because its value is not fixed
            // by the test.
            assertTrue(lines.get(6).startsWith("|  ⦿  "), lines.toString());
        }
    }

    @Test
    void actionBarShowsCooldownsWhileInfobarIsOn() throws Exception {
        try (StandIn standIn = StandIn.withConfig("classes:\n  race-change-cooldown: 3600000\n")) {
            String name = StandIn.newName("Ab");
            // The permission is granted before the player joins, so the Elf race can be chosen as
            // soon as the player is on.
            standIn.run(null, "perm " + name + " heroes.races.elf");
            CraftPlayer player = standIn.join(name);
            standIn.run(null, "tick 30");
            // The cooldowns are the bar's only component: with none running it shows nothing.
            assertEquals(List.of(name + "'s action bar: (none)"), standIn.run(null, "actionbar " + name));

            standIn.as(player, "/hero race Elf");
            // The race change needs /hero confirm, and the Race Change cooldown read twenty ticks
            // later comes from it.
            standIn.as(player, "/hero confirm");
            standIn.run(null, "tick 20");
            assertEquals(List.of(name + "'s action bar: Race Change: 59m"), standIn.run(null, "actionbar " + name));

            assertEquals(List.of("Action bar disabled!"), standIn.as(player, "/hero infobar off"));
            // Sixty ticks with the bar off still show (none), although the cooldown is running, as
            // the check after it is turned back on proves.
            standIn.run(null, "tick 60");
            assertEquals(List.of(name + "'s action bar: (none)"), standIn.run(null, "actionbar " + name));
            assertEquals(List.of("Action bar enabled!"), standIn.as(player, "/hero infobar"));
            standIn.run(null, "tick 20");
            assertEquals(List.of(name + "'s action bar: Race Change: 59m"), standIn.run(null, "actionbar " + name));
        }
    }

    @Test
    void aHitMobShowsItsHealthOnItsNameplateForTenSeconds() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(StandIn.newName("Np"));
            standIn.run(null, "spawn zombie Zed");
            standIn.run(null, "tick 20");
            // The player hits Zed with 4; the test pins no exact health, only that it falls below
            // 20.
            standIn.run(null, "hit " + player.getName() + " Zed 4");
            standIn.run(null, "tick 1");
            String shown = standIn.run(null, "mob Zed").get(0);
            // Group 1 captures the whole number on the plate and group 2 the real health.
            Matcher matcher = Pattern.compile("nameplate 'Zed ❤ (\\d+)/20' shown, health ([0-9.]+)/20.0").matcher(shown);
            assertTrue(matcher.find(), shown);
            // The plate rounds up: a health of 16.5 must show 17.
            assertEquals((int) Math.ceil(Double.parseDouble(matcher.group(2))), Integer.parseInt(matcher.group(1)));
            assertTrue(Double.parseDouble(matcher.group(2)) < 20);

            // 200 ticks is ten seconds at twenty ticks a second, after which the nameplate must be
            // hidden.
            standIn.run(null, "tick 200");
            assertTrue(standIn.run(null, "mob Zed").get(0).contains("nameplate 'Zed' hidden"));
        }
    }

    @Test
    void attributeMenuClicksAddRemoveConfirmCancelAndReset() throws Exception {
        // With three points per level, the level-1 player has 3 points to spend.
        try (StandIn standIn = StandIn.withConfig("attributes:\n  allocation-points-per-level: 3\n")) {
            CraftPlayer player = standIn.join(StandIn.newName("Am"));
            String name = player.getName();
            standIn.as(player, "/attributes");
            assertTrue(slot(standIn, name, 4).endsWith("Total Available | 3, Left to Spend | 3]"));
            // Two strength, one constitution, one strength back.
            for (int slot : new int[] {10, 10, 11, 28}) {
                // Slots 10 and 11 add to the attributes shown at 19 and 20, and 28 takes one back
                // from 19; that leaves 2 pending, so 3 - 2 = 1 is left to spend.
                standIn.run(null, "click " + name + " " + slot);
            }
            assertTrue(slot(standIn, name, 4).endsWith("Total Available | 3, Left to Spend | 1]"));
            assertTrue(slot(standIn, name, 19).endsWith("Current Points | 0, Pending | 1]"));
            assertTrue(slot(standIn, name, 20).endsWith("Current Points | 0, Pending | 1]"));
            assertTrue(slot(standIn, name, 40).endsWith("Spent so far | 2]"));

            // Slot 4 confirms: the pending points become current, and an inventory listing with
            // only its header shows the menu was closed.
            assertEquals(List.of("You have successfully allocated your attribute allocation points!"), standIn.run(player, "click " + name + " 4"));
            standIn.run(null, "tick 3");
            assertEquals(List.of(name + "'s inventory:"), standIn.run(null, "inventory " + name));
            standIn.as(player, "/attributes");
            assertTrue(slot(standIn, name, 19).endsWith("Current Points | 1, Pending | 0]"));
            assertTrue(slot(standIn, name, 20).endsWith("Current Points | 1, Pending | 0]"));
            // Total Available falls from 3 to 1 once 2 are allocated, so it counts only points not
            // yet allocated.
            assertTrue(slot(standIn, name, 4).endsWith("Total Available | 1, Left to Spend | 1]"));

            // Cancel drops what is pending.
            standIn.run(null, "click " + name + " 12");
            // Slot 12 adds a pending point to the attribute shown at 21, slot 40 cancels and
            // closes the menu, and on reopening slot 21 shows nothing pending.
            standIn.run(null, "click " + name + " 40");
            standIn.run(null, "tick 1");
            assertEquals(List.of(name + "'s inventory:"), standIn.run(null, "inventory " + name));
            standIn.as(player, "/attributes");
            assertTrue(slot(standIn, name, 21).endsWith("Current Points | 0, Pending | 0]"));

            // Slot 26 does not reset at once; it asks in chat for Confirm or Cancel and closes the
            // menu.
            assertEquals(List.of("You are about to reset ALL of your allocated attributes!", "Please [Confirm] or [Cancel] your action."),
                    standIn.run(player, "click " + name + " 26"));
            standIn.run(null, "tick 1");
            assertEquals(List.of(name + "'s inventory:"), standIn.run(null, "inventory " + name));
        }
    }

    /** The line the console's "inventory" shows for the slot of what the player has open. */
    static String slot(StandIn standIn, String player, int slot) {
        // The colon in the prefix keeps slot 4 from matching "| 40: "; when no line matches, the
        // empty string fails the caller's endsWith check instead of throwing.
        return standIn.run(null, "inventory " + player).stream().filter(line -> line.startsWith("| " + slot + ": ")).findFirst().orElse("");
    }
}
