/*
 * Persists hero state in a MySQL database reached through a Hikari connection pool: it creates its
 * tables on construction and can load a whole hero back from them. HC_HeroMeta assigns each
 * player's HeroID, which every other hero table references. Most write methods return at once and
 * queue a DbUpdate on the single-thread executor, which builds its statement from the hero's state
 * only when the task runs. The loads, createHero, updatePlayerMetadata and getHeroID run on the
 * calling thread instead. Class names are stored as ClassID numbers, which getClassID and
 * getClassName translate through two caches shared by every thread. A Bukkit timer saves mana and
 * stamina periodically, and shutdown cancels it, drains the queue with a final save and then
 * closes the pool.
 */
package com.caltevik.heroes.storage.managers;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.hikari.HikariConfig;
import com.caltevik.heroes.libs.hikari.HikariDataSource;
import com.caltevik.heroes.storage.Storage;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Implements the Storage calls for the SQL backend. Every hero row it writes is keyed by the
 * hero's database ID, and each hero table's foreign key references HC_HeroMeta, so that ID must
 * already exist there.
 */
public class SQLStorage extends Storage {

    /**
     * Shared by the constructor, the executor tasks, the timer task and the synchronous loads.
     * Each operation borrows a connection in try-with-resources, so the connection goes back to
     * the pool even when the statement fails.
     */
    private final HikariDataSource ds;
    /**
     * Timer delay and period in server ticks: 20 * 60 = 1200 ticks, which at the nominal 20 ticks
     * per second is 60 seconds.
     */
    private final int               SAVE_INTERVAL = 20 * 60;
    /**
     * Handle of the repeating mana and stamina save, kept so shutdown can cancel it by task ID.
     */
    private final BukkitTask        id;
    /**
     * Cache from class name to ClassID, filled by getClassID. The maps are concurrent because
     * lookups come both from the executor thread and from callers of the synchronous methods.
     */
    private final ConcurrentHashMap<String, Integer> classMap        = new ConcurrentHashMap<>();
    /**
     * Reverse cache from ClassID to name. getClassID fills it together with classMap, while
     * getClassName only reads it, so an ID is found here only after getClassID has seen its name.
     */
    private final ConcurrentHashMap<Integer, String> classMapInverted = new ConcurrentHashMap<>();

    /**
     * Table definitions run in list order at startup. HC_HeroMeta and RPG_ClassIndex come before
     * every table whose foreign keys reference them, because a referencing table cannot be created
     * before its target. IF NOT EXISTS leaves existing tables and their data untouched on a rerun,
     * so a column change here does not reach a database that already holds the table.
     */
    private static final List<String> CREATE_TABLE_SQL = Arrays.asList(
            "CREATE TABLE IF NOT EXISTS HC_HeroMeta (HeroID INTEGER NOT NULL AUTO_INCREMENT," +
                    "UUID VARCHAR(36) ," +
                    "UserName VARCHAR(32) NOT NULL ," +
                    "JoinDate DATETIME ," +
                    "LastLogin DATETIME ," +
                    "LastServerJoined VARCHAR(32) ," +
                    "TimePlayed DATETIME ," +
                    "PRIMARY KEY (UserName), UNIQUE KEY (HeroID), UNIQUE KEY (UUID))",

            "CREATE TABLE IF NOT EXISTS HC_PlayerIP (HeroID INTEGER NOT NULL AUTO_INCREMENT," +
                    "Octet1 TINYINT UNSIGNED, " +
                    "Octet2 TINYINT UNSIGNED, " +
                    "Octet3 TINYINT UNSIGNED, " +
                    "Octet4 TINYINT UNSIGNED, " +
                    "LastJoin DATETIME, " +
                    "PRIMARY KEY (HeroID,Octet1,Octet2,Octet3,Octet4), " +
                    "FOREIGN KEY (HeroID) references HC_HeroMeta(HeroID)) ",

            "CREATE TABLE IF NOT EXISTS RPG_ClassIndex (ClassID INT NOT NULL AUTO_INCREMENT," +
                    "ClassName VARCHAR(32) NOT NULL ," +
                    "PRIMARY KEY (ClassName), UNIQUE KEY (ClassID))",

            "CREATE TABLE IF NOT EXISTS `RPG_HeroInfo` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `Mana` INT NOT NULL," +
                    "  `Stamina` INT NOT NULL," +
                    "  `CurrentPrimary` INT NOT NULL," +
                    "  `CurrentProfession` INT," +
                    "  `CurrentRace` INT," +
                    "  `VerboseExp` TINYINT(1) NOT NULL DEFAULT true," +
                    "  `VerboseMana` TINYINT(1) NOT NULL DEFAULT true," +
                    "  `VerboseStamina` TINYINT(1) NOT NULL DEFAULT true," +
                    "  `VerboseSkills` TINYINT(1) NOT NULL DEFAULT true," +
                    "  PRIMARY KEY (`HeroID`), "+
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex1_idx` (`CurrentPrimary` ASC), " +
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex2_idx` (`CurrentProfession` ASC), " +
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex3_idx` (`CurrentRace` ASC), " +
                    "  CONSTRAINT `fk_RPG_HeroInfo_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`), " +
                    "  CONSTRAINT `fk_RPG_HeroInfo_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`CurrentPrimary`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`), " +
                    "  CONSTRAINT `fk_RPG_HeroInfo_RPG_ClassIndex2`" +
                    "    FOREIGN KEY (`CurrentProfession`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`), " +
                    "  CONSTRAINT `fk_RPG_HeroInfo_RPG_ClassIndex3`" +
                    "    FOREIGN KEY (`CurrentRace`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS RPG_PlayerBinds (HeroID INTEGER NOT NULL," +
                    "SkillName VARCHAR(255) NOT NULL ," +
                    "ToolID VARCHAR(32) NOT NULL ," +
                    "PRIMARY KEY (HeroID,ToolID)," +
                    "FOREIGN KEY (HeroID) references HC_HeroMeta(HeroID))",

