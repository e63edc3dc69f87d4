/*
 * Runs MMOItems and MythicLib in a StandIn and checks the Heroes side of them. The first test
 * reads the language files MMOItems wrote. It then builds an iron sword with a penetration stat, a
 * stat history and an upgrade level, plus an intellect requirement, and checks the lore. It also
 * checks whether a player can use the sword before and after getting 5 intellect. The second test
 * writes an item file and checks that a held Ring adds intellect and mana to the hero, and that
 * holding a stick takes them away.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;

import io.lumine.mythic.lib.api.item.NBTItem;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.item.build.ItemStackBuilder;
import net.Indyuce.mmoitems.api.item.mmoitem.MMOItem;
import net.Indyuce.mmoitems.api.player.RPGPlayer;
import net.Indyuce.mmoitems.stat.data.DoubleData;
import net.Indyuce.mmoitems.stat.type.DoubleStat;
import net.Indyuce.mmoitems.stat.type.StatHistory;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** MMOItems half: the Heroes stats in MMOItems, their lines in its language files, the attribute requirements, and held items' stats on the hero. */
class MMOItemsHookTest {

    @Test
    void heroStatsAreRegisteredWrittenToTheLanguageFilesAndRequireTheAttribute() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // display-upgrade-changes makes the lore show the change against the stat history, the
        // (+2) checked below.
        StandInFiles.write(dir, "plugins/MMOItems/config.yml", "display-upgrade-changes: true\n");
        try (StandIn standIn = new StandIn(dir, "MMOItems", "MythicLib")) {
            File language = new File(dir, "plugins/MMOItems/language");
            YamlConfiguration stats = YamlConfiguration.loadConfiguration(new File(language, "stats.yml"));
            // {value} and <plus> are filled in when lore is built, as the 5 and +12 checked below
            // show.
            assertEquals("&3 §1❖ <plus>{value} Intellect", stats.getString("heroes-intellect"));
            assertEquals("&eRequires &c{value} &eIntellect", stats.getString("required-heroes-intellect"));
            List<String> loreFormat = YamlConfiguration.loadConfiguration(new File(language, "lore-format.yml")).getStringList("lore-format");
            assertTrue(loreFormat.containsAll(List.of("#heroes-intellect#", "#required-heroes-intellect#", "#heroes-penetration#")));

            MMOItem mmoItem = new MMOItem(Material.IRON_SWORD);
            DoubleStat penetration = (DoubleStat) MMOItems.plugin.getStats().get("HEROES_PENETRATION");
            mmoItem.setData(penetration, new DoubleData(12));
            // A history base of 10 against current data of 12 at upgrade level 1 gives lore of +12
            // with the change (+2).
            mmoItem.setStatHistory(penetration, new StatHistory(new DoubleData(10)));
            mmoItem.setUpgradeLevel(1);
            mmoItem.setData((DoubleStat) MMOItems.plugin.getStats().get("REQUIRED_HEROES_INTELLECT"), new DoubleData(5));
            NBTItem item = new ItemStackBuilder(mmoItem).build();
            // The & codes from the language file appear as § codes in the built lore.
            assertTrue(item.getItem().getItemMeta().getLore().containsAll(List.of("§eRequires §c5 §eIntellect", "§3 §c❖ +12 Penetration§a (+2)")));

            CraftPlayer player = standIn.join(StandIn.newName("Mmo"));
            // Calling canUse with true sends the refusal to the player, and it is the only message
            // received.
            assertFalse(new RPGPlayer(player).canUse(item, true));
            assertEquals(List.of("You require 5 intellect to use that item!"), player.getReceivedMessages());
            Hero hero = Heroes.getInstance().getCharacterManager().getHero(player);
            // Allocating 5 and rebuilding the attributes gives the hero the 5 intellect required,
            // so the same item is now usable.
            hero.setAllocatedAttribute(AttributeType.INTELLECT, 5);
            hero.rebuildAttributes();
            assertTrue(new RPGPlayer(player).canUse(item, true));
        }
    }

    @Test
    void heldItemStatsReachTheHeroUntilTheItemIsGone() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // Ring carries 5 HEROES_INTELLECT and no mana stat.
        StandInFiles.write(dir, "plugins/MMOItems/items.yml", "Ring: {HEROES_INTELLECT: 5}\n");
        try (StandIn standIn = new StandIn(dir, "MMOItems", "MythicLib")) {
            CraftPlayer player = standIn.join(StandIn.newName("Mmo"));
            Hero hero = Heroes.getInstance().getCharacterManager().getHero(player);
            int intellect = hero.getAttributeValue(AttributeType.INTELLECT);
            int maxMana = hero.getMaxMana();

            standIn.run(null, "give " + player.getName() + " DIAMOND 1 Ring");
            // Two ticks pass before the hero's stats are read.
            standIn.server.tick(2);
            assertEquals(intellect + 5, hero.getAttributeValue(AttributeType.INTELLECT));
            // With no mana stat on Ring, max mana grows only by 5 times manaPerIntellect.
            assertEquals(maxMana + 5 * Heroes.properties.manaPerIntellect, hero.getMaxMana());

            // Holding a stick takes Ring out of the hand, and two ticks later both values are back
            // at the start.
            standIn.run(null, "hold " + player.getName() + " STICK");
            standIn.server.tick(2);
            assertEquals(intellect, hero.getAttributeValue(AttributeType.INTELLECT));
            assertEquals(maxMana, hero.getMaxMana());
        }
    }
}
