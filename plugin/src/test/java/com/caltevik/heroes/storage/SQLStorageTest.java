/*
 * Storage tests that run a StandIn against a MariaDB database on localhost:3306, reached through
 * the JDBC mysql URL with database, user and password all named heroes. Each test starts a server,
 * changes a hero and lets the server stop so queued saves finish. It then checks the tables
 * through rows or awaitRows, or starts a new StandIn and checks the loaded hero. Tests whose files
 * must survive between starts pass the same temporary folder to each StandIn.
 */
package com.caltevik.heroes.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.HeroClass.ExperienceType;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Heroes kept in MariaDB by SQLStorage: saves made on one start of the server, checked in the tables
 * and in the hero loaded on a new start (stopping the server waits for the saves still queued).
 */
class SQLStorageTest {

    /** The rows of the query, each its columns joined by '|'. */
    static List<String> rows(String sql, Object... params) throws SQLException {
        // A new connection on every call, closed together with the statement when the method
        // returns.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/heroes", "heroes", "heroes");
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, params[i]);
            }
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each row becomes one string with columns in select order, so tests can
                    // compare it with literals like "127|0|0|1".
                    StringBuilder row = new StringBuilder(rs.getString(1));
                    // The column count comes from the result's metadata, so any select works here.
                    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.append('|').append(rs.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }

    /** Polls the query until it gives the rows expected, or five seconds have passed. */
    static List<String> awaitRows(List<String> expected, String sql, Object... params) throws Exception {
        // One read at once, then up to 50 more reads 100 ms apart, about five seconds in all.
        List<String> rows = rows(sql, params);
        for (int i = 0; i < 50 && !rows.equals(expected); i++) {
            Thread.sleep(100);
            rows = rows(sql, params);
        }
        // Returns the last rows read even if they never matched, so the caller's assertEquals
        // shows what was there.
        return rows;
    }

    /** The connection pools open in this JVM: each keeps a housekeeper thread. */
    static long pools() {
        // Counted before and after a server's life, to check the storage's pool is closed when the
        // server stops.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().endsWith(" housekeeper")).count();
    }

    static Hero hero(CraftPlayer player) {
        return Heroes.getInstance().getCharacterManager().getHero(player);
    }

    static HeroClass heroClass(String name) {
        return Heroes.getInstance().getClassManager().getClass(name);
    }

    @Test
    void newHeroIsStoredAndReturnsWithRaceExpAttributeAndMana() throws Exception {
        String name = StandIn.newName("New");
        // Pool count before the server starts, compared once it has stopped.
        long pools = pools();
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(name);
            Hero hero = hero(player);
            // A new hero starts with 100 mana and 100 stamina.
            assertEquals(100, hero.getMana());
            assertEquals(100, hero.getStamina());
            int id = hero.getDatabaseID();
            // The hero's meta row is found by UUID and holds its database id and name.
            assertEquals(List.of(id + "|" + name), rows("SELECT HeroID, UserName FROM HC_HeroMeta WHERE UUID=?", player.getUniqueId().toString()));
            // The join's address is kept as four octets, here 127.0.0.1.
            assertEquals(List.of("127|0|0|1"), rows("SELECT Octet1, Octet2, Octet3, Octet4 FROM HC_PlayerIP WHERE HeroID=?", id));
            // A new hero gets the default primary, profession and race, each read back by class
            // id.
            assertEquals(List.of("Adventurer|Crafter|Human"), rows("SELECT p.ClassName, s.ClassName, r.ClassName FROM RPG_HeroInfo i"
                    + " JOIN RPG_ClassIndex p ON p.ClassID=i.CurrentPrimary JOIN RPG_ClassIndex s ON s.ClassID=i.CurrentProfession"
                    + " JOIN RPG_ClassIndex r ON r.ClassID=i.CurrentRace WHERE i.HeroID=?", id));

            // The race change needs the permission for that race.
            standIn.run(null, "perm " + name + " heroes.races.elf true");
            standIn.as(player, "/hero race Elf");
            // The change takes effect only after /hero confirm.
            assertTrue(standIn.as(player, "/hero confirm").contains("You are reborn as a Elf!"));
            // 37.5 admin exp, which the reload shows on both Adventurer and Elf.
            hero.gainExp(37.5, ExperienceType.ADMIN, player.getLocation());
            standIn.as(player, "/attribute add strength");
            // One point spent on strength, leaving none.
            assertEquals(List.of("You have successfully allocated your attribute allocation points!"), standIn.as(player, "/attribute add confirm"));
            // Mana 60, saved on quit and read back on the next start.
            hero.setMana(60);
            standIn.run(null, "quit " + name);
        }
        // Stopping closes the storage's connection pool.
        for (int i = 0; i < 50 && pools() > pools; i++) {
            Thread.sleep(100);
        }
        assertEquals(pools, pools());
        // A second start on the same database loads the hero anew.
        try (StandIn standIn = new StandIn()) {
            Hero hero = hero(standIn.join(name));
            assertEquals("Elf", hero.getRaceClass().getName());
            assertEquals(37.5, hero.getExperience(heroClass("Adventurer")));
            assertEquals(37.5, hero.getExperience(heroClass("Elf")));
            assertEquals(1, hero.getAllocatedAttributeValue(AttributeType.STRENGTH));
            assertEquals(0, hero.getAllocationPoints());
            assertEquals(60, hero.getMana());
        }
    }

    // The name is the key of HC_HeroMeta: an earlier account that held it gives it up and keeps its hero.
    @Test
    void aNewPlayerWithTheNameOfAnEarlierAccountIsStored() throws Exception {
        String name = StandIn.newName("Was");
        // A random UUID for an account that is not on the server and holds the name first.
        String earlier = UUID.randomUUID().toString();
        try (StandIn standIn = new StandIn()) {
            // Inserts the earlier account's row directly, before the join.
            try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/heroes", "heroes", "heroes");
                 PreparedStatement ps = c.prepareStatement("INSERT INTO HC_HeroMeta(UUID, UserName) VALUES (?,?)")) {
                ps.setString(1, earlier);
                ps.setString(2, name);
                ps.executeUpdate();
            }
            CraftPlayer player = standIn.join(name);
            int id = hero(player).getDatabaseID();
            // The new player's row now carries the name.
            assertEquals(List.of(id + "|" + name), rows("SELECT HeroID, UserName FROM HC_HeroMeta WHERE UUID=?", player.getUniqueId().toString()));
            assertEquals(List.of("Adventurer"), rows("SELECT ClassName FROM RPG_HeroInfo i JOIN RPG_ClassIndex p ON p.ClassID=i.CurrentPrimary WHERE i.HeroID=?", id));
            // The earlier account's row stays, under its own UUID.
            assertEquals(1, rows("SELECT HeroID FROM HC_HeroMeta WHERE UUID=?", earlier).size());
        }
    }

    @Test
    void aStoredRaceWhoseFileIsGoneLoadsAsTheDefaultRace() throws Exception {
        String name = StandIn.newName("Gon");
        // One folder shared by both starts, so a class file present after the first start can be
        // removed before the second.
        File dir = Files.createTempDirectory("heroes-server").toFile();
        try (StandIn standIn = new StandIn(dir)) {
            standIn.join(name);
            // The admin command sets Elf without the permission or confirm steps.
            standIn.run(null, "console hero admin race " + name + " Elf");
            standIn.run(null, "quit " + name);
        }
        // delete returns true only if the file existed.
        assertTrue(new File(dir, "plugins/Heroes/classes/Elf.yml").delete());
        try (StandIn standIn = new StandIn(dir)) {
            CraftPlayer player = standIn.join(name);
            // Without Elf.yml, the stored race falls back to the default Human, which /hero info
            // also shows.
            assertEquals("Human", hero(player).getRaceClass().getName());
            assertTrue(standIn.as(player, "/hero info").contains("Lv. 1 Adventurer, Lv. 1 Crafter, Human"));
        }
    }

    @Test
    void savesOfAHeroInPlayReturn() throws Exception {
        String name = StandIn.newName("Sav");
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(name);
            Hero hero = hero(player);
            // STICK gets two skills; SHEARS is bound and then unbound, so its removal must be
            // saved too.
            hero.bind(Material.STICK, new String[]{"Bolt", "Heal"});
            hero.bind(Material.SHEARS, new String[]{"Heal"});
            hero.unbind(Material.SHEARS);
            // A skill setting and two cooldowns ten minutes ahead; Heal's cooldown is then
            // removed.
            hero.setSkillSetting("Bolt", "uses", "three");
            hero.setCooldown("Bolt", System.currentTimeMillis() + 600000);
            hero.setCooldown("Heal", System.currentTimeMillis() + 600000);
            hero.removeCooldown("Heal");
            hero.setVerboseExp(false);
            hero.setVerboseMana(true);
            hero.setVerboseStamina(true);
            hero.setVerboseSkills(false);
            // 20 admin exp, which the reload shows on Crafter.
            hero.gainExp(20, ExperienceType.ADMIN, player.getLocation());
            hero.setMastered(heroClass("Crafter"));
            hero.setAllocationPoints(4);
            hero.setMana(70);
            hero.setStamina(80);
            // The periodic save of mana and stamina, once a minute.
            standIn.server.tick(20 * 60);
            // Whatever mana and stamina the hero holds after regeneration is what the periodic
            // save must have written.
            List<String> held = List.of(hero.getMana() + "|" + hero.getStamina());
            assertEquals(held, awaitRows(held, "SELECT Mana, Stamina FROM RPG_HeroInfo WHERE HeroID=?", hero.getDatabaseID()));
            // Saved when the server stops with the player still on it.
            hero.setMana(40);
        }
        try (StandIn standIn = new StandIn()) {
            Hero hero = hero(standIn.join(name));
            // Bound skills come back in their order.
            assertArrayEquals(new String[]{"Bolt", "Heal"}, hero.getBinds().get(Material.STICK));
            assertNull(hero.getBinds().get(Material.SHEARS));
            // Skill names in settings and cooldowns are read back in lowercase.
            assertEquals("three", hero.getSkillSettings().get("bolt").get("uses"));
            assertNotNull(hero.getCooldown("bolt"));
            // The removed cooldown stays gone.
            assertNull(hero.getCooldown("heal"));
            assertFalse(hero.isVerboseExp());
            assertTrue(hero.isVerboseMana());
            assertTrue(hero.isVerboseStamina());
            assertFalse(hero.isVerboseSkills());
            assertEquals(20, hero.getExperience(heroClass("Crafter")));
            assertTrue(hero.hasMastered(heroClass("Crafter")));
            assertEquals(4, hero.getAllocationPoints());
            assertEquals(40, hero.getMana());
        }
    }

    @Test
    void resetsAndSkillRowsReturn() throws Exception {
        String name = StandIn.newName("Skl");
        // One folder for all three starts, so the edited class file is read by the later ones.
        File dir = Files.createTempDirectory("heroes-server").toFile();
        try (StandIn standIn = new StandIn(dir)) {
            CraftPlayer player = standIn.join(name);
            Hero hero = hero(player);
            // Each value set here is cleared before the server stops, so the saves must carry the
            // clears.
            hero.gainExp(30, ExperienceType.ADMIN, player.getLocation());
            hero.setMastered(heroClass("Crafter"));
            hero.modifyAttribute(AttributeType.STRENGTH, 2, 0);
            hero.setAllocationPoints(3);
            hero.bind(Material.STICK, new String[]{"Bolt"});
            hero.setCooldown("Bolt", System.currentTimeMillis() + 600000);
            hero.clearExperience();
            hero.clearMasteries();
            hero.clearAllClassAttributeAllocations();
            hero.clearAllClassAllocationPoints();
            hero.clearBinds();
            hero.clearCooldowns();
        }
        // Two skills the Adventurer learns and prepares.
        File data = new File(dir, "plugins/Heroes");
        // Declares two potion skills, Swift and Leap.
        try (FileWriter out = new FileWriter(new File(data, "potion-skills.yml"))) {
            out.write("Swift:\n  effects:\n    SPEED: 1\nLeap:\n  effects:\n    JUMP: 1\n");
        }
        // Opened for appending, so these lines land after the Adventurer file's existing lines.
        // They allow two prepared skills, each costing 1 to prepare.
        try (FileWriter out = new FileWriter(new File(data, "classes/Adventurer.yml"), true)) {
            out.write("skill-prepare-limit: 2\npermitted-skills:\n");
            for (String skill : new String[]{"Swift", "Leap"}) {
                out.write("  " + skill + ":\n    learned-use: true\n    prepared-use: true\n    prepare-cost: 1\n");
            }
        }
        try (StandIn standIn = new StandIn(dir)) {
            Hero hero = hero(standIn.join(name));
            // Every cleared value comes back empty or zero.
            assertEquals(0, hero.getExperience(heroClass("Adventurer")));
            assertFalse(hero.hasMastered(heroClass("Crafter")));
            assertEquals(0, hero.getAllocatedAttributeValue(AttributeType.STRENGTH));
            assertEquals(0, hero.getAllocationPoints());
            assertTrue(hero.getBinds().isEmpty());
            assertTrue(hero.getCooldowns().isEmpty());
            // Each skill is learned, prepared and suppressed in turn.
            for (String skill : new String[]{"Swift", "Leap"}) {
                standIn.run(null, "console hero admin skill learn " + name + " Adventurer " + skill + " true");
                standIn.run(null, "console hero admin skill prepare " + name + " " + skill + " true");
                hero.setSuppressed(Heroes.getInstance().getSkillManager().getSkill(skill), true);
            }
            // Leap is then unlearned, unprepared and unsuppressed, so only Swift's state remains.
            assertEquals(List.of("Skill has been unlearned for Adventurer."), standIn.run(null, "console hero admin skill learn " + name + " Adventurer Leap false"));
            assertEquals(List.of("Skill has been unprepared."), standIn.run(null, "console hero admin skill prepare " + name + " Leap false"));
            hero.setSuppressed(Heroes.getInstance().getSkillManager().getSkill("Leap"), false);
        }
        try (StandIn standIn = new StandIn(dir)) {
            Hero hero = hero(standIn.join(name));
            assertTrue(hero.getHeroSkillForClass("Adventurer", "Swift").isLearned());
            assertFalse(hero.getHeroSkillForClass("Adventurer", "Leap").isLearned());
            // Prepared skills come back lowercased, while suppressed skills keep their case.
            assertEquals(Set.of("swift"), hero.getPreparedSkills());
            assertEquals(Set.of("Swift"), hero.getSuppressedSkills());
        }
    }
}
