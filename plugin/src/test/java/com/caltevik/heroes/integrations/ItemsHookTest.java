/*
 * Writes an Items plugin file into a temporary directory and checks how the held item changes the
 * hero's intellect and max mana. Ring gives 5 intellect and 20 mana. Mage Ring gives 7 intellect
 * but carries a Mage class requirement. Each value is taken at the start and compared after a
 * tick.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftPlayerInventory;
import org.junit.jupiter.api.Test;

/** Item plugin half: the Heroes attributes of held items reach the hero's stats, while they are held and their requirements pass. */
class ItemsHookTest {

    @Test
    void heldItemAttributesReachTheStatsUntilTheItemIsGone() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        StandInFiles.write(dir, "plugins/Items/items.yml", "Ring:\n"
                + "  int: {type: attribute, attribute-type: INTELLECT, attribute-value: 5}\n"
                + "  mana: {type: mana, applied-mana: 20}\n"
                + "Mage Ring:\n"
                + "  int: {type: attribute, attribute-type: INTELLECT, attribute-value: 7}\n"
                + "  only: {type: class-requirement, class: Mage}\n");
        try (StandIn standIn = new StandIn(dir, "Items")) {
            CraftPlayer player = standIn.join(StandIn.newName("Item"));
            Hero hero = Heroes.getInstance().getCharacterManager().getHero(player);
            int intellect = hero.getAttributeValue(AttributeType.INTELLECT);
            int maxMana = hero.getMaxMana();

            standIn.run(null, "give " + player.getName() + " DIAMOND 1 Ring");
            // One tick passes before the stats are read.
            standIn.server.tick(1);
            assertEquals(intellect + 5, hero.getAttributeValue(AttributeType.INTELLECT));
            // Max mana grows by the mana of the extra intellect, 5 times manaPerIntellect, plus
            // Ring's flat 20.
            assertEquals(maxMana + 5 * Heroes.properties.manaPerIntellect + 20, hero.getMaxMana());

            standIn.run(null, "give " + player.getName() + " DIAMOND 1 Mage Ring");
            ((CraftPlayerInventory) player.getInventory()).setHeldItemSlot(1);
            standIn.server.tick(1);
            assertEquals(intellect, hero.getAttributeValue(AttributeType.INTELLECT));
            assertEquals(maxMana, hero.getMaxMana());
        }
    }
}
