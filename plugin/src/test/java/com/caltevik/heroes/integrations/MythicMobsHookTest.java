/*
 * Writes a Heroes config that turns on distance-scaled monster health and damage, and a MythicMobs
 * skill file that uses Heroes conditions, mechanics and the hero_intellect variable. It then
 * checks them in one StandIn run. Drain is cast from one player on another: first as enemies, then
 * as party members, then with too little mana. Drain is also run as the Heroes skill /skill drain.
 * A zombie registered as a Mythic mob 300 blocks from spawn casts MobDrain and hits the target.
 * After it is unregistered and MythicMobs reloads, it is no longer a MythicMonster.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.MythicMonster;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.variables.VariableScope;

import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The Heroes conditions, mechanics and hero_* variables in MythicMobs skills; Mythic mobs as monsters, scaled by distance. */
class MythicMobsHookTest {

    @Test
    void skillsUseHeroConditionsMechanicsAndVariablesAndMythicMobsAreScaledMonsters() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        StandInFiles.write(dir, "plugins/Heroes/config.yml", "damage:\n  override-monster-damage: true\nmonsters:\n"
                + "  health-distance-modified:\n    enabled: true\n  damage-distance-modified:\n    enabled: true\n");
        StandInFiles.write(dir, "plugins/MythicMobs/Skills/heroes.yml", String.join("\n",
                "Drain:",
                "  Conditions: ['heroesmana{m=>50}']",
                "  TargetConditions: ['heroestarget{t=ENEMY}']",
                "  Skills: ['drainmana{a=<caster.var.hero_intellect>}', 'drainstamina{a=4}', 'drainmanaovertime{a=2;d=3000;p=1000}']",
                "HeroesDrain:",
                "  Skills: ['drainmana{a=<caster.var.hero_intellect>}']",
                "MobDrain:",
                "  TargetConditions: ['heroestarget{t=ENEMY}']",
                "  Skills: ['drainstamina{a=10}']", ""));
        try (StandIn standIn = new StandIn(dir, "MythicMobs")) {
            standIn.server.tick(1);
            MythicBukkit mythic = MythicBukkit.inst();
            CharacterManager characters = Heroes.getInstance().getCharacterManager();
            CraftPlayer caster = standIn.join(StandIn.newName("Cas"));
            CraftPlayer target = standIn.join(StandIn.newName("Tar"));
            // A new hero with nothing allocated reads 0 for hero_intellect.
            assertEquals(0, mythic.getVariableManager().getRegistry(VariableScope.TARGET, BukkitAdapter.adapt(caster)).get("hero_intellect").get());

            characters.getHero(caster).setAllocatedAttribute(AttributeType.INTELLECT, 3);
            mythic.reload();
            standIn.server.tick(20);
            Hero casterHero = characters.getHero(caster);
            Hero targetHero = characters.getHero(target);
            // Rebuilding makes the allocated 3 count. Setting mana and stamina to 100 gives fixed
            // starting points: 100 - 3 = 97 mana and 100 - 4 = 96 stamina after one Drain.
            for (Hero hero : List.of(casterHero, targetHero)) {
                hero.rebuildAttributes();
                hero.setMana(100);
                hero.setStamina(100);
            }

            // The caster's 100 mana meets heroesmana{m=>50}, and the target, not yet in a party,
            // counts as ENEMY. drainmana takes the caster's intellect of 3, drainstamina takes 4,
            // and the over-time drain adds MythicManaDoT. No tick has passed, so its loss is not
            // in the 97.
            assertTrue(mythic.getAPIHelper().castSkill(caster, "Drain", caster.getLocation(), List.of(target), null, 1));
            assertEquals(97, targetHero.getMana());
            assertEquals(96, targetHero.getStamina());
            assertTrue(targetHero.hasEffect("MythicManaDoT"));
            assertTrue(target.getReceivedMessages().contains("[⭐] " + target.getName() + "'s mana is being drained!"));
            casterHero.setAllocatedAttribute(AttributeType.INTELLECT, 8);
            // The intellect of 8 is read at cast time with no rebuild, so mana falls from 97 to
            // 89.
            standIn.as(caster, "/skill drain");
            assertEquals(97 - 8, targetHero.getMana(), "the Heroes skill Drain's script reads the current intellect");

            standIn.as(caster, "/party invite " + target.getName());
            standIn.as(target, "/party accept " + caster.getName());
            // As party members the ENEMY target condition fails, yet castSkill still returns true.
            assertTrue(mythic.getAPIHelper().castSkill(caster, "Drain", caster.getLocation(), List.of(target), null, 1));
            assertEquals(96, targetHero.getStamina(), "an ally is no ENEMY target");
            casterHero.setMana(40);
            // With 40 mana heroesmana{m=>50} fails, so castSkill returns false.
            assertFalse(mythic.getAPIHelper().castSkill(caster, "Drain", caster.getLocation(), List.of(target), null, 1));

            // The zombie is spawned 300 blocks along x from the spawn location, so the distance
            // scaling applies to its health and damage.
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().spawnEntity(standIn.server.getWorld().getSpawnLocation().add(300, 0, 0), EntityType.ZOMBIE);
            mythic.getMobManager().registerActiveMob(zombie, "Boss", 7, false);
            assertTrue(mythic.getAPIHelper().castSkill(zombie, "MobDrain", zombie.getLocation(), List.of(target), null, 1));
            // MobDrain takes 10 stamina from the target, 96 - 10 = 86, and the target counts as
            // ENEMY for the mob.
            assertEquals(86, targetHero.getStamina());
            assertInstanceOf(MythicMonster.class, characters.getMonster(zombie));
            assertEquals(27, zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), "20 health, 10% more per 100 blocks");
            double health = target.getHealth();
            // The console command makes the zombie hit the target once.
            standIn.run(null, "hit " + zombie.getEntityId() + " " + target.getName());
            assertEquals(health - 10, target.getHealth(), "the Mythic mob's damage 7, 10% more per 100 blocks");

            // The mob is unregistered and MythicMobs reloaded, and 20 ticks pass before the
            // monster is looked up again.
            mythic.getMobManager().unregisterActiveMob(zombie.getUniqueId());
            mythic.reload();
            standIn.server.tick(20);
            assertFalse(characters.getMonster(zombie) instanceof MythicMonster, "a mob MythicMobs no longer runs is a plain monster after its reload");
        }
    }
}