            "CREATE TABLE IF NOT EXISTS `RPG_PlayerClasses` (" +
                    "  `HeroID` INT NOT NULL," +
                    "  `ClassID` INT NOT NULL," +
                    "  `Exp` DOUBLE NOT NULL," +
                    "Mastery BOOL DEFAULT false, " +
                    "  INDEX `fk_RPG_PlayerClass_HC_HeroMeta1_idx` (`HeroID` ASC), " +
                    "  PRIMARY KEY (`HeroID`, `ClassID`), " +
                    "  INDEX `fk_RPG_PlayerClass_RPG_ClassIndex1_idx` (`ClassID` ASC), " +
                    "  CONSTRAINT `fk_RPG_PlayerClass_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`), " +
                    "  CONSTRAINT `fk_RPG_PlayerClass_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`ClassID`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_PlayerCooldowns` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `SkillName` VARCHAR(32) NOT NULL," +
                    "  `CooldownTime` LONG NOT NULL," +
                    "  INDEX `fk_RPG_PlayerCooldowns_HC_HeroMeta1_idx` (`HeroID` ASC), " +
                    "  PRIMARY KEY (`HeroID`, `SkillName`), " +
                    "  CONSTRAINT `fk_RPG_PlayerCooldowns_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_Attribute` (" +
                    "  `HeroID` INT NOT NULL," +
                    "  `Type` VARCHAR(45) NOT NULL," +
                    "  `Value` INT NOT NULL," +
                    "  INDEX `fk_RPG_Attribute_HC_HeroMeta1_idx` (`HeroID` ASC), " +
                    "  PRIMARY KEY (`HeroID`, `Type`), " +
                    "  CONSTRAINT `fk_RPG_Attribute_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_AllocationPoints` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `ClassID` INT NOT NULL," +
                    "  `Points` INT NOT NULL," +
                    "  PRIMARY KEY (`HeroID`, `ClassID`), " +
                    "  INDEX `fk_RPG_AllocationPoints_RPG_ClassIndex1_idx` (`ClassID` ASC), " +
                    "  CONSTRAINT `fk_RPG_AllocationPoints_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`), " +
                    "  CONSTRAINT `fk_RPG_AllocationPoints_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`ClassID`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_SkillSettings` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `SkillName` VARCHAR(45) NOT NULL," +
                    "  `SkillKey` VARCHAR(45) NOT NULL," +
                    "  `Value` BLOB NOT NULL," +
                    "  INDEX `fk_RPG_SkillSettings_HC_HeroMeta1_idx` (`HeroID` ASC), " +
                    "  PRIMARY KEY (`HeroID`, `SkillName`, `SkillKey`), " +
                    "  CONSTRAINT `fk_RPG_SkillSettings_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_SuppressedSkill` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `Skill` VARCHAR(32) NOT NULL," +
                    "  CONSTRAINT `fk_RPG_SuppressedSkills_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",


