/*
 * Checks that Heroes rolls for the items of an ecoCreature drop whose names carry a colour code,
 * while the other items fall as item entities. Config files are written into a temporary directory
 * before the StandIn starts: a one-second roll expiry, and drop tables for zombies and skeletons.
 * A zombie kill is settled for the only player at once. A skeleton kill is settled by a click
 * command after /hero roll ask, and then by the expiry.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.caltevik.heroes.StandIn;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** ecoCreature half: the coloured items of an ecoCreature drop are rolled for, the others fall. */
class EcoCreatureHookTest {

    @Test
    void colouredDropItemsAreRolledAndTheRestFall() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // An expire-seconds of 1 gives the "1 second(s)" message, and it lets 20 ticks reach the
        // expiry.
        StandInFiles.write(dir, "plugins/Heroes/config.yml", "item-roll:\n  expire-seconds: 1\n");
        StandInFiles.write(dir, "plugins/ecoCreature/config.yml", "drops:\n  ZOMBIE:\n    Loot: ['DIAMOND_SWORD:1:&6Zed''s Blade', 'ROTTEN_FLESH:2']\n"
                + "  SKELETON:\n    Loot: ['DIAMOND_SWORD:1:&6Bone Blade']\n    Gems: ['DIAMOND:1:&bGem']\n");
        try (StandIn standIn = new StandIn(dir, "ecoCreature")) {
            CraftPlayer player = standIn.join(StandIn.newName("Eco"));
            standIn.run(null, "spawn zombie Zed");
            List<String> said = standIn.run(player, "kill " + player.getName() + " Zed");
            // The killer is the only player, so the killer wins the roll at once.
            assertTrue(said.containsAll(List.of(player.getName() + " has won [Zed's Blade] in the roll!", "This drop will expire in 1 second(s)!")), said.toString());
            ItemStack won = Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                    .filter(stack -> stack.getType() == Material.DIAMOND_SWORD).findFirst().orElseThrow();
            // The &6 written in the config arrives as a § code in the item's display name.
            assertEquals("§6Zed's Blade", won.getItemMeta().getDisplayName());
            List<Material> fallen = standIn.server.getWorld().getEntities().stream().filter(entity -> entity instanceof CraftItem)
                    .map(entity -> ((CraftItem) entity).getItemStack().getType()).collect(Collectors.toList());
            // Rotten flesh, which has no colour code, lies in the world, and the rolled sword does
            // not.
            assertTrue(fallen.contains(Material.ROTTEN_FLESH) && !fallen.contains(Material.DIAMOND_SWORD), fallen.toString());

            // Chosen on the first drop only: at expiry the second is settled too, and falls.
            standIn.as(player, "/hero roll ask");
            standIn.run(null, "spawn skeleton Sid");
            standIn.run(null, "kill " + player.getName() + " Sid");
            // Runs the fourth-last click command the player received, the choice for the first
            // rolled drop of the skeleton kill.
            standIn.as(player, player.getClickCommands().get(player.getClickCommands().size() - 4));
            // Twenty ticks pass the one-second expiry, after which the uncoloured-free Gem drop is
            // settled and the diamond lies in the world.
            standIn.server.tick(20);
            assertTrue(standIn.server.getWorld().getEntities().stream().anyMatch(entity -> entity instanceof CraftItem
                    && ((CraftItem) entity).getItemStack().getType() == Material.DIAMOND));
        }
    }
}
