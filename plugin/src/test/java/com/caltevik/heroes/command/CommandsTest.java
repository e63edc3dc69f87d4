/*
 * Runs the plugin's commands end to end on a StandIn server and asserts the exact lines sent back.
 * Each test opens its own StandIn in try-with-resources and joins players under unique names from
 * StandIn.newName. It types commands as a player with as, or as the console with run(null,
 * "console ..."). run(null, ...) also issues op, perm and money to grant permissions and balances
 * between steps. Tests that need an economy pass "Vault" to the StandIn constructor, and several
 * switch features on by changing fields of the static Heroes.properties directly.
 */
package com.caltevik.heroes.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.scaling.LevelScaling;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * The commands of command/commands and feature/roll as players and the console type them on the
 * stand-in server.
 */
class CommandsTest {

    /**
     * Reads hero state through the running plugin's CharacterManager, the same one the commands
     * use.
     */
    private static Hero hero(CraftPlayer player) {
        return Heroes.getInstance().getCharacterManager().getHero(player);
    }

    /**
     * True when any line begins with start. It is used where only the start of a line is fixed: a
     * list holding a line that begins "XP in Adventurer" matches the start "XP in".
     */
    private static boolean has(List<String> said, String start) {
        return said.stream().anyMatch(line -> line.startsWith(start));
    }

    /**
     * A player's own info shows class experience. Viewing another player needs heroes.info.other
     * and leaves out the experience lines, and a hidden player counts as offline.
     */
    @Test
    void infoShowsExperienceOnlyToSelfOrOperatorsAndNeedsAPermissionForOthers() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Inf"));
            CraftPlayer ben = standIn.join(StandIn.newName("Inf"));

            List<String> self = standIn.as(ann, "/hero info");
            assertEquals("--------[ Your Stats ]--------", self.get(0));
            assertEquals("Lv. 1 Adventurer, Lv. 1 Crafter, Human", self.get(1));
            assertTrue(has(self, "XP in Adventurer"));
            assertTrue(has(self, "Allowed Weapons: "));

            // Without heroes.info.other the request is refused before the name is looked up.
            assertEquals(List.of("Insufficient permission."), standIn.as(ben, "/hero info " + ann.getName()));
            standIn.run(null, "perm " + ben.getName() + " heroes.info.other");
            List<String> other = standIn.as(ben, "/hero info " + ann.getName());
            assertEquals("--------[ " + ann.getName() + "'s Stats ]--------", other.get(0));
            assertFalse(has(other, "XP in"));
            assertEquals(List.of("That player is not online!"), standIn.as(ben, "/hero info Nobody"));
            // Once the first player is hidden from the second, the lookup answers as if that
            // player were offline, so info respects visibility.
            ben.hidePlayer(null, ann);
            assertEquals(List.of("That player is not online!"), standIn.as(ben, "/hero info " + ann.getName()));

