/*
 * Fight tests for the Heroes plugin. Each test starts a StandIn on a temporary server folder
 * written by files, so every test gets its own config.yml and class files. The tests drive the
 * server through StandIn.run commands such as hit, kill, spawn and tick, or call Bukkit events and
 * the plugin's Skill and effect methods directly. They then check the damage each event ends with,
 * along with health, stamina, mana, effects and the chat lines returned. Recorder, registered
 * through record, collects the plugin's weapon, character and level events in the order they fire,
 * so a test can compare that order.
 */
package com.caltevik.heroes.listeners.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.api.events.CharacterDamageEvent;
import com.caltevik.heroes.api.events.HeroChangeLevelEvent;
import com.caltevik.heroes.api.events.WeaponDamageEvent;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.common.AttributeIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxHealthIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.SlowEffect;
import com.caltevik.heroes.characters.effects.internal.DeathBonusEffect;
import com.caltevik.heroes.characters.effects.internal.SlainEffect;
import com.caltevik.heroes.characters.effects.standard.BleedingEffect;
import com.caltevik.heroes.characters.skill.Skill;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftProjectile;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftThrownPotion;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class FightTest {

    /**
     * A server folder with the given config.yml, the default classes with an Adventurer whose skill
     * Strike gives the exp (and the extra Adventurer lines), Strike run by MythicMobs as a mana drain
     * of 20 every second for 2.5 s.
     */
    static File files(String config, int strikeExp, String... adventurer) throws IOException {
        // Relative paths under the server folder, mapped to file contents; every file is written
        // only after the map is complete.
        Map<String, String> files = new HashMap<>();
        // The five bundled class files are copied from the test resources unchanged, so only
        // Adventurer varies between tests.
        for (String name : new String[]{"Warrior", "Mage", "Crafter", "Human", "Elf"}) {
            try (InputStream in = FightTest.class.getResourceAsStream("/classes/" + name + ".yml")) {
                files.put("plugins/Heroes/classes/" + name + ".yml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Adventurer is the default primary class. With base-max-health 20 and
        // max-health-per-level 2, a level 1 hero has 22 max health, level 2 has 24 and level 7 has
        // 34, the figures the tests expect. The extra lines are joined in before permitted-skills,
        // so they must be top-level keys; strikeExp is the exp each Strike use grants.
        files.put("plugins/Heroes/classes/Adventurer.yml", String.join("\n", "name: Adventurer", "default: true",
                "primary: true", "tier: 0", "max-level: 10", "permitted-weapon: [STONE_SWORD]", "item-damage:",
                "  STONE_SWORD: 5", "experience-sources: [SKILL, ADMIN]", "base-max-health: 20", "max-health-per-level: 2",
                "base-max-mana: 100", "base-mana-regen: 5", String.join("\n", adventurer), "permitted-skills:", "  Strike:",
                "    exp: " + strikeExp));
        // Declares Strike as a script skill whose script is the MythicMobs skill of the same name,
        // written next.
        files.put("plugins/Heroes/script-skills.yml", "skills:\n  Strike:\n    script: Strike\n");
        // The drain takes 20 mana every 1000 ms for 2500 ms, so a target starting at 100 mana
        // holds 80 one tick after the cast.
        files.put("plugins/MythicMobs/Skills/strike.yml",
                "Strike:\n  Skills:\n  - drainManaOverTime{amount=20;duration=2500;period=1000}\n");
        files.put("plugins/Heroes/config.yml", config);
        // A new temporary directory on each call, so tests never share saved files.
        File dir = Files.createTempDirectory("heroes-server").toFile();
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Parent folders are created first because the paths reach several levels below the
            // new directory.
            new File(dir, file.getKey()).getParentFile().mkdirs();
            Files.writeString(new File(dir, file.getKey()).toPath(), file.getValue());
        }
        return dir;
    }

    /** Records the damage and level events the plugin fires. */
    public static class Recorder implements Listener {
        /**
         * Appended from the handlers, so entries stay in the order the plugin fired the events.
         */
        final List<String> events = new ArrayList<>();

        @EventHandler
        public void onWeapon(WeaponDamageEvent event) {
            // Weapon and character entries carry the damage the event holds when this handler
            // runs.
            events.add("Weapon " + event.getDamage());
        }

        @EventHandler
        public void onCharacter(CharacterDamageEvent event) {
            events.add("Character " + event.getDamage());
        }

        @EventHandler
        public void onLevel(HeroChangeLevelEvent event) {
            // From and to levels, with " master" appended when the change masters the class, for
            // example "Level 7>10 master".
            events.add("Level " + event.getFrom() + ">" + event.getTo() + (event.isMastering() ? " master" : ""));
        }
    }

    /**
     * Registers under the plugin's own instance, so these handlers run alongside the plugin's
     * listeners.
     */
    private static Recorder record(StandIn standIn) {
        Recorder recorder = new Recorder();
        standIn.server.getPluginManager().registerEvents(recorder, Heroes.getInstance());
        return recorder;
    }

    private static Hero hero(CraftPlayer player) {
        return Heroes.getInstance().getCharacterManager().getHero(player);
    }

    // The class's weapon damage on a mob, a mob's hit, and a hero outside the PvP range.
    @Test
    void weaponDamageKillAndPvpRange() throws Exception {
        // level-range 0 puts any two heroes of different levels outside the PvP range, and each
        // Strike use gives 150 exp.
        try (StandIn standIn = new StandIn(files("pvp:\n  level-range: 0\n", 150), "MythicMobs")) {
            Recorder recorder = record(standIn);
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            String a = alice.getName();
            standIn.server.tick(1);
            standIn.run(null, "spawn zombie z1");
            standIn.run(null, "hold " + a + " STONE_SWORD");
            // The class's STONE_SWORD damage of 5 takes the 20-health zombie to 15. The recorder
            // shows the weapon event fired before the character event, both at 5.
            assertEquals(List.of(a + " hit z1 (5.0 damage): health 15.0/20.0"), standIn.run(null, "hit " + a + " z1"));
            assertEquals(List.of("Weapon 5.0", "Character 5.0"), recorder.events);
            // A mob's hit keeps its given 3 damage; 22 is Alice's level 1 max health.
            assertEquals(List.of("z1 hit " + a + " (3.0 damage): health 19.0/22.0"), standIn.run(null, "hit z1 " + a + " 3"));
            standIn.server.tick(20);
            // The zombie, at 15 health, dies to three hits of 5.
            assertEquals(List.of(a + " hit z1 3 time(s) (5.0 damage): z1 died"), standIn.run(null, "kill " + a + " z1"));

            // The 150 exp from Strike takes Alice to level 2 while Bob stays at 1, which
            // level-range 0 puts out of range.
            assertTrue(standIn.as(alice, "/skill strike").contains("You gained a level! (Lvl 2 Adventurer)"));
            // Bob's 4-damage hit is refused for range, yet the attempt still puts him in combat.
            assertEquals(List.of("That player is outside of your level range!", "You have entered combat!"),
                    standIn.run(bob, "hit " + bob.getName() + " " + a + " 4"));
            // 24 is the level 2 max health, so none of Bob's hit landed.
            assertEquals(24.0, alice.getHealth());
            // The script skill's use is over: Alice's next sword hit is a weapon hit, held to the range too.
            assertTrue(standIn.run(alice, "hit " + a + " " + bob.getName()).contains("That player is outside of your level range!"));
            // Bob keeps his full 22 health.
            assertEquals(22.0, bob.getHealth());
        }
    }

    // The mobs a hero's sword sweep reaches take the class's weapon damage too.
    @Test
    void aSweepHitDealsTheClassWeaponDamage() throws Exception {
        // No config and no Strike exp, so only the class weapon damage matters here.
        try (StandIn standIn = new StandIn(files("", 0), "MythicMobs")) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            standIn.run(null, "spawn zombie z1");
            standIn.run(null, "hold " + alice.getName() + " STONE_SWORD");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
            // The sweep's given damage of 1 is replaced by the class's 5 for STONE_SWORD.
            assertEquals(5.0, standIn.server.damage(zombie, alice, DamageCause.ENTITY_SWEEP_ATTACK, 1).getDamage(), 1e-9);
        }
    }

    // A skill's direct hit on an armoured mob loses the armour's share once when custom
    // mitigation is off: 10 damage against 10 armour leaves 6.
    @Test
    void aDirectSkillHitIsReducedByArmourOnce() throws Exception {
        try (StandIn standIn = new StandIn(files("", 0), "MythicMobs")) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            standIn.run(null, "spawn zombie z1");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
            zombie.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(10);
            Skill strike = Heroes.getInstance().getSkillManager().getSkill("Strike");
            // Marks the zombie as Strike's spell target for Alice's hero before damageEntity is
            // called.
            strike.addSpellTarget(zombie, hero(alice));
            assertTrue(strike.damageEntity(zombie, alice, 10, DamageCause.ENTITY_ATTACK, 0));
            // The zombie's 20 health loses 6 of the 10 damage.
            assertEquals(20 - 6.0, zombie.getHealth(), 1e-6);
        }
    }

    // Exp from a skill levels up, a death costs exp, the max level masters the class, and
    // a class change clears the effects.
    @Test
    void levelsDeathLossMasteryAndClassChange() throws Exception {
        // Each Strike use gives 4500 exp, and exp-loss 0.5 sets how much exp a death costs.
        try (StandIn standIn = new StandIn(files("leveling:\n  exp-loss: 0.5\n", 4500), "MythicMobs")) {
            Recorder recorder = record(standIn);
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            String a = alice.getName();
            Hero hero = hero(alice);
            standIn.server.tick(1);
            List<String> said = standIn.as(alice, "/skill strike");
            // 4500 exp gained from level 1 lands at level 7.
            assertTrue(said.containsAll(List.of("Adventurer: Gained 4500 Exp", "You gained a level! (Lvl 7 Adventurer)")), said.toString());
            assertEquals(7 - 1, hero.getAllocationPoints(), "(level - 1) points per level, none spent");
            // 20 base plus 2 a level over 7 levels gives 34.
            assertEquals(34.0, alice.getMaxHealth());

            standIn.run(null, "spawn zombie z1");
            // The zombie kills Alice, which costs her 650 exp.
            said = standIn.run(alice, "kill z1 " + a);
            assertTrue(said.contains("Adventurer: Lost 650 Exp"), said.toString());
            // 4500 less the 650 lost leaves 3850, still level 7, as the level entries below show.
            assertEquals(3850.0, hero.getExperience(hero.getHeroClass()));

            // Lets the first Strike's drain run out before the second use.
            standIn.server.tick(20);
            // Another 4500 exp takes the hero past max-level 10, which masters Adventurer.
            said = standIn.as(alice, "/skill strike");
            assertTrue(said.contains(a + " has become a master Adventurer!"), said.toString());
            // Only the level entries are kept: two changes, the second marked as mastering.
            assertEquals(List.of("Level 1>7", "Level 7>10 master"),
                    recorder.events.stream().filter(event -> event.startsWith("Level")).toList());
            assertTrue(hero.isMaster(hero.getHeroClass()));

            // The Strike drain's MythicManaDoT effect is still on Alice at this point.
            assertTrue(hero.hasEffect("MythicManaDoT"));
            // Changing the race through the admin command removes the effects the hero held.
            standIn.run(null, "console hero admin race " + a + " Elf");
            assertEquals("Elf", hero.getRaceClass().getName());
            assertFalse(hero.hasEffect("MythicManaDoT"));
        }
    }

    // A periodic effect ticks until it expires, mana and stamina regenerate, shield comes
    // back tick by tick, and effects raise max health and attributes while they last.
    @Test
    void periodicEffectsRegenerationAndStatEffects() throws Exception {
        // A swing costs 30 stamina, and Adventurers get a shield pool of 20.
        File dir = files("stamina:\n  swing-weapon-cost: 30\n", 150, "base-max-shield: 20");
        try (StandIn standIn = new StandIn(dir, "MythicMobs")) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            Hero bobHero = hero(bob);
            standIn.server.tick(1);
            // Bob's swing costs 30 of his 100 stamina and leaves his mana untouched.
            standIn.run(null, "hit " + bob.getName() + " " + alice.getName());
            assertEquals(70, bobHero.getStamina());
            assertEquals(100, bobHero.getMana());
            // Alice's Strike drains Bob, and the cast reports this in chat.
            assertTrue(standIn.as(alice, "/skill strike").contains("[⭐] " + bob.getName() + "'s mana is being drained!"));
            standIn.server.tick(1);
            // One tick after the cast, the first 20 mana is gone.
            assertEquals(80, bobHero.getMana());
            // 60 ticks (3 s) outlast the 2.5 s drain, so the end message is among the lines
            // returned.
            List<String> said = standIn.run(bob, "tick 60");
            assertTrue(said.contains("[⭐] " + bob.getName() + "'s mana is no longer being drained!"), said.toString());
            assertTrue(bobHero.getStamina() > 70, "stamina regenerated to " + bobHero.getStamina());
            int mana = bobHero.getMana();
            // The drain took more than the first 20, even though regeneration ran meanwhile.
            assertTrue(mana < 80, "drained to " + mana);
            standIn.server.tick(25);
            // With no drain during these 25 ticks, base-mana-regen raises mana again.
            assertTrue(bobHero.getMana() > mana, "mana regenerated to " + bobHero.getMana());

            // A shield of -1 leaves Bob at 0, the starting point for the next check.
            standIn.run(null, "console hero admin shield " + bob.getName() + " -1");
            assertEquals(0, bobHero.getShield());
            // An admin shield restoring a quarter of the 20 base shield, 5, every 1000 ms for 2500
            // ms.
            standIn.run(null, "console hero admin shield " + bob.getName() + " 0.25 2500 1000");
            standIn.server.tick(60);
            // After 60 ticks, three applications of 5 give 15, and the AdminShield effect has
            // ended.
            assertEquals(3 * 5, bobHero.getShield());
            assertFalse(bobHero.hasEffect("AdminShield"));

            // Both effects last 500 ms and have no applying skill.
            bobHero.addEffect(new MaxHealthIncreaseEffect(null, bob, 500, 10));
            bobHero.addEffect(new AttributeIncreaseEffect(null, bob, 500, AttributeType.CONSTITUTION, 2));
            // 22 base, plus 10 from MaxHealthIncreaseEffect, plus 2 constitution at 5 max health a
            // point, gives 42.
            assertEquals(22.0 + 10 + 2 * 5, bob.getMaxHealth());
            // 15 ticks (750 ms) outlast both 500 ms effects, so max health falls back to 22.
            said = standIn.run(bob, "tick 15");
            assertTrue(said.contains("[⭐] " + bob.getName() + "'s health pool has returned to normal."), said.toString());
            assertEquals(22.0, bob.getMaxHealth());
        }
    }

    // Armour takes 4% a point up to 80%, a hero's hit knocks back by the configured strength and
    // costs stamina, as does damage taken, until the hero is too tired to swing; configured
    // environmental damage is a share of max health, and lava leaves a window in which lava and
    // fire do nothing.
    @Test
    void mitigationKnockbackStaminaAndEnvironmentalDamage() throws Exception {
        // Turns on experimental features with custom mitigation and knockback 1.0. Fall and lava
        // damage become shares of max health, and stamina costs 40 a swing plus 0.5 a point of
        // damage taken. No MythicMobs plugin is loaded here.
        String config = "use-experimental-features: true\nmitigation:\n  enabled: true\ndamage:\n  default-knockback: 1.0\n"
                + "  environmental:\n    FALL: 0.05\n    LAVA: 0.1\nstamina:\n  swing-weapon-cost: 40\n  per-damage-taken-cost: 0.5\n";
        try (StandIn standIn = new StandIn(files(config, 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            String a = alice.getName();
            standIn.run(null, "spawn zombie z1");
            standIn.run(null, "hold " + a + " STONE_SWORD");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
            zombie.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(10);
            // Armour 10 at 4% a point takes 40% off the sword's 5, leaving 3.
            assertEquals(List.of(a + " hit z1 (3.0 damage): health 17.0/20.0"), standIn.run(null, "hit " + a + " z1"));
            // The horizontal knockback is compared with 2 × 1.0 − 0.5 = 1.5 for the configured
            // strength of 1.0.
            assertEquals(2 * 1.0 - 0.5, Math.hypot(zombie.getVelocity().getX(), zombie.getVelocity().getZ()), 1e-9);
            Hero hero = hero(alice);
            // The swing cost 40 of 100 stamina.
            assertEquals(60, hero.getStamina());
            // 30 armour at 4% a point would be 120%, which is capped at 80%, so the sword's 5
            // becomes 1.
            zombie.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(30);
            standIn.server.tick(20);
            // Read after the 20-tick wait, so the cost check below starts from the regenerated
            // value.
            int stamina = hero.getStamina();
            assertEquals(1.0, standIn.server.damage(zombie, alice, DamageCause.ENTITY_ATTACK, 1).getDamage(), 1e-9);
            alice.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(5);
            // Alice's 5 armour takes 20% off the zombie's 10, leaving 8; at 0.5 a point, taking 8
            // costs her 4 stamina.
            assertEquals(8.0, standIn.server.damage(alice, zombie, DamageCause.ENTITY_ATTACK, 10).getDamage(), 1e-9);
            // The 40 swing cost plus the 4 for damage taken.
            assertEquals(stamina - 40 - 4, hero.getStamina());
            // Stamina is now below the 40 swing cost, so the hit is refused.
            assertEquals(List.of("You are too fatigued to swing your weapon!"), standIn.run(alice, "hit " + a + " z1"));

            // Fall damage is 0.05 of the 22 max health for each point of raw fall damage: 4 × 0.05
            // × 22 = 4.4.
            assertEquals(4 * 0.05 * 22, standIn.server.damage(alice, null, DamageCause.FALL, 4).getDamage(), 1e-9);
            // Lava ignores the raw 4 and deals 0.1 × 22 = 2.2.
            assertEquals(0.1 * 22, standIn.server.damage(alice, null, DamageCause.LAVA, 4).getDamage(), 1e-9);
            // Right after a lava hit, both lava and fire damage events are cancelled.
            assertTrue(standIn.server.damage(alice, null, DamageCause.LAVA, 4).isCancelled());
            assertTrue(standIn.server.damage(alice, null, DamageCause.FIRE, 4).isCancelled());
            // 21 ticks later the window is over, and lava hurts again.
            standIn.server.tick(21);
            assertFalse(standIn.server.damage(alice, null, DamageCause.LAVA, 4).isCancelled());
        }
    }

    // A hero's arrow deals the configured damage times the bow's draw, a snowball its configured
    // damage, and a creeper's explosion its configured monster damage when overridden.
    @Test
    void projectileAndExplosionDamage() throws Exception {
        // By configuration, arrows deal 4 and snowballs 3; creepers deal 7 because
        // override-creeper-damage is true.
        String config = "damage:\n  override-creeper-damage: true\n  projectiles:\n    ARROW: 4\n    SNOWBALL: 3\n"
                + "monsters:\n  damage:\n    CREEPER: 7\n";
        try (StandIn standIn = new StandIn(files(config, 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            standIn.run(null, "hold " + alice.getName() + " STONE_SWORD");
            CraftWorld world = standIn.server.getWorld();
            LivingEntity zombie = (LivingEntity) world.spawnEntity(world.getSpawnLocation(), EntityType.ZOMBIE);
            CraftProjectile arrow = (CraftProjectile) world.spawnEntity(alice.getLocation(), EntityType.ARROW);
            arrow.setShooter(alice);
            // The shoot event records the bow's 0.5 draw for this arrow.
            standIn.server.getPluginManager().callEvent(new EntityShootBowEvent(alice, new ItemStack(Material.BOW), arrow, 0.5F));
            // The arrow deals 4 × 0.5 = 2, whatever the raw 9.
            assertEquals(4 * 0.5, standIn.server.damage(zombie, arrow, DamageCause.PROJECTILE, 9).getDamage(), 1e-9);
            CraftProjectile snowball = (CraftProjectile) world.spawnEntity(alice.getLocation(), EntityType.SNOWBALL);
            snowball.setShooter(alice);
            // The snowball deals its configured 3 with no draw involved; the raw 1 is ignored.
            assertEquals(3.0, standIn.server.damage(zombie, snowball, DamageCause.PROJECTILE, 1).getDamage(), 1e-9);

            Entity creeper = world.spawnEntity(world.getSpawnLocation(), EntityType.CREEPER);
            // The creeper's explosion deals 7 in place of the raw 20.
            assertEquals(7.0, standIn.server.damage(alice, creeper, DamageCause.ENTITY_EXPLOSION, 20).getDamage(), 1e-9);
        }
    }

    // Splash potions spare the thrower harmful effects and others the beneficial ones; regained
    // health is scaled to max health.
    @Test
    void splashPotionsAndRegainedHealth() throws Exception {
        // modify-splash-effected-entities lets the plugin change the intensity each splashed
        // entity receives.
        try (StandIn standIn = new StandIn(files("potions:\n  modify-splash-effected-entities: true\n", 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            standIn.run(null, "spawn zombie z1");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
            // One harmful and one beneficial potion, each thrown by Alice so it splashes her and
            // the zombie.
            for (PotionEffectType type : new PotionEffectType[]{PotionEffectType.POISON, PotionEffectType.SPEED}) {
                CraftThrownPotion potion = (CraftThrownPotion) standIn.server.getWorld().spawnEntity(alice.getLocation(), EntityType.SPLASH_POTION);
                potion.setShooter(alice);
                potion.addEffect(new PotionEffect(type, 100, 0));
                // The map must be mutable because the handler changes intensities on the event.
                PotionSplashEvent splash = new PotionSplashEvent(potion, new HashMap<>(Map.of(alice, 1.0, zombie, 1.0)));
                standIn.server.getPluginManager().callEvent(splash);
                boolean harmful = type == PotionEffectType.POISON;
                // Poison leaves Alice at 0 and the zombie at 1; speed leaves Alice at 1 and the
                // zombie at 0.
                assertEquals(harmful ? 0.0 : 1.0, splash.getIntensity(alice));
                assertEquals(harmful ? 1.0 : 0.0, splash.getIntensity(zombie));
            }

            // The amounts expected after rounding up. Satiety regains 5% of 22, so 1.1 becomes 2.
            // A magic regain of 6 gives 6/6 × 0.2 × 22 = 4.4, which becomes 5. A custom regain of
            // 4 is scaled from 20 to 22 max health, 4.4, which also becomes 5.
            double[] expected = {Math.ceil(22 * 0.05), Math.ceil(6 / 6.0 * 0.2 * 22), Math.ceil(4 / 20.0 * 22)};
            RegainReason[] reasons = {RegainReason.SATIATED, RegainReason.MAGIC, RegainReason.CUSTOM};
            for (int i = 0; i < reasons.length; i++) {
                // The magic case regains 6; the other two regain 4.
                EntityRegainHealthEvent regain = new EntityRegainHealthEvent(alice, i == 1 ? 6 : 4, reasons[i]);
                standIn.server.getPluginManager().callEvent(regain);
                assertEquals(expected[i], regain.getAmount());
            }
        }
    }

    // With the food mechanic off, a slow that stops sprinting holds the food level at 2, and the
    // level comes back when the last of two overlapping ones ends.
    @Test
    void overlappingNoSprintSlowsGiveTheFoodLevelBackWhenTheLastEnds() throws Exception {
        // With food disabled, the food level is set by the slows rather than by hunger.
        try (StandIn standIn = new StandIn(files("food:\n  enabled: false\n", 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            // 17 is the level the slows must give back.
            alice.setFoodLevel(17);
            // Both slows stop sprinting; SlowA lasts 500 ms and SlowB 2000 ms.
            hero(alice).addEffect(new SlowEffect(null, "SlowA", alice, 500, 1, false, true));
            hero(alice).addEffect(new SlowEffect(null, "SlowB", alice, 2000, 1, false, true));
            // After 25 ticks (1250 ms) SlowA has ended, but SlowB still holds food at 2.
            standIn.server.tick(25);
            assertEquals(2, alice.getFoodLevel());
            // At 50 ticks (2500 ms) both have ended, and the 17 returns.
            standIn.server.tick(25);
            assertEquals(17, alice.getFoodLevel());
        }
    }

    // A second hit on an opponent moves the end of that combat only: another hero's combat, begun
    // later, still ends on time.
    @Test
    void aRefreshedCombatDoesNotHoldBackTheEndOfAnother() throws Exception {
        // combat.time of 1000 ms is 20 ticks.
        try (StandIn standIn = new StandIn(files("combat:\n  time: 1000\n", 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            standIn.run(null, "spawn zombie z1");
            standIn.run(null, "spawn zombie z2");
            // Alice's combat begins at tick 0 and Bob's at tick 4, so Bob's is due to end at tick
            // 24.
            standIn.run(null, "hit " + alice.getName() + " z1");
            standIn.run(null, "tick 4");
            standIn.run(null, "hit " + bob.getName() + " z2");
            standIn.run(null, "tick 10");
            // Alice's second hit at tick 14 moves only her own end, to tick 34.
            standIn.run(null, "hit " + alice.getName() + " z1");
            standIn.run(null, "tick 15");
            // At tick 29, Bob's combat is over while Alice's is not.
            assertFalse(hero(bob).isInCombat());
            assertTrue(hero(alice).isInCombat());
        }
    }

    // Combat starts with a hit and ends after combat.time or at death; kills by one player stack
    // toward the death bonus, the stacks expire, and the bonus changes the damage between the two.
    @Test
    void combatDeathAndDeathBonus() throws Exception {
        // combat.time is 500 ms (10 ticks). Each Slain stack lasts 1000 ms, and two kills give the
        // death bonus, under which the victim deals 1.5 times damage and takes 0.5 times.
        String config = "combat:\n  time: 500\ndeath-bonus:\n  enabled: true\n  kill-count: 2\n  kill-expiration: 1000\n"
                + "  victim-damage: 1.5\n  victim-mitigation: 0.5\n";
        try (StandIn standIn = new StandIn(files(config, 0))) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            CraftPlayer bob = standIn.join(StandIn.newName("Bob"));
            String a = alice.getName();
            String b = bob.getName();
            Hero hero = hero(alice);
            standIn.run(null, "spawn zombie z1");
            // The first line Alice gets from her hit is the combat notice.
            assertEquals("You have entered combat!", standIn.run(alice, "hit " + a + " z1").get(0));
            // 20 ticks outlast the 10-tick combat time.
            assertEquals(List.of("You have left combat!"), standIn.run(alice, "tick 20").subList(0, 1));
            standIn.run(null, "hit z1 " + a);
            assertTrue(hero.isInCombat());
            standIn.run(null, "kill z1 " + a);
            // Alice's death ends her combat at once, well before combat.time.
            assertFalse(hero.isInCombat());

            standIn.run(null, "hold " + a + " STONE_SWORD");
            standIn.run(null, "hold " + b + " STONE_SWORD");
            // Bob's first kill of Alice leaves one Slain stack.
            standIn.run(null, "kill " + b + " " + a);
            assertEquals(1, hero.getEffectStackCount(SlainEffect.NAME));
            // 25 ticks (1250 ms) outlast the 1000 ms stack expiry.
            standIn.server.tick(25);
            assertFalse(hero.hasEffect(SlainEffect.NAME));
            // Two kills in a row reach kill-count 2, turning the stacks into the death bonus and
            // removing Slain.
            standIn.run(null, "kill " + b + " " + a);
            standIn.run(null, "kill " + b + " " + a);
            assertTrue(hero.hasEffect(DeathBonusEffect.NAME));
            assertFalse(hero.hasEffect(SlainEffect.NAME));
            standIn.server.tick(20);
            // Bob's sword hit of 5 on Alice is halved by victim-mitigation 0.5 to 2.5. Alice's 5
            // on Bob is raised by victim-damage 1.5 to 7.5.
            assertEquals(List.of(b + " hit " + a + " (2.5 damage): health 19.5/22.0"), standIn.run(null, "hit " + b + " " + a));
            assertEquals(List.of(a + " hit " + b + " (7.5 damage): health 14.5/22.0"), standIn.run(null, "hit " + a + " " + b));
        }
    }

    // Bleeding stacks up to its cap, deals its damage per stack each second through the skill
    // damage path, and goes when its stacks expire.
    @Test
    void stackingPeriodicDamageExpires() throws Exception {
        try (StandIn standIn = new StandIn(files("", 0), "MythicMobs")) {
            CraftPlayer alice = standIn.join(StandIn.newName("Ali"));
            standIn.run(null, "spawn zombie z1");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
            CharacterTemplate monster = Heroes.getInstance().getCharacterManager().getCharacter(zombie);
            Skill strike = Heroes.getInstance().getSkillManager().getSkill("Strike");
            // Applying 3 and then 4 stacks for 1500 ms leaves 5 on the zombie, though the calls
            // return 3 and 4.
            assertEquals(3, BleedingEffect.applyStacks(monster, strike, alice, 1500, 3));
            assertEquals(4, BleedingEffect.applyStacks(monster, strike, alice, 1500, 4));
            assertEquals(5, BleedingEffect.getStackCount(monster));
            standIn.server.tick(1);
            // The first bleed tick takes 5 from 20, one for each stack.
            assertEquals(15.0, zombie.getHealth());
            // 40 ticks (2 s) pass the 1500 ms expiry; the zombie ends at 10, and the chat reports
            // that the bleeding stopped.
            List<String> said = standIn.run(alice, "tick 40");
            assertEquals(10.0, zombie.getHealth());
            assertTrue(said.contains("[Skill] z1 has stopped bleeding!"), said.toString());
            assertFalse(monster.hasEffect(BleedingEffect.NAME));
        }
    }
}
