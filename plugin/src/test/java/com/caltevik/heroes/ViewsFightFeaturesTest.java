/*
 * Drives fight features on StandIn servers through console lines and checks the chat and inventory
 * output that results. It covers custom durability picked by matchers, permission exp boosts, and
 * party item rolls with their Need, Greed, Pass and expiry paths. Configs are written through
 * StandIn.withConfig. The roll tests first point ItemRollManager at the current server's character
 * manager.
 */
package com.caltevik.heroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.feature.roll.ItemRollManager;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** The features around fights: custom durability, the exp boost and item rolls. */
class ViewsFightFeaturesTest {

    @Test
    void customDurabilityLoreWearsDownWithHitsUntilTheItemBreaks() throws Exception {
        // The form DurabilityConfig writes itself in, its matcher a plain map.
        String config = "custom-durability:\n  enabled: true\n  match-configs:\n"
                + "  - ==: com.caltevik.heroes.listeners.DurabilityConfig\n    matcher:\n      type-match: SWORD\n    max-durability: 5\n";
        try (StandIn standIn = StandIn.withConfig(config)) {
            String name = standIn.join(StandIn.newName("Du")).getName();
            standIn.run(null, "give " + name + " IRON_SWORD");
            standIn.run(null, "spawn zombie Zed");
            standIn.run(null, "hit " + name + " Zed");
            standIn.run(null, "hit " + name + " Zed");
            // Two hits against a maximum of 5 leave 3. The vanilla damage follows the same share:
            // 2 of 5 points spent is 40%, and 40% of the iron sword's 250 is 100.
            assertEquals(List.of(name + "'s inventory:", "| 0: IRON_SWORD (damage 100/250) [Durability: 3 / 5]"), standIn.run(null, "inventory " + name));
            // Three more hits use up the remaining 3 points, so the sword breaks and the listing
            // holds only its heading.
            for (int hit = 0; hit < 3; hit++) {
                standIn.run(null, "hit " + name + " Zed");
            }
            assertEquals(List.of(name + "'s inventory:"), standIn.run(null, "inventory " + name));
        }
    }

    @Test
    void durabilityMatchesNameAndTypeBeforeTypeAndElseKeepsTheVanillaMaximum() throws Exception {
        // Both entries match SWORD, and only the second also needs the name. The named entry must
        // win even though it comes later.
        String config = "custom-durability:\n  enabled: true\n  match-configs:\n"
                + "  - matcher:\n      type-match: SWORD\n    max-durability: 5\n"
                + "  - matcher:\n      type-match: SWORD\n      name-match: Excalibur\n    max-durability: 1000\n";
        try (StandIn standIn = StandIn.withConfig(config)) {
            String name = standIn.join(StandIn.newName("Dm")).getName();
            standIn.run(null, "spawn zombie Zed");
            standIn.run(null, "give " + name + " IRON_SWORD 1 Excalibur");
            standIn.run(null, "hit " + name + " Zed");
            // The sword named Excalibur takes the name-and-type entry, so one hit leaves 999 of
            // 1000, not 4 of 5.
            assertEquals("| 0: IRON_SWORD (damage 1/250) 'Excalibur' [Durability: 999 / 1000]", standIn.run(null, "inventory " + name).get(1));
            // The held slot now has an axe, which no entry matches, so it keeps the vanilla 250.
            // One hit takes 2 points, leaving 248.
            standIn.run(null, "hold " + name + " IRON_AXE");
            standIn.run(null, "hit " + name + " Zed");
            assertEquals("| 0: IRON_AXE (damage 2/250) [Durability: 248 / 250]", standIn.run(null, "inventory " + name).get(1));
        }
    }

    @Test
    void boostShowsThePermissionExpBoost() throws Exception {
        try (StandIn standIn = new StandIn()) {
            String name = StandIn.newName("Bo");
            // The permission is granted to the name before the player joins, so it is in place
            // when the hero loads.
            standIn.run(null, "perm " + name + " heroes.premium.exp-boost.25");
            CraftPlayer player = standIn.join(name);
            // The boost percentage comes from the permission's last part, 25, and is shown as
            // 25.0%.
            assertEquals(List.of("No boost active! Type /buy to view!", "You also have a passive exp boost of 25.0%"), standIn.as(player, "/boost"));
        }
    }

    @Test
    void theHighestPermittedBoostMultipliesExpGains() throws Exception {
        try (StandIn standIn = new StandIn()) {
            String boosted = StandIn.newName("Bb");
            // Of the two grants, only the highest counts: 100 exp becomes 150, not the 160 that
            // adding 10% and 50% would give.
            standIn.run(null, "perm " + boosted + " heroes.premium.exp-boost.10");
            standIn.run(null, "perm " + boosted + " heroes.premium.exp-boost.50");
            CraftPlayer player = standIn.join(boosted);
            CraftPlayer plain = standIn.join(StandIn.newName("Bn"));
            for (CraftPlayer each : List.of(player, plain)) {
                // Exp is granted directly on each hero with the same amount, so the unboosted
                // player's 100 is the baseline to compare against.
                Heroes.getInstance().getCharacterManager().getHero(each).gainExp(100, HeroClass.ExperienceType.SKILL, each.getLocation());
            }
            assertTrue(player.getReceivedMessages().contains("Adventurer: Gained 150 Exp"), player.getReceivedMessages().toString());
            assertTrue(plain.getReceivedMessages().contains("Adventurer: Gained 100 Exp"), plain.getReceivedMessages().toString());
        }
    }