            // The console does see the experience lines of another player, unlike the permitted
            // player above.
            assertTrue(has(standIn.run(null, "console hero info " + ben.getName()), "XP in Adventurer"));
            // A bare info from the console has no player to describe, so it asks for a username.
            assertEquals(List.of("/hero info requires a username from the console"), standIn.run(null, "console hero info"));
            assertEquals(List.of("That player is not online!"), standIn.run(null, "console hero whois Nobody"));
            // Two names are too many and print the usage line.
            assertEquals(List.of("Usage: /hero info <player>"), standIn.as(ann, "/hero info a b"));
        }
    }

    /**
     * /stats answers the sender, and admin stats shows the same lines for a named online player,
     * but only with the admin permission.
     */
    @Test
    void statsGoToWhoAsksAndAdminStatsNeedsItsPermission() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Sta"));
            CraftPlayer ben = standIn.join(StandIn.newName("Sta"));

            List<String> stats = standIn.as(ann, "/stats");
            // /stats and /hero stats give identical output.
            assertEquals(stats, standIn.as(ann, "/hero stats"));
            assertTrue(stats.contains("Magic Resists: 0%"));
            assertTrue(stats.contains("Movement Speed: 100%"));
            // A new hero starts with one allocation point, which the attribute tests below spend.
            assertTrue(stats.contains("Attribute Allocation Points: 1"));
            assertEquals(List.of("Usage: /stats"), standIn.as(ann, "/stats now"));

            // Counting the second player's messages before and after shows that the admin output
            // goes to the console only and reaches no other player.
            int benBefore = ben.getReceivedMessages().size();
            assertEquals(stats, standIn.run(null, "console hero admin stats " + ann.getName()));
            assertEquals(benBefore, ben.getReceivedMessages().size());
            assertEquals(List.of("Failed to find a matching player for 'Nobody'. Offline players are not supported!"),
                    standIn.run(null, "console hero admin stats Nobody"));
            assertEquals(List.of("Usage: /hero admin stats <player>"), standIn.run(null, "console hero admin stats"));
            assertEquals(List.of("Insufficient permission."), standIn.as(ben, "/hero admin stats " + ann.getName()));
            // Making the player an operator grants the admin permission, and the output then
            // matches the player's own /stats.
            standIn.run(null, "op " + ben.getName());
            assertEquals(stats, standIn.as(ben, "/hero admin stats " + ann.getName()));
        }
    }

    /**
     * Progress lists only classes above level 1, and armor prints the configured equipment weights
     * per material.
     */
    @Test
    void progressListsLeveledClassesAndArmorListsTheConfiguredWeights() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Pro"));
            assertEquals(List.of("No leveled class progress to display!"), standIn.as(ann, "/hero progress"));
            // Setting 150 experience on the primary class brings it to level 2, so it now appears;
            // the level-1 crafter class is still left out.
            hero(ann).setExperience(hero(ann).getHeroClass(), 150);
            assertEquals(List.of("--------[ Level Information ]--------", "Level 2 Adventurer"), standIn.as(ann, "/hero progress"));
            assertEquals(List.of("Usage: /hero progress"), standIn.as(ann, "/hero progress all"));

            assertEquals(List.of("Armour does not have any equipment weight values set!"), standIn.as(ann, "/hero armor"));
            // Weights go straight into the static map. Materials without an entry print as null,
            // and whole numbers lose their decimal: 8.0 prints as 8 while 4.5 stays 4.5.
            Heroes.properties.equipmentWeightMap.put(Material.IRON_CHESTPLATE, 8.0);
            Heroes.properties.equipmentWeightMap.put(Material.DIAMOND_BOOTS, 4.5);
            List<String> armor = standIn.as(ann, "/hero armor");
            assertEquals("--------[ Armor Equipment Weight Information ]--------", armor.get(0));
            assertEquals("  Chestplate: Leather: null, Gold: null, Chainmail: null, Iron: 8, Diamond: null, Netherite: null", armor.get(3));
            assertEquals("  Boots: Leather: null, Gold: null, Chainmail: null, Iron: null, Diamond: 4.5, Netherite: null", armor.get(5));
            assertEquals(List.of("Usage: /hero armor"), standIn.as(ann, "/hero armor x"));
            // From the console /hero armor sends back no lines at all.
            assertEquals(List.of(), standIn.run(null, "console hero armor"));
        }
    }

    /**
     * The race list shows only races the player may pick, each with a clickable [Select] that runs
     * /hero race.
     */
    @Test
    void racesListsTheRacesAPlayerMayPickWithAClickToChoose() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Rcs"));
            CraftPlayer ben = standIn.join(StandIn.newName("Rcs"));
            standIn.run(null, "op " + ann.getName());

            List<String> races = standIn.as(ann, "/hero races");
            assertEquals(List.of("------------------ Hero Races (1/1) ------------------",
                    "  [Select]   Elf - Long-lived and quick.",
                    "  [Select]   Human - The common folk.",
                    "---------------------------------------------------",
                    "To choose a race, click on the [Select]  button."), races);
            // Human is the hero's race: no click for it.
            assertEquals(List.of("/hero race Elf"), ann.getClickCommands());
            // Page numbers beyond the total and non-numbers get different errors, and a second
            // argument prints usage.
            assertEquals(List.of("Unknown page selected. 1 total pages."), standIn.as(ann, "/hero races 2"));
            assertEquals(List.of("Unknown page number selected."), standIn.as(ann, "/hero races x"));
            assertEquals(List.of("Usage: /hero races [page#]"), standIn.as(ann, "/hero races 1 2"));

            // Without op or a race permission, not even the player's current Human race is listed.
            assertEquals(List.of("No results match."), standIn.as(ben, "/hero races"));
            // Granting heroes.races.elf alone makes Elf appear as the first entry after the
            // header.
            standIn.run(null, "perm " + ben.getName() + " heroes.races.elf");
            assertEquals("  [Select]   Elf - Long-lived and quick.", standIn.as(ben, "/hero races").get(1));
            // The list needs a player, so the console is refused.
            assertEquals(List.of("Only players may use this command."), standIn.run(null, "console hero races"));
        }
    }

    /**
     * Choosing a race leaves it pending until /hero confirm. With economy on, the fee is checked
     * both at request time and again at confirm.
     */
    @Test
    void raceIsConfirmedOrCancelledAndItsFeeIsTakenFromTheBalance() throws Exception {
        try (StandIn standIn = new StandIn("Vault")) {
            CraftPlayer ann = standIn.join(StandIn.newName("Rac"));
            standIn.run(null, "op " + ann.getName());

            // The first switch is free.
            List<String> chosen = standIn.as(ann, "/hero race Elf");
            assertTrue(chosen.contains("»  Elf: long-lived and quick."));
            assertFalse(has(chosen, "Fee"));
            assertEquals(List.of("/hero confirm", "/hero cancel"), ann.getClickCommands());
            // Cancel clears the pending choice, so the following confirm finds nothing and prints
            // usage.
            assertEquals(List.of("Exiting command."), standIn.as(ann, "/hero cancel"));
            assertEquals(List.of("Usage: /hero race <type>"), standIn.as(ann, "/hero confirm"));
            assertEquals("Human", hero(ann).getRaceClass().getName());

            // With economy on and the free first switch off, the 100.00 race fee now applies.
            Heroes.properties.economy = true;
            Heroes.properties.firstSwitchFreeRace = false;
            // With a balance of 0 the request is refused outright and nothing is left pending, so
            // confirm falls back to usage again.
            assertEquals(List.of("It will cost 100.00 to switch races, you only have 0.0"), standIn.as(ann, "/hero race Elf"));
            assertEquals(List.of("Usage: /hero race <type>"), standIn.as(ann, "/hero confirm"));
            // The money command adds to the balance: 0 plus 150 gives 150, enough to request the
            // race.
            standIn.run(null, "console money " + ann.getName() + " 150");
            // The balance is checked again on confirm.
            assertTrue(standIn.as(ann, "/hero race Elf").contains("Fee: 100.00"));
            // Withdrawing 100 after the request leaves 50, which is below the 100.00 fee, so the
            // confirm below must fail.
            Heroes.econ.withdrawPlayer(ann, 100);
            // Turning on mastery reset and giving the race 40 experience lets the test see whether
            // the failed confirm changed anything.
            Heroes.properties.resetMasteryOnClassChange = true;
            hero(ann).setExperience(hero(ann).getRaceClass(), 40);
            assertTrue(standIn.as(ann, "/hero confirm").get(0).startsWith("You're unable to meet the offering of"));
            assertEquals("Human", hero(ann).getRaceClass().getName());
            // The race's experience is wiped only once the fee is paid.
            assertEquals(40, hero(ann).getExperience(hero(ann).getRaceClass()));
            // 50 plus 100 makes 150; after the 100.00 fee, 50 remains, which is the balance
            // asserted below.
            standIn.run(null, "console money " + ann.getName() + " 100");
            assertTrue(standIn.as(ann, "/hero race Elf").contains("Fee: 100.00"));
            // A failed choice keeps the pending one.
            assertEquals(List.of("Class not found."), standIn.as(ann, "/hero race Nope"));
            List<String> confirmed = standIn.as(ann, "/hero confirm");
            assertEquals("The Gods are pleased with your offering of 100.00.", confirmed.get(0));
            assertEquals("You are reborn as a Elf!", confirmed.get(confirmed.size() - 1));
            assertEquals("Elf", hero(ann).getRaceClass().getName());
            assertEquals(50.0, Heroes.econ.getBalance(ann));

            // Choosing the race the hero already has is refused, with no fee and nothing pending.
            assertEquals(List.of("You are already set as this race!"), standIn.as(ann, "/hero race Elf"));
            assertEquals(List.of("Usage: /hero race <type>"), standIn.as(ann, "/hero race"));
            CraftPlayer ben = standIn.join(StandIn.newName("Rac"));
            // A new, non-operator player lacks the permission for Elf.
            assertEquals(List.of("You don't have permission to use Elf."), standIn.as(ben, "/hero race Elf"));
        }
    }

    /**
     * admin race sets another online player's race without a confirm step, and admin resetrace
     * puts it back to Human.
     */
    @Test
    void adminRaceSetsAndResetsTheRaceOfAnOnlinePlayer() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ben = standIn.join(StandIn.newName("Adr"));
            String name = ben.getName();

            assertEquals(List.of("You have successfully changed " + name + "'s HeroClass to Elf."), standIn.run(null, "console hero admin race " + name + " Elf"));
            assertTrue(ben.getReceivedMessages().contains("You have been reborn as a Elf!"));
            assertEquals("Elf", hero(ben).getRaceClass().getName());
            // The lowercase elf still matches the Elf class, so the lookup ignores case.
            assertEquals(List.of(name + " is already a Elf"), standIn.run(null, "console hero admin race " + name + " elf"));
            // Adventurer exists but is not a race, so it gets its own message rather than the
            // not-found one.
            assertEquals(List.of("Adventurer is not a race!"), standIn.run(null, "console hero admin race " + name + " Adventurer"));
            assertEquals(List.of("Failed to find a matching HeroClass for 'Nope'."), standIn.run(null, "console hero admin race " + name + " Nope"));
            assertEquals(List.of("Usage: /hero admin race <player> <race>"), standIn.run(null, "console hero admin race " + name));

            assertEquals(List.of("You have successfully reset " + name + "'s race to Human."), standIn.run(null, "console hero admin resetrace " + name));
            assertEquals("Human", hero(ben).getRaceClass().getName());
            assertEquals(List.of("Failed to find a matching player for 'Nobody'. Offline players are not supported!"), standIn.run(null, "console hero admin resetrace Nobody"));
            assertEquals(List.of("Usage: /hero admin resetrace <player>"), standIn.run(null, "console hero admin resetrace"));
            // A player without the admin permission is refused even when targeting themselves.
            assertEquals(List.of("Insufficient permission."), standIn.as(ben, "/hero admin race " + name + " Elf"));
        }
    }

    /**
     * The number given is a share of the maximum shield; with more numbers, the share is restored
     * over time instead of at once.
     */
    @Test
    void adminShieldRestoresAShareOfTheMaxAtOnceOrOverTime() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Shi"));
            Hero hero = hero(ann);
            // The class's max shield is replaced and resolveMaxShield recomputes the hero's,
            // giving 20, as the full restore at the end confirms.
            hero.getHeroClass().setMaxShield(new LevelScaling(hero.getHeroClass(), 20, 0));
            hero.resolveMaxShield();

            // A share of 0.5 restores 0.5 × 20 = 10.
            assertEquals(List.of("You have restored " + ann.getName() + "'s shield."), standIn.run(null, "console hero admin shield " + ann.getName() + " 0.5"));
            assertEquals(10, (int) hero.getShield());
            // A share of 2 stops at the maximum, so the shield is 20, not 40.
            standIn.run(null, "console hero admin shield " + ann.getName() + " 2");
            assertEquals(20, (int) hero.getShield());
            // A negative share leaves 0, never a negative shield.
            standIn.run(null, "console hero admin shield " + ann.getName() + " -3");
            assertEquals(0, (int) hero.getShield());

            // With two extra numbers the 0.25 share is not applied at once: the shield is still 0
            // right after the command and above 0 after 30 ticks.
            standIn.run(null, "console hero admin shield " + ann.getName() + " 0.25 1000 250");
            assertEquals(0, (int) hero.getShield());
            standIn.server.tick(30);
            assertTrue(hero.getShield() > 0);

            // From the console the player name is required; a player running the command bare with
            // op restores their own shield in full.
            assertEquals(List.of("You must specify a player to restore shield to."), standIn.run(null, "console hero admin shield"));
            assertEquals(List.of("No player named Nobody was found!"), standIn.run(null, "console hero admin shield Nobody"));
            assertEquals(List.of("Insufficient permission."), standIn.as(ann, "/hero admin shield"));
            standIn.run(null, "op " + ann.getName());
            assertEquals(List.of("Your shield has been fully restored!"), standIn.as(ann, "/hero admin shield"));
            assertEquals(20, (int) hero.getShield());
        }
    }

    /**
     * /boost reports the global experience bonus and its remaining time, and needs heroes.boost,
     * which a plain player has by default.
     */
    @Test
    void boostTellsTheGlobalBoostAndItsTimeLeft() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Boo"));
            assertEquals(List.of("No boost active! Type /buy to view!"), standIn.as(ann, "/boost"));
            // A multiplier of 1.5 is shown as a 50% boost, since (1.5 − 1) × 100 = 50.
            Heroes.properties.expBonus = 1.5;
            // The expiry is set one hour and 30 seconds ahead; only the leading 1 is checked, so
            // the test passes even if some time elapses before the command runs.
            Heroes.properties.expiration = System.currentTimeMillis() + 3_600_000L + 30_000L;
            List<String> boost = standIn.run(null, "console boost");
            assertEquals(1, boost.size());
            assertTrue(boost.get(0).startsWith("The 50% boost expires in 1"), boost.get(0));
            assertEquals(List.of("Usage: /boost"), standIn.as(ann, "/boost now"));
            // Setting heroes.boost to false takes away a permission the player had without any
            // grant, as the first /boost showed.
            standIn.run(null, "perm " + ann.getName() + " heroes.boost false");
            assertEquals(List.of("Insufficient permission."), standIn.as(ann, "/boost"));
        }
    }

    /**
     * Attribute points are spent only on confirm; cancel, or a confirm with nothing pending,
     * changes nothing.
     */
    @Test
    void attributeAddSpendsPointsOnlyOnConfirmAndInfoDescribesThem() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Att"));
            Hero hero = hero(ann);

            // Without points the refusal is still followed by the cost: raising Strength by 2
            // costs 2 points here, one point per level.
            assertEquals(List.of("You don't have any allocation points!", "It would cost 2 of your allocation points to increase your Strength attribute by 2."),
                    standIn.as(ann, "/attribute add strength 2"));
            assertEquals(List.of("You must choose a number greater than 0!"), standIn.as(ann, "/attribute add strength 0"));
            assertEquals(List.of("Invalid attribute allocation value!"), standIn.as(ann, "/attribute add strength x"));
            assertEquals(List.of("That attribute does not exist!"), standIn.as(ann, "/attribute add luck"));
            assertEquals(List.of("Usage: /attribute add <attribute> <amount>"), standIn.as(ann, "/attribute add"));

            // Leaving out the amount means 1, and the request sets up clickable confirm and cancel
            // commands.
            List<String> asked = standIn.as(ann, "/attribute add strength");
            assertEquals("You are about to spend 1 of your allocation points to increase your Strength attribute by 1.", asked.get(0));
            assertEquals(List.of("/attribute add confirm", "/attribute add cancel"), ann.getClickCommands());
            assertEquals(List.of("Exiting command."), standIn.as(ann, "/attribute add cancel"));
            // After cancel nothing is pending, so confirm begins with the usage line.
            assertEquals("Usage: /attribute add <attribute> <amount>", standIn.as(ann, "/attribute add confirm").get(0));
            // Still 1 point: neither the request nor the cancel spent anything.
            assertEquals(1, hero.getAllocationPoints());

            standIn.as(ann, "/attribute add strength");
            // The confirm spends the single point, bringing the hero to 0.
            assertEquals(List.of("You have successfully allocated your attribute allocation points!"), standIn.as(ann, "/attribute add confirm"));
            assertEquals(0, hero.getAllocationPoints());
            assertEquals(List.of("You don't have any allocation points!"), standIn.as(ann, "/attribute add strength"));

            // The full list is 8 lines. Asking for str returns the header plus the first of those
            // lines, so the prefix str matches Strength and Strength is listed first.
            List<String> info = standIn.as(ann, "/attribute info");
            assertEquals(8, info.size());
            assertEquals("--------[ Attribute Information ]--------", info.get(0));
            assertEquals(List.of(info.get(0), info.get(1)), standIn.as(ann, "/attribute info str"));
            assertEquals(List.of("That attribute does not exist!"), standIn.as(ann, "/attribute info luck"));
            assertEquals(List.of("Usage: /attribute info <attribute>"), standIn.as(ann, "/attribute info a b"));

            // /attributes sends no chat lines and opens an inventory instead.
            assertEquals(List.of(), standIn.as(ann, "/attributes"));
            assertNotNull(ann.getOpenInventory());
        }
    }

    /**
     * Reset needs confirm too; with economy on, its fee is checked at request time and taken on
     * confirm.
     */
    @Test
    void attributeResetChargesItsFeeOnConfirm() throws Exception {
        try (StandIn standIn = new StandIn("Vault")) {
            CraftPlayer ann = standIn.join(StandIn.newName("Ares"));
            Hero hero = hero(ann);
            // Spends the hero's one point on Strength, so the reset below has something to undo.
            standIn.as(ann, "/attribute add strength");
            standIn.as(ann, "/attribute add confirm");

            // Before any reset request, cancel just exits and confirm finds nothing pending.
            assertEquals(List.of("Exiting command."), standIn.as(ann, "/attribute reset cancel"));
            assertEquals(List.of("Usage: /attribute reset"), standIn.as(ann, "/attribute reset confirm"));
            Heroes.properties.economy = true;
            Heroes.properties.attributeResetCost = 25;
            // A fee of 25.00 against a balance of 0 is refused when the reset is requested.
            assertEquals(List.of("It will cost 25.00 to reset your attribute allocations, but you only have 0.0!"), standIn.as(ann, "/attribute reset"));
            standIn.run(null, "console money " + ann.getName() + " 30");
            List<String> asked = standIn.as(ann, "/attribute reset");
            assertEquals(List.of("Fee: 25.00", "You are about to reset ALL of your allocated attributes!"), asked.subList(0, 2));
            assertEquals(List.of("The Gods are pleased with your offering of 25.00.", "You have successfully reset your attributes allocations."),
                    standIn.as(ann, "/attribute reset confirm"));
            // A balance of 30 minus the 25.00 fee leaves 5.0.
            assertEquals(5.0, Heroes.econ.getBalance(ann));
            // Strength returns to 0 after the reset, although one point was spent on it above.
            assertEquals(0, hero.getAttributeValue(com.caltevik.heroes.attributes.AttributeType.STRENGTH));
            assertEquals(List.of("Usage: /attribute reset"), standIn.as(ann, "/attribute reset now"));
        }
    }

    /**
     * infobar and actionbar toggle or set the action bar, and sidebar toggles the listed
     * components.
     */
    @Test
    void infobarAndSidebarSetWhatTheScreenShows() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Bar"));
            // The bar starts visible, so a bare infobar turns it off and a second one turns it
            // back on; on and off set the state outright.
            assertEquals(List.of("Action bar disabled!"), standIn.as(ann, "/hero infobar"));
            assertEquals(List.of("Action bar enabled!"), standIn.as(ann, "/hero infobar"));
            assertEquals(List.of("Action bar enabled!"), standIn.as(ann, "/hero actionbar on"));
            assertEquals(List.of("Action bar disabled!"), standIn.as(ann, "/hero actionbar off"));
            // An unrecognised word prints nothing and leaves the bar as it was, off, rather than
            // toggling it.
            assertEquals(List.of(), standIn.as(ann, "/hero infobar maybe"));
            assertFalse(hero(ann).getRecordBar().isVisible());
            assertEquals(List.of("Usage: /hero infobar"), standIn.as(ann, "/hero infobar on off"));

            // none turns the whole sidebar off.
            assertEquals(List.of("Sidebar disabled."), standIn.as(ann, "/hero sidebar none"));
            // The names toggle components: all turns both on, info then turns Hero Info off, and
            // info,party flips both, leaving only Hero Info.
            assertEquals(List.of("Changes applied! Active components: Hero Info, Party"), standIn.as(ann, "/hero sidebar all"));
            assertEquals(List.of("Changes applied! Active components: Party"), standIn.as(ann, "/hero sidebar info"));
            assertEquals(List.of("Changes applied! Active components: Hero Info"), standIn.as(ann, "/hero sidebar info,party"));
            // cooldowns is rejected with its own message, and the other names in that request are
            // not applied.
            assertEquals(List.of("Cooldowns are no longer a sidebar component."), standIn.as(ann, "/hero sidebar cooldowns,party"));
            assertEquals(List.of("Usage: /hero sidebar <none | all | info | party>"), standIn.as(ann, "/hero sidebar"));
        }
    }

    /**
     * Roll options are set by name through /hero roll or /party roll, and a party invite's
     * /callback works only once.
     */
    @Test
    void rollOptionIsSetByNameAndCallbacksRunOnce() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer ann = standIn.join(StandIn.newName("Rol"));
            CraftPlayer ben = standIn.join(StandIn.newName("Rol"));

            assertEquals(List.of("Your new roll option is Ask"), standIn.as(ann, "/hero roll ask"));
            // Alone, greed is need.
            assertEquals(List.of("Your new roll option is Take"), standIn.as(ann, "/party roll greed"));
            assertEquals(com.caltevik.heroes.feature.roll.ItemRollType.NEED, hero(ann).getItemRollType());
            List<String> unknown = standIn.as(ann, "/party roll maybe");
            // An unknown option lists the valid names, and no argument prints the usage line.
            assertTrue(unknown.get(0).startsWith("Unknown roll option called 'maybe'! The valid options are; '"), unknown.get(0));
            assertEquals(List.of("Usage: /hero roll <need|greed|pass|off>"), standIn.as(ann, "/hero roll"));

            // The invite reaches the second player as a clickable /callback command; running it
            // joins them to the first player's party.
            standIn.as(ann, "/party invite " + ben.getName());
            String callback = ben.getClickCommands().get(0);
            assertTrue(callback.startsWith("/callback "), callback);
            assertTrue(standIn.as(ben, callback).contains("[Party] You're now in " + ann.getName() + "'s party."));
            assertEquals(hero(ann).getParty(), hero(ben).getParty());
            // Once in a party, greed is kept as Greed instead of becoming need.
            assertEquals(List.of("Your new roll option is Greed"), standIn.as(ann, "/party roll greed"));
            // Running the same callback a second time fails, so each callback works only once.
            assertEquals(List.of("The callback you provided was not valid. Keep in mind that callbacks will expire after 10 minutes, so you might want to consider clicking faster next time!"),
                    standIn.as(ben, callback));
            // /callback without an id prints its usage.
            assertEquals(List.of("/callback <id>"), standIn.run(null, "console callback"));
        }
    }
}