            "CREATE TABLE IF NOT EXISTS `RPG_LearnedSkills` (" +
                    "  `HeroID` INT NOT NULL," +
                    "  `ClassID` INT NOT NULL," +
                    "  `Skill` VARCHAR(32) NOT NULL," +
                    "Level INT NOT NULL, " +
                    "  INDEX `fk_RPG_LearnedSkill_HC_HeroMeta1_idx` (`HeroID` ASC), " +
                    "  PRIMARY KEY (`HeroID`, `ClassID`, `Skill`), " +
                    "  INDEX `fk_RPG_LearnedSkill_RPG_ClassIndex1_idx` (`ClassID` ASC), " +
                    "  CONSTRAINT `fk_RPG_LearnedSkill_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`), " +
                    "  CONSTRAINT `fk_RPG_LearnedSkill_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`ClassID`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_PreparedSkills` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `Skill` VARCHAR(32) NOT NULL," +
                    "  CONSTRAINT `fk_RPG_PreparedSkills_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
                    "  UNIQUE INDEX `uk_RPG_PreparedSkills1` (`HeroID`,`Skill`))" +
                    "ENGINE = InnoDB;");

    // One thread, so that the saves reach the database in the order they are made.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Reads the connection settings from the plugin config, opens the pool, creates the tables and
     * then starts the repeating save. The pool must exist before the table loop and the timer,
     * because both use it.
     */
    public SQLStorage(Heroes plugin) {
        super(plugin, "SQLStorage");
        HikariConfig config = new HikariConfig();
        // Without a database.poolsize entry, the pool holds at most 10 connections.
        config.setMaximumPoolSize(this.plugin.getConfig().getInt("database.poolsize", 10));


        // Hikari builds connections through this MySQL DataSource class, configured by the
        // properties that follow rather than by a JDBC URL.
        config.setDataSourceClassName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
        config.addDataSourceProperty("serverName", this.plugin.getConfig().getString("database.url"));
        config.addDataSourceProperty("port", this.plugin.getConfig().getString("database.port"));
        config.addDataSourceProperty("databaseName", this.plugin.getConfig().getString("database.db"));
        config.addDataSourceProperty("user", this.plugin.getConfig().getString("database.username"));
        config.addDataSourceProperty("password", this.plugin.getConfig().getString("database.password"));
        config.addDataSourceProperty("autoDeserialize",true);

        ds = new HikariDataSource(config);

        // Each definition gets its own connection and try block, so a failing CREATE is printed
        // and the loop still attempts the rest.
        for (String s : CREATE_TABLE_SQL){
            try (Connection c = ds.getConnection()){
                try (PreparedStatement ps = c.prepareStatement(s)){
                    ps.executeUpdate();
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }
        }
        // runTaskTimerAsynchronously runs HeroSaveTask off the main server thread, first after
        // SAVE_INTERVAL ticks and then every SAVE_INTERVAL ticks; the returned task is stored in
        // id for shutdown.
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        //Saves mana and stamina to database every minute
        id = scheduler.runTaskTimerAsynchronously(plugin, new HeroSaveTask(), SAVE_INTERVAL, SAVE_INTERVAL);
    }

    /**
     * Returns the ClassID for a class name in up to three steps: it looks in classMap, then
     * selects from RPG_ClassIndex, then inserts the name so the database assigns an AUTO_INCREMENT
     * ID. The second and third steps run only on a cache miss, and each success fills both caches.
     * If every step leaves the name uncached, for example because the connection fails, it returns
     * 0.
     */
    private int getClassID(String name){
        if (!classMap.containsKey(name)){
            try (Connection c = ds.getConnection()){
                try (PreparedStatement ps = c.prepareStatement("SELECT * FROM RPG_ClassIndex WHERE ClassName=?")){
                    ps.setString(1,name);
                    try (ResultSet rs = ps.executeQuery()){
                        if (rs.next()){
                            int id = rs.getInt("ClassID");
                            classMap.put(name,id);
                            classMapInverted.put(id,name);
                        }
                    }
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }
            // Reached when the SELECT found no row or failed. ClassName is the primary key, so if
            // another caller stored the same name in the meantime, the ON DUPLICATE KEY clause
            // makes this a no-op update instead of a duplicate-key error.
            if (!classMap.containsKey(name)){
                try (Connection c = ds.getConnection()){
                    try (PreparedStatement ps = c.prepareStatement("INSERT INTO RPG_ClassIndex(ClassName) VALUES (?) ON DUPLICATE KEY UPDATE ClassName=VALUES(ClassName)", Statement.RETURN_GENERATED_KEYS)){
                        ps.setString(1,name);
                        ps.executeUpdate();
                        try (ResultSet rs = ps.getGeneratedKeys()){
                            if (rs.next()){
                                int id = rs.getInt(1);
                                classMap.put(name,id);
                                classMapInverted.put(id,name);
                            }
                        }
                    }
                }
                catch (SQLException e){
                    e.printStackTrace();
                }
            }
        }
        return classMap.containsKey(name) ? classMap.get(name) : 0;
    }

    /**
     * Returns the class name for a ClassID, from classMapInverted or from RPG_ClassIndex on a
     * miss. The queried name is not stored, so repeated misses each query the database. Returns
     * null when no row matches or the query fails, and the loaders pass that on to
     * ClassManager.getClass.
     */
    private String getClassName(int id){
        if (classMapInverted.containsKey(id)){
            return classMapInverted.get(id);
        }
        else {
            String name = null;
            try (Connection c = ds.getConnection()) {
                try (PreparedStatement ps = c.prepareStatement("SELECT * FROM RPG_ClassIndex WHERE ClassID=?")) {
                    ps.setInt(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            name = rs.getString("ClassName");
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return name;
        }
    }



    /**
     * Template for a single write statement: subclasses supply prepareUpdate, and run borrows a
     * connection, executes the statement and closes both. An SQLException is printed and
     * swallowed, so the executor thread survives and the next queued write still runs. Because
     * prepareUpdate is called inside run, each value it reads from a Hero is the value when the
     * task executes, not when the write was queued.
     */
    abstract class DbUpdate implements Runnable{
        @Override
        public void run() {
            // The returned statement is opened in its own resource block, so it is closed before
            // the connection even when executeUpdate throws.
            try(Connection c = ds.getConnection()){
                try (PreparedStatement s = prepareUpdate(c)){
                    s.executeUpdate();
                }
            }
            catch (SQLException e){
                e.printStackTrace();
            }

        }
        /**
         * Called on the executor thread with a pooled connection. It must return a statement with
         * every parameter set; any SQLException it throws is handled by run.
         */
        abstract PreparedStatement prepareUpdate(Connection c) throws SQLException;
    }

    /**
     * Upserts the experience and mastery flag for one hero class, keyed by HeroID and ClassID.
     * getClassID runs on the executor thread, so the first save for a new class may insert its
     * RPG_ClassIndex row there.
     */
    @Override
    public void saveHeroXP(final Hero hero, final HeroClass hc) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "INSERT INTO RPG_PlayerClasses(HeroID, ClassID, Exp, Mastery) VALUES(?,?,?,?)ON DUPLICATE KEY UPDATE Exp=VALUES(Exp), Mastery=VALUES(Mastery)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setInt(2, getClassID(hc.getName()));
                s.setDouble(3, hero.getExperience(hc));
                s.setBoolean(4,hero.hasMastered(hc));
                return s;
            }
        });
    }

    /**
     * Points one of the three RPG_HeroInfo class columns at the given class. race is tested first,
     * so race=true selects CurrentRace even when secondary is also true; race=false with
     * secondary=true selects CurrentProfession, and both false select CurrentPrimary. This is an
     * UPDATE, so a hero without the RPG_HeroInfo row that createHero writes is left unchanged.
     */
    @Override
    public void saveHeroClass(final Hero hero, final HeroClass hc, final boolean secondary, final boolean race) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = race ? "UPDATE RPG_HeroInfo SET CurrentRace=? WHERE HeroID=?" :
                secondary ? "UPDATE RPG_HeroInfo SET CurrentProfession=? WHERE HeroID=?"
                        : "UPDATE RPG_HeroInfo SET CurrentPrimary=? WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, getClassID(hc.getName()));
                s.setInt(2, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Deletes the bind stored for one tool, matched by the material's enum name, which is the same
     * string saveHeroBind writes to ToolID.
     */
    @Override
    public void destroyHeroBind(final Hero hero, final Material material) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement("DELETE FROM RPG_PlayerBinds WHERE HeroID=? AND ToolID=?");
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, material.name());
                return s;
            }
        });
    }

    /**
     * Stores the skills bound to a tool as one comma-joined string. HeroID and ToolID form the
     * primary key, so a second bind on the same tool replaces SkillName rather than adding a row.
     */
    @Override
    public void saveHeroBind(final Hero hero, final Material material, final String[] skills) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_PlayerBinds(HeroID, SkillName, ToolID) VALUES (?,?,?) ON DUPLICATE KEY UPDATE SkillName=VALUES(SkillName)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                // Appends "," plus each skill after the first, so {"fireball", "heal"} becomes
                // "fireball,heal", the form loadBinds splits on commas. An empty array leaves
                // bindsString null and binds SQL NULL.
                String bindsString = null;
                for (String skill : skills) {
                    if (bindsString == null) {
                        bindsString = skill;
                    } else {
                        bindsString += "," + skill;
                    }
                }
                s.setString(2, bindsString);
                s.setString(3, material.name());
                return s;
            }
        });
    }

    /**
     * Removes every bind row for the hero, across all tools.
     */
    @Override
    public void clearHeroBinds(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement("DELETE FROM RPG_PlayerBinds WHERE HeroID=?");
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Upserts one skill setting under the key (HeroID, SkillName, SkillKey); a repeat save changes
     * only Value.
     */
    @Override
    public void saveHeroSkillSettings(final Hero hero, final String skillName, final String node, final Object val) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_SkillSettings(HeroID, SkillName, SkillKey, Value) VALUES(?,?,?,?)ON DUPLICATE KEY UPDATE Value=VALUES(Value)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, skillName);
                s.setString(3, node);
                // setObject lets the driver choose how val is written to the BLOB column;
                // loadSkillSettings reads it back with getObject.
                s.setObject(4,val);
                return s;
            }
        });
    }

    /**
     * Upserts one allocated attribute keyed by HeroID and the attribute's enum name. The table key
     * has no ClassID, so the stored value is per hero, not per class.
     */
    @Override
    public void saveHeroAttribute(final Hero hero, final HeroClass heroClass, final AttributeType attributeType, final int value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_Attribute(HeroID, Type, Value) VALUES(?,?,?)ON DUPLICATE KEY UPDATE Value=VALUES(Value)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                // This enum name is what loadAttributes later passes to
                // AttributeType.matchAttribute.
                s.setString(2, attributeType.name());
                s.setInt(3, value);
                return s;
            }
        });
    }

    /**
     * Sets every stored attribute value for the hero to 0 but keeps the rows, so loadAttributes
     * still sees each type.
     */
    @Override
    public void resetHeroAttribute(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "UPDATE RPG_Attribute SET Value=0 WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Upserts the cooldown time for one skill; loadCooldowns passes the stored long back to
     * hero.setCooldown unchanged.
     */
    @Override
    public void saveHeroCooldown(final Hero hero, final String name, final long cooldown) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_PlayerCooldowns(HeroID, SkillName, CooldownTime) VALUES (?,?,?) ON DUPLICATE KEY UPDATE CooldownTime=VALUES(CooldownTime)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, name);
                s.setLong(3, cooldown);
                return s;
            }
        });

    }

    /**
     * Deletes all of the hero's cooldown rows, whereas removeHeroCooldown deletes only one skill's
     * row.
     */
    @Override
    public void clearHeroCooldowns(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "DELETE FROM RPG_PlayerCooldowns WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Deletes one skill's cooldown row; nothing changes when there is none.
     */
    @Override
    public void removeHeroCooldown(final Hero hero, final String name) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "DELETE FROM RPG_PlayerCooldowns WHERE HeroID=? AND SkillName=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, name);
                return s;
            }
        });
    }

    /**
     * Upserts the points for one class, keyed by HeroID and ClassID.
     */
    @Override
    public void saveHeroAllocationPoint(final Hero hero, final HeroClass heroClass, final int value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_AllocationPoints(HeroID, ClassID, Points) VALUES(?,?,?)ON DUPLICATE KEY UPDATE Points=VALUES(Points)";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setInt(2, getClassID(heroClass.getName()));
                s.setInt(3, value);
                return s;
            }
        });
    }

    /**
     * Zeroes the points for all of the hero's classes while keeping the rows.
     */
    @Override
    public void resetHeroAllocationPoint(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "UPDATE RPG_AllocationPoints SET Points=0 WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Adds a suppressed skill only if the hero does not already have it. RPG_SuppressedSkill has
     * no unique key, so this check is what stops a second call from inserting a duplicate row.
     */
    @Override
    public void addHeroSuppressedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        // The check is queued as its own task ahead of the insert, and the caller never waits for
        // it. The single thread finishes the check before it starts the insert, so found.get()
        // later returns without blocking on work queued behind it.
        final Future<Boolean> found = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Boolean found = false;
                try (Connection c = ds.getConnection()) {
                    //language=MySQL
                    try (PreparedStatement s = c.prepareStatement("SELECT * FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?")) {
                        s.setInt(1, hero.getDatabaseID());
                        s.setString(2, skill.getName());
                        try (ResultSet r = s.executeQuery()) {
                            // first() is true when the query returned at least one row. A failed
                            // query leaves found false, so the insert is still attempted.
                            found = r.first();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return found;
            }
        });
        executor.submit(new DbUpdate() {
            @Override
            public void run() {
                try {
                    // run is overridden so that super.run(), and with it the INSERT, is skipped
                    // when the check found a row. An exception from get() is printed, and the
                    // insert is then skipped as well.
                    if (!found.get()) {
                        super.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                //language=MySQL
                PreparedStatement s = c.prepareStatement("INSERT INTO RPG_SuppressedSkill(HeroID,Skill) VALUES(?,?)");
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, skill.getName());
                return s;
            }
        });

    }

    /**
     * The DELETE removes every row matching the hero and skill, however many there are.
     */
    @Override
    public void removeHeroSuppressedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                //language=MySQL
                PreparedStatement s = c.prepareStatement("DELETE FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?");
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, skill.getName());
                return s;
            }
        });
    }

    /**
     * Upserts a learned skill under (HeroID, ClassID, Skill); on a repeat, Level takes the new
     * value.
     */
    @Override
    public void addHeroLearnedSkill(final HeroSkill heroSkill) {
        if (isPlayerNotToSave(heroSkill.getHero().getPlayer())) {
            return;
        }

        //language=MySQL
        final String query = "INSERT INTO RPG_LearnedSkills(HeroID, ClassID, Skill, Level) VALUES(?,?,?,?)ON DUPLICATE KEY UPDATE Skill=VALUES(Skill), Level=VALUES(Level)";
        // submit keeps any RuntimeException from the task inside its discarded Future, whereas
        // execute would pass it to the thread's handler. SQLExceptions are printed by DbUpdate.run
        // either way.
        executor.submit(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, heroSkill.getHero().getDatabaseID());
                s.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
                // Skill names are lowercased on write, load and remove alike, so "Fireball" and
                // "fireball" address the same row.
                s.setString(3, heroSkill.getSkill().getName().toLowerCase());
                s.setInt(4, heroSkill.getLevel());
                return s;
            }
        });
    }

    /**
     * Runs on the calling thread rather than the executor, so writes for this skill that are still
     * queued are not visible to it yet. The primary key allows at most one matching row: when it
     * exists, the skill is marked learned with its stored level, and otherwise the HeroSkill is
     * left as it was.
     */
    @Override
    public void loadHeroLearnedSkill(final HeroSkill heroSkill) {
        //language=MySQL
        String query = "SELECT * FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(query)) {
                ps.setInt(1, heroSkill.getHero().getDatabaseID());
                ps.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
                ps.setString(3, heroSkill.getSkill().getName().toLowerCase());
                try (ResultSet result = ps.executeQuery()) {
                    while (result.next()) {
                        heroSkill.setLearned(true);
                        heroSkill.setLevel(result.getInt("Level"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the learned-skill row under the same lowercased key that addHeroLearnedSkill writes.
     */
    @Override
    public void removeHeroLearnedSkill(final HeroSkill heroSkill) {
        if (isPlayerNotToSave(heroSkill.getHero().getPlayer())) {
            return;
        }

        //language=MySQL
        final String query = "DELETE FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?";
        executor.submit(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, heroSkill.getHero().getDatabaseID());
                s.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
                s.setString(3, heroSkill.getSkill().getName().toLowerCase());
                return s;
            }
        });
    }

    @Override
    public void addHeroPreparedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "INSERT IGNORE INTO RPG_PreparedSkills(HeroID,Skill) VALUES(?,?)";
        // INSERT IGNORE relies on the unique index on (HeroID, Skill), so preparing an already
        // prepared skill leaves the table unchanged instead of failing.
        executor.submit(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, skill.getName());
                return s;
            }
        });

    }

    /**
     * Deletes the prepared-skill row; nothing changes when there is none.
     */
    @Override
    public void removeHeroPreparedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        final String query = "DELETE FROM RPG_PreparedSkills WHERE HeroID=? AND Skill=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                s.setString(2, skill.getName());
                return s;
            }
        });
    }

    /**
     * Sets Exp to 0 on every class row of the hero and leaves the mastery flags, which
     * resetHeroMasteries clears.
     */
    @Override
    public void resetHeroExperience(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "UPDATE RPG_PlayerClasses SET Exp=0 WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Clears the mastery flag on every class row of the hero and leaves Exp unchanged.
     */
    @Override
    public void resetHeroMasteries(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "UPDATE RPG_PlayerClasses SET Mastery=FALSE WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setInt(1, hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Marks one class mastered with an UPDATE only, so nothing changes until saveHeroXP has
     * created the RPG_PlayerClasses row for that class.
     */
    @Override
    public void setHeroClassMastered(final Hero hero, final HeroClass heroClass) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "UPDATE RPG_PlayerClasses SET Mastery=? WHERE HeroID=? AND ClassID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                // The flag is always set to true here; resetHeroMasteries is what sets it back to
                // false.
                s.setBoolean(1,true);
                s.setInt(2,hero.getDatabaseID());
                s.setInt(3, getClassID(heroClass.getName()));
                return s;
            }
        });
    }

    /**
     * This setter and the three below each update one TINYINT flag column in the hero's existing
     * RPG_HeroInfo row; loadHero reads all four flags back.
     */
    @Override
    public void setHeroVerboseExp(final Hero hero, final boolean value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "UPDATE RPG_HeroInfo SET VerboseExp=? WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setBoolean(1, value);
                s.setInt(2,hero.getDatabaseID());
                return s;
            }
        });
    }

    @Override
    public void setHeroVerboseMana(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "UPDATE RPG_HeroInfo SET VerboseMana=? WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setBoolean(1,isVerbose);
                s.setInt(2,hero.getDatabaseID());
                return s;
            }
        });
    }

    @Override
    public void setHeroVerboseStamina(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "UPDATE RPG_HeroInfo SET VerboseStamina=? WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setBoolean(1,isVerbose);
                s.setInt(2,hero.getDatabaseID());
                return s;
            }
        });
    }

    @Override
    public void setHeroVerboseSkills(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        //language=MySQL
        String query = "UPDATE RPG_HeroInfo SET VerboseSkills=? WHERE HeroID=?";
        executor.execute(new DbUpdate() {
            @Override
            PreparedStatement prepareUpdate(Connection c) throws SQLException {
                PreparedStatement s = c.prepareStatement(query);
                s.setBoolean(1,isVerbose);
                s.setInt(2,hero.getDatabaseID());
                return s;
            }
        });
    }

    /**
     * Writes the full RPG_HeroInfo row on the calling thread, replacing every column when the
     * HeroID already has a row. Because of the foreign key, the HeroID must already be in
     * HC_HeroMeta, which updatePlayerMetadata inserts.
     */
    @Override
    public void createHero(Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }
        //language=MySQL
        String query = "INSERT INTO RPG_HeroInfo(HeroID,Mana,Stamina, CurrentPrimary, CurrentProfession, CurrentRace, VerboseExp, VerboseMana, VerboseStamina, VerboseSkills) VALUES (?,?,?,?,?,?,?,?,?,?)" +
                " ON DUPLICATE KEY UPDATE Mana=VALUES(Mana), Stamina=VALUES(Stamina), CurrentPrimary=VALUES(CurrentPrimary)," +
                " CurrentProfession=VALUES(CurrentProfession), CurrentRace=VALUES(CurrentRace), VerboseExp=VALUES(VerboseExp)," +
                " VerboseMana=VALUES(VerboseMana), VerboseStamina=VALUES(VerboseStamina), VerboseSkills=VALUES(VerboseSkills)";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(query)) {
                ps.setInt(1, hero.getDatabaseID());
                ps.setInt(2, hero.getMana());
                ps.setInt(3, hero.getStamina());
                // Each class column gets its ID through getClassID, which may insert a new
                // RPG_ClassIndex row for a class name seen for the first time.
                ps.setInt(4, getClassID(hero.getHeroClass().getName()));
                ps.setInt(5, getClassID(hero.getSecondaryClass().getName()));
                ps.setInt(6, getClassID(hero.getRaceClass().getName()));
                ps.setBoolean(7,hero.isVerboseExp());
                ps.setBoolean(8,hero.isVerboseMana());
                ps.setBoolean(9,hero.isVerboseStamina());
                ps.setBoolean(10,hero.isVerboseSkills());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a join on the calling thread. It finds the player's HeroID by UUID and refreshes
     * LastLogin if a row exists; otherwise it frees the name and inserts a new HC_HeroMeta row. In
     * both cases it then upserts the IP row with the join time.
     */
    @Override
    public void updatePlayerMetadata(final String playerName, final UUID uuid, final InetAddress address) {
        //language=MySQL
        String findHcID = "SELECT * FROM HC_HeroMeta a JOIN HC_HeroMeta b ON a.HeroID=b.HeroID WHERE b.UUID=? limit 1";
        //language=MySQL
        String refreshMeta = "UPDATE HC_HeroMeta SET LastLogin=? WHERE HeroID=?";
        //language=MySQL
        String insertMeta = "INSERT INTO HC_HeroMeta(UUID, UserName, JoinDate, LastLogin, TimePlayed) VALUES (?,?,?,?,?)";
        //language=MySQL
        String releaseName = "UPDATE HC_HeroMeta SET UserName=CONCAT('#', HeroID) WHERE UserName=?";
        //language=MySQL
        String insertIP = "INSERT INTO HC_PlayerIP(HeroID,Octet1, Octet2, Octet3, Octet4, LastJoin) VALUES(?,?,?,?,?,?)" +
                "ON DUPLICATE KEY UPDATE LastJoin=VALUES(LastJoin)";
        // -1 means no HeroID yet. IDs assigned by AUTO_INCREMENT are positive, so id > 0 below
        // means the UUID was found.
        int id = -1;
        try (Connection c = ds.getConnection()) {
            // The self-join on HeroID matches the same row that the UUID condition finds, so the
            // HeroID read belongs to the row holding the player's UUID.
            try (PreparedStatement ps = c.prepareStatement(findHcID)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        id = rs.getInt("HeroID");
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed lookup leaves id at -1 and takes the insert path, as for a new player.
        if (id > 0) {
            try (Connection c = ds.getConnection()) {
                try (PreparedStatement ps = c.prepareStatement(refreshMeta)) {
                    ps.setDate(1, new Date(System.currentTimeMillis()));
                    ps.setInt(2, id);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // The release and the insert share one connection and run in that order, so the name
            // is free before the new row claims it. For example, a row with HeroID 17 that holds
            // the name is renamed to "#17".
            try (Connection c = ds.getConnection()) {
                // UserName is the primary key, so an earlier account that held this name gives it up
                // and keeps its hero under its own UUID.
                try (PreparedStatement ps = c.prepareStatement(releaseName)) {
                    ps.setString(1, playerName);
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = c.prepareStatement(insertMeta, Statement.RETURN_GENERATED_KEYS)) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, playerName);
                    ps.setDate(3, new Date(System.currentTimeMillis()));
                    ps.setDate(4, new Date(System.currentTimeMillis()));
                    // TimePlayed starts from a Date of 0 milliseconds.
                    ps.setDate(5, new Date(0));
                    ps.executeUpdate();
                    try (ResultSet rs = ps.getGeneratedKeys()) {
                        // The generated key is the new HeroID, which the IP row below uses.
                        rs.next();
                        id = rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Runs after either branch, for returning and new players alike; each IP and HeroID pair
        // keeps one row whose LastJoin is refreshed.
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(insertIP)) {
                // getAddress returns the address bytes in network order. Only the first four are
                // read, one per octet column, which for an IPv4 address is the whole address.
                byte[] ip = address.getAddress();
                ps.setInt(1, id);
                // & 0xFF turns Java's signed byte into the range 0..255 for the unsigned TINYINT,
                // so the byte -64 becomes 192.
                ps.setInt(2, ip[0] & 0xFF);
                ps.setInt(3, ip[1] & 0xFF);
                ps.setInt(4, ip[2] & 0xFF);
                ps.setInt(5, ip[3] & 0xFF);
                ps.setDate(6, new Date(System.currentTimeMillis()));
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the HeroID for a UUID with the same query updatePlayerMetadata uses. It returns -1
     * when the query throws an SQLException.
     */
    @Override
    public int getHeroID(UUID uuid) {
        //language=MySQL
        String findHcID = "SELECT * FROM HC_HeroMeta a JOIN HC_HeroMeta b ON a.HeroID=b.HeroID WHERE b.UUID=? limit 1";
        int id = -1;
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(findHcID)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    rs.first();
                    id = rs.getInt("HeroID");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Writes the current mana and stamina of every hero the character manager holds, one UPDATE
     * per hero on its own connection, so one failure is printed and the loop moves on. The timer
     * runs it off the main thread, and shutdown queues a final run on the executor. Being an
     * UPDATE, it only changes heroes whose RPG_HeroInfo row already exists.
     */
    protected class HeroSaveTask implements Runnable {
        @Override
        public void run() {
            if (Heroes.properties.debug) {
                System.out.println("Save of mana/stamina started");
            }
            for (Hero hero : Heroes.getInstance().getCharacterManager().getHeroes()) {
                //language=MySQL
                String query = "UPDATE RPG_HeroInfo SET Mana=?, Stamina=? WHERE HeroID=?";
                try (Connection c = ds.getConnection()) {
                    try (PreparedStatement ps = c.prepareStatement(query)) {
                        ps.setInt(1, hero.getMana());
                        ps.setInt(2, hero.getStamina());
                        ps.setInt(3, hero.getDatabaseID());
                        ps.executeUpdate();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    System.out.println("A error occured while saving " + hero.getName());
                }
            }
            if (Heroes.properties.debug) {
                System.out.println("Save of mana/stamina ended");
            }
        }
    }

    /**
     * Builds a Hero from the RPG_HeroInfo row joined to HC_HeroMeta by UUID, or creates one
     * through createNewHero when no row exists. It returns null when the main query throws. The
     * load helpers handle their own exceptions, so a hero is still returned with whatever they
     * managed to load.
     */
    @Override
    public Hero loadHero(Player player) {
        //language=MySQL
        String query = "SELECT * FROM RPG_HeroInfo a JOIN HC_HeroMeta b ON a.HeroID=b.HeroID WHERE b.UUID=?";
        Hero hero = null;
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(query)) {
                ps.setString(1, player.getUniqueId().toString());
                try (ResultSet result = ps.executeQuery()) {
                    if (result.first()) {
                        // Read hero classes and create new Hero object
                        HeroClass primary = plugin.getClassManager().getClass(getClassName(result.getInt("CurrentPrimary")));
                        HeroClass secondary = plugin.getClassManager().getClass(getClassName(result.getInt("CurrentProfession")));
                        HeroClass race = plugin.getClassManager().getClass(getClassName(result.getInt("CurrentRace")));
                        // A stored class, profession or race that no longer exists falls back to the default.
                        primary = primary == null ? plugin.getClassManager().getDefaultClass() : primary;
                        secondary = secondary == null ? plugin.getClassManager().getDefaultProfession() : secondary;
                        race = race == null ? plugin.getClassManager().getDefaultRace() : race;
                        // The loaders below all query by hero.getDatabaseID(), using the ID passed
                        // to the constructor here.
                        int heroID = result.getInt("HeroID");
                        hero = new Hero(plugin, player, this, primary, secondary, race, heroID);

                        // Load attributes
                        loadAttributes(hero);

                        // Load allocation points
                        loadAllocationPoints(hero);

                        // Load cooldowns
                        loadCooldowns(hero);

                        // Load experience
                        loadExperience(hero);

                        //Load binds
                        loadBinds(hero);

                        //Load skills settings for each skill
                        loadSkillSettings(hero);

                        //Load skills that are suppressed for this player
                        loadSuppressedSkills(hero);

                        //Load skill preparation status
                        loadPreparedSkills(hero);

                        // Called after attributes, allocation points and experience are set. Mana
                        // and stamina are applied after it, so the stored values are set after the
                        // rebuild rather than before it.
                        hero.rebuildAttributes();

                        // Load mana and stamina
                        hero.setMana(result.getInt("Mana"));
                        hero.setStamina(result.getInt("Stamina"));

                        // The four verbose flags come from the same joined row; createHero and the
                        // verbose setters write them.
                        hero.setVerboseStamina(result.getBoolean("VerboseStamina"));
                        hero.setVerboseSkills(result.getBoolean("VerboseSkills"));
                        hero.setVerboseMana(result.getBoolean("VerboseMana"));
                        hero.setVerboseExp(result.getBoolean("VerboseExp"));
                    } else {
                        // Create new class record for player and return a new Hero object
                        hero = createNewHero(player);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Still null when the query threw before a hero was built.
        return hero;
    }

    /**
     * The SQL backend has no legacy format and always returns null.
     */
    @Override
    public Hero loadLegacyHero(Player player) {
        return null;
    }

    /**
     * Queues the same mana and stamina UPDATE that HeroSaveTask runs; the write is queued whatever
     * the value of now.
     */
    @Override
    public void saveHero(final Hero hero, boolean now) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET Mana=?, Stamina=? WHERE HeroID=?");
                statement.setInt(1, hero.getMana());
                statement.setInt(2, hero.getStamina());
                statement.setInt(3, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Reads every class row for the hero and applies its experience and mastery flag. Each ClassID
     * is mapped back to a class through getClassName and the class manager.
     */
    private void loadExperience(Hero hero) {
        //language=MySQL
        String query = "SELECT * FROM RPG_PlayerClasses WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(query)) {
                ps.setInt(1, hero.getDatabaseID());
                try (ResultSet result = ps.executeQuery()) {
                    while (result.next()) {
                        HeroClass heroClass = plugin.getClassManager().getClass(getClassName(result.getInt("ClassID")));
                        hero.setExperience(heroClass, result.getDouble("Exp"));
                        if (result.getBoolean("Mastery")){
                            hero.setMastered(heroClass);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores every stored cooldown under its skill name with its stored time.
     */
    private void loadCooldowns(Hero hero) {
        //language=MySQL
        String query = "SELECT * FROM RPG_PlayerCooldowns WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        hero.setCooldown(result.getString("SkillName"), result.getLong("CooldownTime"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row restores one tool bind: the material comes from the ToolID enum name, and the
     * skills come from splitting SkillName on commas, which reverses saveHeroBind.
     */
    private void loadBinds(Hero hero) {
        //language=MySQL
        String query = "SELECT * FROM RPG_PlayerBinds WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()){
                        hero.bind(Material.getMaterial(result.getString("ToolID")),result.getString("SkillName").split(","));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores allocated attribute values. AttributeType.matchAttribute returns null for a Type it
     * does not recognise, and such rows are skipped.
     */
    private void loadAttributes(Hero hero){
        //language=MySQL
        String query = "SELECT * FROM RPG_Attribute WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        AttributeType attributeType = AttributeType.matchAttribute(result.getString("Type"));
                        if (attributeType != null){
                            hero.setAllocatedAttribute(attributeType,result.getInt("Value"));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the points per class, mapping each ClassID back through getClassName and the class
     * manager.
     */
    private void loadAllocationPoints(Hero hero){
        //language=MySQL
        String query = "SELECT * FROM RPG_AllocationPoints WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        HeroClass cls = plugin.getClassManager().getClass(getClassName(result.getInt("ClassID")));
                        hero.setAllocationPoints(cls,result.getInt("Points"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores each setting under its skill name and key, with the value read back by getObject
     * from the BLOB column.
     */
    private void loadSkillSettings(Hero hero){
        //language=MySQL
        String query = "SELECT * FROM RPG_SkillSettings WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        hero.setSkillSetting(result.getString("SkillName"),result.getString("SkillKey"),result.getObject("Value"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each stored skill suppressed, looked up by name in the skill manager; duplicate rows
     * only repeat the same call.
     */
    private void loadSuppressedSkills(Hero hero){
        //language=MySQL
        String query = "SELECT * FROM RPG_SuppressedSkill WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        hero.setSuppressed(plugin.getSkillManager().getSkill(result.getString("Skill")),true);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each stored skill prepared, looked up by name in the skill manager.
     */
    private void loadPreparedSkills(Hero hero){
        //language=MySQL
        String query = "SELECT * FROM RPG_PreparedSkills WHERE HeroID=?";
        try (Connection c = ds.getConnection()) {
            try (PreparedStatement statement = c.prepareStatement(query)) {
                statement.setInt(1, hero.getDatabaseID());
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        hero.setSkillPrepared(plugin.getSkillManager().getSkill(result.getString("Skill")),true);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. Cancelling the timer stops new periodic saves. The final HeroSaveTask is
     * queued behind the pending writes. The executor then stops accepting tasks, and the pool is
     * closed only after the wait.
     */
    @Override
    public void shutdown() {
        Bukkit.getScheduler().cancelTask(id.getTaskId());
        executor.execute(new HeroSaveTask());
        executor.shutdown();
        // The saves still queued need the pool; it is closed once they are done.
        try {
            // Waits at most 30 seconds. If the queue is not drained by then, the pool is closed
            // while tasks may still be running.
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see the interruption; the pool is
            // still closed below.
            Thread.currentThread().interrupt();
        }
        ds.close();
    }
}
