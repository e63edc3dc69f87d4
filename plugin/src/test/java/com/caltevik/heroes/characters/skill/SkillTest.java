/*
 * Tests skill casting and skill administration on a StandIn server: use text, mana costs,
 * cooldowns, warm-ups, the learn and prepare gates, level limits, race skills, and loading skill
 * jars from the skills folder. withScripts starts a server with MythicMobs and writes the
 * MythicMobs skills that the Drain and Siphon casts rely on. hero reads a player's Hero from the
 * plugin's character manager, so tests check mana, stamina and cooldowns directly instead of
 * through text. Tests that need changed or extra files start and close a StandIn on a temporary
 * folder first, or fill its skills folder, and then start a new one on that folder.
 */
package com.caltevik.heroes.characters.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SkillTest {

    /** The MythicMobs skills that the default script skills run, as a server admin writes them. */
    private static StandIn withScripts() throws Exception {
        StandIn standIn = new StandIn("MythicMobs");
        File skills = new File(standIn.server.getPluginsFolder(), "MythicMobs/Skills");
        skills.mkdirs();
        // The a=20 in HeroesDrain is the 20 stamina the target loses in the first test; both
        // skills only act on a target that passes the ENEMY condition.
        Files.writeString(new File(skills, "heroes.yml").toPath(), String.join("\n",
                "HeroesDrain:", "  TargetConditions: ['heroesTarget{t=ENEMY}']", "  Skills: ['drainStamina{a=20}']",
                "HeroesSiphon:", "  TargetConditions: ['heroesTarget{t=ENEMY}']", "  Skills: ['drainManaOverTime{a=5;d=3000;p=1000}']"));
        // The file is written after the server has started, and one tick passes before the StandIn
        // is handed to the test.
        standIn.server.tick(1);
        return standIn;
    }

    private static Hero hero(CraftPlayer player) {
        return Heroes.getInstance().getCharacterManager().getHero(player);
    }

    @Test
    void castShowsUseTextTakesManaRunsTheScriptAndStartsTheCooldown() throws Exception {
        try (StandIn standIn = withScripts()) {
            CraftPlayer caster = standIn.join(StandIn.newName("Cas"));
            CraftPlayer target = standIn.join(StandIn.newName("Tar"));
            // The target is placed 3 blocks ahead along the caster's facing, so Drain has a target
            // in front of the caster.
            target.teleport(caster.getLocation().add(caster.getLocation().getDirection().multiply(3)));

            // The first cast also grants 5 Adventurer exp and costs 20 mana, 100 to 80, while the
            // target's stamina falls by the script's 20.
            assertEquals(List.of("Adventurer: Gained 5 Exp", "[⭐] " + caster.getName() + " used Drain!"),
                    standIn.as(caster, "/skill drain"));
            assertEquals(80, hero(caster).getMana());
            assertEquals(80, hero(target).getStamina());

            List<String> again = standIn.as(caster, "/skill drain");
            assertEquals(1, again.size());
            // An immediate second cast is refused with the time left, between 4.0 and 5.0 seconds
            // by the regex, and takes no mana.
            assertTrue(again.get(0).matches("\\[⭐] Drain has (4\\.\\d|5\\.0)s until recovery!"), again.get(0));
            assertEquals(80, hero(caster).getMana());
        }
    }

    @Test
    void adminCommandsChangeWhatThePlayerMayCast() throws Exception {
        try (StandIn standIn = withScripts()) {
            CraftPlayer player = standIn.join(StandIn.newName("Adm"));
            String name = player.getName();
            assertEquals(List.of("[⭐] You must learn that skill before using!"), standIn.as(player, "/skill siphon"));
            assertEquals(List.of("Skill has been learned for Adventurer."),
                    standIn.run(null, "console hero admin skill learn " + name + " Adventurer Siphon true"));
            assertEquals(List.of("[⭐] You must prepare that skill before using!"), standIn.as(player, "/skill siphon"));
            assertEquals(List.of("Skill has been prepared."),
                    standIn.run(null, "console hero admin skill prepare " + name + " Siphon true"));

            // A warm-up: the skill is used once it has passed.
            assertEquals(List.of("[⭐] " + name + " has been slowed!", "[⭐] " + name + " begins to use Siphon!"),
                    standIn.as(player, "/skill siphon"));
            assertEquals(100, hero(player).getMana());
            // The warm-up runs on real time, so 550 milliseconds are slept before the tick that
            // lets the skill fire and ends the slow.
            Thread.sleep(550);
            assertEquals(List.of("[⭐] " + name + " used Siphon!", "[⭐] " + name + "'s speed returns to normal."),
                    standIn.run(player, "tick"));
            // Siphon's 10 mana is taken only when the warm-up ends: 100 before, 90 after.
            assertEquals(90, hero(player).getMana());

            assertEquals(List.of("Skill level changed."),
                    standIn.run(null, "console hero admin skill level " + name + " Adventurer Siphon 2"));
            // The level set by the console is read back from the hero's skill for its primary
            // class.
            assertEquals(2, hero(player).getHeroSkillForPrimary("Siphon").getLevel());
            assertEquals(List.of("Siphon's skill version: unknown"), standIn.run(null, "console hero skill version Siphon"));

            assertEquals(List.of("Skill has been unprepared."),
                    standIn.run(null, "console hero admin skill prepare " + name + " Siphon false"));
            // Unpreparing brings back the prepare refusal, and unlearning then brings back the
            // learn refusal, in the reverse order of the gates.
            assertEquals(List.of("[⭐] You must prepare that skill before using!"), standIn.as(player, "/skill siphon"));
            assertEquals(List.of("Skill has been unlearned for Adventurer."),
                    standIn.run(null, "console hero admin skill learn " + name + " Adventurer Siphon false"));
            assertEquals(List.of("[⭐] You must learn that skill before using!"), standIn.as(player, "/skill siphon"));
        }
    }

    @Test
    void castRulesRefuseWithTheirTexts() throws Exception {
        try (StandIn standIn = withScripts()) {
            CraftPlayer player = standIn.join(StandIn.newName("Rul"));
            String name = player.getName();

            // Curse needs level 5, so a level-1 player can neither cast it nor have it learned by
            // the console.
            assertEquals(List.of("[⭐] You must be level 5 to do that."), standIn.as(player, "/skill curse"));
            assertEquals(List.of(name + " can not learn the skill Curse for the class Adventurerbecause they are to low level."),
                    standIn.run(null, "console hero admin skill learn " + name + " Adventurer Curse true"));

            // At 15 mana Drain, which costs 20, is refused, no mana is taken and no Drain cooldown
            // is started.
            hero(player).setMana(15);
            assertEquals(List.of("[⭐] Not enough mana!"), standIn.as(player, "/skill drain"));
            assertEquals(15, hero(player).getMana());
            assertFalse(hero(player).getCooldowns().containsKey("Drain"));

            // Casting a warming-up skill again stops it, free, and the global cooldown follows.
            standIn.run(null, "console hero admin skill learn " + name + " Adventurer Siphon true");
            standIn.run(null, "console hero admin skill prepare " + name + " Siphon true");
            assertEquals(List.of("[⭐] " + name + " has been slowed!", "[⭐] " + name + " begins to use Siphon!"),
                    standIn.as(player, "/skill siphon"));
            assertTrue(standIn.as(player, "/skill siphon").contains("[⭐] " + name + " stopped using Siphon"));
            // Mana stays at 15, since Siphon takes its cost only once its warm-up completes.
            assertEquals(15, hero(player).getMana());
            List<String> global = standIn.as(player, "/skill drain");
            assertEquals(1, global.size());
            // The regex allows one digit before and one after the point, so the global wait shown
            // is under 10 seconds.
            assertTrue(global.get(0).matches("\\[⭐] You must wait \\d\\.\\ds before using another skill\\."), global.get(0));
        }
    }

    @Test
    void adminPreparesARaceSkill() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // Starting and closing a StandIn on the empty folder writes the default class files that
        // the next line appends to.
        new StandIn(dir).close();
        // The appended line sets prepared-use inside an indented block at the end of Elf.yml; with
        // it, the admin can prepare the Elf's Swiftness.
        Files.writeString(new File(dir, "plugins/Heroes/classes/Elf.yml").toPath(), "    prepared-use: true\n", StandardOpenOption.APPEND);
        try (StandIn standIn = new StandIn(dir)) {
            String name = standIn.join(StandIn.newName("Elf")).getName();
            standIn.run(null, "console hero admin race " + name + " Elf");
            assertEquals(List.of("Skill has been prepared."), standIn.run(null, "console hero admin skill prepare " + name + " Swiftness true"));
        }
    }

    @Test
    void potionSkillOfTheRaceKeepsItsEffectOnTheHero() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(StandIn.newName("Elf"));
            assertFalse(player.hasPotionEffect(PotionEffectType.SPEED));
            standIn.run(null, "console hero admin race " + player.getName() + " Elf");
            // Forty ticks after the race is set, the race's skill has put Speed on the player.
            standIn.server.tick(40);
            assertTrue(player.hasPotionEffect(PotionEffectType.SPEED));

            standIn.run(null, "quit " + player.getName());
            CraftPlayer back = standIn.join(player.getName());
            // After quitting and joining again, the new player object has Speed again within forty
            // ticks.
            standIn.server.tick(40);
            assertTrue(back.hasPotionEffect(PotionEffectType.SPEED));
        }
    }

    /** A skill as a jar names it; the class is on the test class path too. */
    public static class JarSkill extends ActiveSkill {
        /**
         * Registers the skill under the name Jarred, which the loader test looks for.
         */
        public JarSkill(Heroes plugin) {
            super(plugin, "Jarred");
        }

        @Override
        public String getDescription(Hero hero) {
            return "";
        }

        @Override
        public SkillResult use(Hero hero, String[] args) {
            // Returns NORMAL and does nothing else; the skill only has to load.
            return SkillResult.NORMAL;
        }
    }

    /**
     * Writes a jar whose manifest has a version and, when skillClass is not null, a Skill-Class
     * entry naming the class to load.
     */
    private static void writeJar(File file, String skillClass) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (skillClass != null) {
            manifest.getMainAttributes().putValue("Skill-Class", skillClass);
        }
        // The stream is closed at once, so the jar holds the manifest and no entries.
        new JarOutputStream(new FileOutputStream(file), manifest).close();
    }

    @Test
    void skillJarsThatCannotBeLoadedAreSkippedAndTheOthersLoad() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        File skills = new File(dir, "plugins/Heroes/skills");
        skills.mkdirs();
        // Four cases in name order: a file that is not a jar, a manifest without Skill-Class, a
        // Skill-Class naming a class that does not exist, and one naming JarSkill, which the test
        // class path holds.
        Files.writeString(new File(skills, "a-broken.jar").toPath(), "not a jar");
        writeJar(new File(skills, "b-nameless.jar"), null);
        writeJar(new File(skills, "c-missing.jar"), "com.example.NoSuchSkill");
        writeJar(new File(skills, "d-good.jar"), JarSkill.class.getName());
        try (StandIn standIn = new StandIn(dir)) {
            SkillManager skillManager = Heroes.getInstance().getSkillManager();
            assertTrue(skillManager.isLoaded("Jarred"));
            assertTrue(skillManager.isLoaded("Swiftness"));
            // Only Jarred from the good jar and Swiftness load; a count of 2 shows that none of
            // the failing jars added a skill and that loading went on past them.
            assertEquals(2, skillManager.getSkills().size());
        }
    }
}
