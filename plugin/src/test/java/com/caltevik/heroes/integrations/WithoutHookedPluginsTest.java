/*
 * Starts the server with none of the hooked plugins and checks that Heroes still enables and
 * leaves its economy, item plugin and party chat hooks null. It then checks that the features
 * those hooks touch still work without them. Race switching charges no fee, skill damage meets no
 * region, and parties form without a chat channel. Zombies are plain monsters, and NoCheatPlus
 * exemptions simply run the action.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.characters.MythicMonster;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.ncp.NCPUtils;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Without the hooked plugins the plugin starts, leaves their hooks out, and the rest works. */
class WithoutHookedPluginsTest {

    @Test
    void startsAndWorksWithNoHookedPluginPresent() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // Economy is asked for and the first switch is not free, so the fee-free confirm below
        // shows that, without Vault, nothing is charged.
        StandInFiles.write(dir, "plugins/Heroes/config.yml", "economy: true\nclasses:\n  first-switch-free-race: false\n");
        try (StandIn standIn = new StandIn(dir)) {
            Heroes heroes = Heroes.getInstance();
            assertTrue(heroes.isEnabled());
            assertNull(Heroes.econ);
            assertNull(heroes.getItemPlugin());
            assertNull(heroes.getPartyManager().getPartyChannelManager());
            // Nothing creates an MMOItems data folder when that plugin is absent.
            assertFalse(new File(dir, "plugins/MMOItems").exists());

            CraftPlayer player = standIn.join(StandIn.newName("Sol"));
            CraftPlayer friend = standIn.join(StandIn.newName("Fri"));
            standIn.run(null, "perm " + player.getName() + " heroes.races.elf");
            // The npc subcommand is not known in this setup.
            assertEquals(List.of("Unrecognised command!"), standIn.as(player, "/hero npc info"));
            standIn.as(player, "/hero race Elf");
            // The confirm sends two blank lines and the rebirth line, with no fee line among them.
            assertEquals(List.of(" ", " ", "You are reborn as a Elf!"), standIn.as(player, "/hero confirm"), "no economy, no fee");
            assertTrue(Skill.damageCheck(player, friend), "no WorldGuard, no no-PvP region");
            standIn.as(player, "/party invite " + friend.getName());
            // The accept answers with the [Party] line even though no party chat channel manager
            // exists.
            assertEquals(List.of("[Party] You're now in " + player.getName() + "'s party."), standIn.as(friend, "/party accept " + player.getName()));

            standIn.run(null, "spawn zombie Zed");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream().filter(entity -> "Zed".equals(entity.getCustomName())).findFirst().orElseThrow();
            // The spawned zombie is tracked as a monster, but not as a MythicMonster.
            assertFalse(heroes.getCharacterManager().getMonster(zombie) instanceof MythicMonster);
            assertTrue(standIn.run(null, "kill " + player.getName() + " Zed").get(0).endsWith("Zed died"));

            List<String> ran = new ArrayList<>();
            // With no NoCheatPlus and a delay of 0, the action must still run exactly once before
            // the call returns.
            NCPUtils.applyExemptions(player, () -> ran.add("ran"), List.of("MOVING"), 0);
            assertEquals(List.of("ran"), ran);
        }
    }
}
