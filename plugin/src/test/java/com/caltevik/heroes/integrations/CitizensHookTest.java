/*
 * Runs a StandIn with Citizens twice in one temporary directory, so the second start reads what
 * the first saved. The first run grants the owner the npc permissions and creates NPC 0. It then
 * takes /hero npc info, class and reset through despawn, spawn, a kill by entity id and a respawn,
 * checking each reply. A second player holding only heroes.npc.class is answered with
 * "Insufficient permission.". The second run rejoins under the same owner name and expects the
 * Mage class set last.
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
import com.caltevik.heroes.characters.Hero;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Citizens NPC heroes, kept in the NPC's trait, and /hero npc. */
class CitizensHookTest {

    @Test
    void npcHeroKeepsItsClassesInItsTraitThroughDespawnDeathAndRestart() throws Exception {
        // One directory shared by both StandIn blocks lets the NPC and its class outlive the
        // restart.
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // The name is kept outside the first block so the owner can rejoin under it later.
        String ownerName = StandIn.newName("Own");
        try (StandIn standIn = new StandIn(dir, "Citizens")) {
            CraftPlayer owner = standIn.join(ownerName);
            CraftPlayer other = standIn.join(StandIn.newName("Oth"));
            for (String node : new String[]{"heroes.npc.info", "heroes.npc.class", "heroes.npc.reset"}) {
                standIn.run(null, "perm " + ownerName + " " + node);
            }
            standIn.run(null, "perm " + other.getName() + " heroes.npc.class");

            assertEquals(List.of("You have no NPCs selected!"), standIn.as(owner, "/hero npc info"));
            // The commands that follow act on ID 0 with no /npc select by the owner, so creating
            // the NPC selects it for its creator.
            assertTrue(standIn.as(owner, "/npc create Guard").get(0).startsWith("Created Guard (ID 0)"));
            assertEquals(List.of("-----[ Guard (ID: 0)  ]-----", "Primary Class: Adventurer | 1"), standIn.as(owner, "/hero npc info"));
            // The NPC's entity is cast to Player, and its hero is looked up like any player's.
            Hero npcHero = Heroes.getInstance().getCharacterManager().getHero((Player) CitizensAPI.getNPCRegistry().getNPCs().get(0).getEntity());
            assertTrue(npcHero.getMana() > 0 && npcHero.getMana() == npcHero.getMaxMana(), "spawns with full mana");

            assertEquals(List.of("Class Crafter not found or is not a primary class!"), standIn.as(owner, "/hero npc class Crafter"));
            assertEquals(List.of("Class changed"), standIn.as(owner, "/hero npc class Warrior"));
            standIn.as(other, "/npc select 0");
            assertEquals(List.of("Insufficient permission."), standIn.as(other, "/hero npc class Mage"));

            standIn.as(owner, "/npc despawn");
            standIn.as(owner, "/npc spawn");
            assertEquals("Primary Class: Warrior | 1", standIn.as(owner, "/hero npc info").get(1));

            Player npc = (Player) CitizensAPI.getNPCRegistry().getNPCs().get(0).getEntity();
            // The console kills the NPC by its entity id.
            standIn.run(null, "kill " + ownerName + " " + npc.getEntityId());
            // After death the NPC has no hero, and info answers with the non-player message until
            // the next spawn.
            assertFalse(Heroes.getInstance().getCharacterManager().containsHero(npc), "the dead NPC's hero is removed, and no new one stored");
            assertEquals(List.of("Setting classes on non-player NPCs is not supported at this time!"), standIn.as(owner, "/hero npc info"));
            standIn.as(owner, "/npc spawn");
            // After the respawn the NPC is Warrior again, not Adventurer.
            assertEquals("Primary Class: Warrior | 1", standIn.as(owner, "/hero npc info").get(1));

            assertEquals(List.of("Class reset"), standIn.as(owner, "/hero npc reset"));
            assertEquals("Primary Class: Adventurer | 1", standIn.as(owner, "/hero npc info").get(1));
            // Mage is set last, so the second run must find it after the restart.
            standIn.as(owner, "/hero npc class Mage");
        }
        try (StandIn standIn = new StandIn(dir, "Citizens")) {
            CraftPlayer owner = standIn.join(ownerName);
            standIn.run(null, "perm " + ownerName + " heroes.npc.info");
            standIn.as(owner, "/npc select 0");
            standIn.as(owner, "/npc spawn");
            assertEquals("Primary Class: Mage | 1", standIn.as(owner, "/hero npc info").get(1));
        }
    }
}
