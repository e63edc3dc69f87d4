/*
 * Checks three Heroes paths against a WorldGuard region that denies PvP: a summoned wolf hitting a
 * player, Skill.damageCheck between two players, and FireBlockManager setting blocks on fire. All
 * three are blocked inside the region. Once the region is removed, the wolf's hit hurts and
 * damageCheck passes again. The wolf counts as a summon because it carries a SummonEffect tied to
 * the summoner's Hero.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.common.SummonEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.FireBlockManager;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** WorldGuard: no summon damage, no skill damage and no skill fire against players in a region where PvP is denied. */
class WorldGuardHookTest {

    @Test
    void noPvpRegionStopsSummonsSkillDamageAndFire() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // A box from -10 to 10 on x and z over full height, with pvp denied. The test relies on
        // the world's spawn lying in this box, so that spawn +2 is inside and spawn +20 is
        // outside.
        StandInFiles.write(dir, "plugins/WorldGuard/regions.yml", "spawn: {world: world, min: [-10, 0, -10], max: [10, 255, 10], flags: {pvp: deny}}\n");
        try (StandIn standIn = new StandIn(dir, "WorldGuard")) {
            CraftWorld world = standIn.server.getWorld();
            Location spawn = world.getSpawnLocation();

            CraftPlayer summoner = standIn.join(StandIn.newName("Sum"));
            CraftPlayer victim = standIn.join(StandIn.newName("Vic"));
            standIn.run(null, "spawn wolf Rex");
            Heroes heroes = Heroes.getInstance();
            Hero summonerHero = heroes.getCharacterManager().getHero(summoner);
            LivingEntity wolf = (LivingEntity) world.getEntities().stream().filter(entity -> "Rex".equals(entity.getCustomName())).findFirst().orElseThrow();
            // The SummonEffect names the summoner's Hero, so the wolf's hits on a player are
            // treated as PvP for the region check.
            heroes.getCharacterManager().getMonster(wolf).addEffect(new SummonEffect(null, 60000, summonerHero, null));

            double health = victim.getHealth();
            // The hit command has Rex strike the victim for 3; while the region stands, the
            // victim's health must not change.
            standIn.run(null, "hit Rex " + victim.getName() + " 3");
            assertEquals(health, victim.getHealth(), "a summon does not hurt a player where PvP is denied");
            assertFalse(Skill.damageCheck(summoner, victim));
            FireBlockManager fire = new FireBlockManager(heroes);
            // Both blocks sit at the spawn's height; only the one 20 out on x and z lies beyond
            // the box.
            Block inside = spawn.clone().add(2, 0, 2).getBlock();
            Block outside = spawn.clone().add(20, 0, 20).getBlock();
            fire.setBlockOnFireIfAble(inside);
            fire.setBlockOnFireIfAble(outside);
            // The inside block is left as air, so fire was refused there, while the outside block
            // caught fire.
            assertEquals(Material.AIR, inside.getType());
            assertEquals(Material.FIRE, outside.getType());

            // Removing the region by its id lifts the deny, so the same hit and check now go
            // through.
            WorldGuardPlugin.inst().getRegionManager(world).removeRegion("spawn");
            standIn.run(null, "hit Rex " + victim.getName() + " 3");
            assertTrue(victim.getHealth() < health);
            assertTrue(Skill.damageCheck(summoner, victim));
        }
    }
}