    @Test
    void aNamedDropIsRolledAndTheMemberWhoChoseNeedWinsIt() throws Exception {
        try (StandIn standIn = new StandIn()) {
            // This runs after the server has started, so Heroes.getInstance() is this server's
            // plugin.
            rollManagerOfThisServer();
            CraftPlayer alice = standIn.join(StandIn.newName("Ra"));
            CraftPlayer bob = standIn.join(StandIn.newName("Rb"));
            standIn.as(alice, "/party invite " + bob.getName());
            standIn.as(bob, "/party accept " + alice.getName());
            // Alice chooses Greed and Bob chooses Need, so Bob must win the roll over her.
            assertEquals(List.of("Your new roll option is Greed"), standIn.as(alice, "/party roll greed"));
            assertEquals(List.of("Your new roll option is Need"), standIn.as(bob, "/party roll need"));
            standIn.run(null, "spawn zombie Zed");
            // The &6 colour code gives the drop a coloured name, which makes it eligible for a
            // roll.
            standIn.run(null, "give Zed GOLDEN_SWORD 1 &6Blade of Zed");
            // Alice kills the mob, but the messages are collected from Bob, the expected winner.
            List<String> bobGot = standIn.run(bob, "kill " + alice.getName() + " Zed");
            assertTrue(bobGot.contains(bob.getName() + " has won [Blade of Zed] in the roll!"), bobGot.toString());
            assertTrue(alice.getReceivedMessages().contains(bob.getName() + " has won [Blade of Zed] in the roll!"));
            // The won item goes straight into Bob's inventory, listed without its colour.
            assertEquals(List.of(bob.getName() + "'s inventory:", "| 0: GOLDEN_SWORD 'Blade of Zed'"), standIn.run(null, "inventory " + bob.getName()));
        }
    }

    @Test
    void rollsPassLosesUnnamedDropsFallAndUnansweredRollsExpire() throws Exception {
        try (StandIn standIn = new StandIn()) {
            rollManagerOfThisServer();
            CraftPlayer alice = standIn.join(StandIn.newName("Rc"));
            CraftPlayer bob = standIn.join(StandIn.newName("Rd"));
            standIn.as(alice, "/party invite " + bob.getName());
            standIn.as(bob, "/party accept " + alice.getName());
            // Alice passes, so Bob wins with Greed without a contest.
            standIn.as(alice, "/party roll pass");
            standIn.as(bob, "/party roll greed");
            standIn.run(null, "spawn zombie Zed");
            standIn.run(null, "give Zed GOLDEN_SWORD 1 &6Blade");
            assertTrue(standIn.run(bob, "kill " + alice.getName() + " Zed").contains(bob.getName() + " has won [Blade] in the roll!"));

            // A drop without a coloured name is not rolled.
            standIn.run(null, "spawn zombie Zod");
            standIn.run(null, "give Zod IRON_SWORD 1 Plain");
            assertTrue(standIn.run(alice, "kill " + alice.getName() + " Zod").stream().noneMatch(line -> line.contains("roll")));
            // The plain-named sword is not rolled, so it lies on the ground under its name.
            assertEquals(List.of("Plain"), droppedNames(standIn));

            // Nobody answers: the roll expires after 30 seconds and the item drops where the mob died.
            CraftPlayer solo = standIn.join(StandIn.newName("Re"));
            // A player without a party who turns rolls off is asked instead, with Take and Discard
            // buttons.
            assertEquals(List.of("Your new roll option is Ask"), standIn.as(solo, "/hero roll off"));
            standIn.run(null, "spawn zombie Zud");
            standIn.run(null, "give Zud GOLDEN_SWORD 1 &6Relic");
            List<String> asked = standIn.run(solo, "kill " + solo.getName() + " Zud");
            assertTrue(asked.contains("[Relic] has dropped from [Zud]! [Take] [Discard]"), asked.toString());
            // Thirty seconds at 20 ticks a second is 600 ticks. At 599 the item has not dropped
            // yet, and the next tick drops it.
            standIn.run(null, "tick 599");
            assertFalse(droppedNames(standIn).contains("Relic"));
            standIn.run(null, "tick 1");
            assertTrue(droppedNames(standIn).contains("Relic"));
        }
    }

    /**
     * The roll manager is made once, when its class loads, with the character manager of the plugin
     * enabled then: on a server, each enable loads the plugin's classes anew, but the servers of one
     * test run share them, so it is pointed at this server's.
     */
    private static void rollManagerOfThisServer() throws ReflectiveOperationException {
        // The private field of the shared instance is set through reflection, so later rolls look
        // heroes up on this server.
        Field characterManager = ItemRollManager.class.getDeclaredField("characterManager");
        characterManager.setAccessible(true);
        characterManager.set(ItemRollManager.get(), Heroes.getInstance().getCharacterManager());
    }

    private static List<String> droppedNames(StandIn standIn) {
        // Lists the display names of item entities lying in the world, stripped of colour, so
        // "&6Relic" compares as "Relic".
        return standIn.server.getWorld().getEntities().stream().filter(entity -> entity instanceof CraftItem)
                .map(entity -> ChatColor.stripColor(((CraftItem) entity).getItemStack().getItemMeta().getDisplayName())).toList();
    }
}
