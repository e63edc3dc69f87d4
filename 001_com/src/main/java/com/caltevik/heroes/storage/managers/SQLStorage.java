/*
 * Stores hero state in a MySQL database through a pooled Hikari data source, and loads it back.
 * The constructor reads connection settings from database.yml, opens the pool, runs the CREATE
 * TABLE statements and starts a repeating background task that saves mana and stamina for every
 * hero. Most save, remove and reset methods check the inherited isPlayerNotToSave filter and then
 * hand a DbUpdate to a cached thread pool, so they return before the write happens. Loading,
 * createHero, updatePlayerMetadata and getHeroID run on the caller's thread. Class names are
 * turned into numeric ClassIDs through RPG_ClassIndex and two concurrent caches shared by all
 * threads.
 */
package com.caltevik.heroes.storage.managers;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.HeroClassManager;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.hikari.HikariConfig;
import com.caltevik.heroes.libs.hikari.HikariDataSource;
import com.caltevik.heroes.storage.Storage;

import java.io.File;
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
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every table except HC_HeroMeta and RPG_ClassIndex is keyed by the HeroID that
 * updatePlayerMetadata creates, so a hero's rows can only be written once its HC_HeroMeta row
 * exists. Class references are stored as ClassID integers, never as names.
 */
public class SQLStorage extends Storage {

    /**
     * All connections come from this pool. Each operation borrows one in a try-with-resources
     * block, and the connection goes back to the pool when that block closes it.
     */
    private final HikariDataSource ds;
    /**
     * Bukkit scheduler delays are counted in server ticks. At the nominal 20 ticks per second,
     * 1200 ticks is one minute. The value is used both as the first delay and as the period.
     */
    private final int SAVE_INTERVAL = 1200;
    /**
     * Handle of the repeating HeroSaveTask. It is kept so that shutdown can cancel the timer by
     * its task id.
     */
    private final BukkitTask id;
    /**
     * Cache from class name to ClassID. Only getClassID fills it, and it is always updated
     * together with classMapInverted. The concurrent map allows worker threads and the loading
     * thread to read and fill it at the same time.
     */
    private final ConcurrentHashMap<String, Integer> classMap = new ConcurrentHashMap<>();
    /**
     * Reverse cache from ClassID to class name, read first by getClassName. getClassName does not
     * add to it, so an id is cached only after getClassID has resolved the matching name.
     */
    private final ConcurrentHashMap<Integer, String> classMapInverted = new ConcurrentHashMap<>();

    /**
     * The constructor runs these in list order. The order matters because a table can only declare
     * a foreign key to a table that already exists: HC_HeroMeta comes before everything that
     * references HeroID, and RPG_ClassIndex comes before RPG_HeroInfo and the other tables that
     * use ClassID. IF NOT EXISTS leaves existing tables untouched on every start. RPG_PlayerBinds
     * has one row per hero and tool. RPG_SuppressedSkill has no primary or unique key, so
     * addHeroSuppressedSkill has to check for a row before inserting. RPG_PreparedSkills has a
     * unique index, so INSERT IGNORE is enough there.
     */
    private static final List<String> CREATE_TABLE_SQL = Arrays.asList(
            "CREATE TABLE IF NOT EXISTS HC_HeroMeta (HeroID INTEGER NOT NULL AUTO_INCREMENT,"
                    + "UUID VARCHAR(36) ,"
                    + "UserName VARCHAR(32) NOT NULL ,"
                    + "JoinDate DATETIME ,"
                    + "LastLogin DATETIME ,"
                    + "LastServerJoined VARCHAR(32) ,"
                    + "TimePlayed DATETIME ,"
                    + "PRIMARY KEY (UserName), UNIQUE KEY (HeroID), UNIQUE KEY (UUID))",

            "CREATE TABLE IF NOT EXISTS HC_PlayerIP (HeroID INTEGER NOT NULL AUTO_INCREMENT," +
                    "Octet1 TINYINT UNSIGNED, Octet2 TINYINT UNSIGNED, Octet3 TINYINT UNSIGNED, Octet4 TINYINT UNSIGNED," +
                    " LastJoin DATETIME," +
                    " PRIMARY KEY (HeroID,Octet1,Octet2,Octet3,Octet4), FOREIGN KEY (HeroID) references HC_HeroMeta(HeroID)) ",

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
                    "  PRIMARY KEY (`HeroID`)," +
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex1_idx` (`CurrentPrimary` ASC)," +
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex2_idx` (`CurrentProfession` ASC)," +
                    "  INDEX `fk_RPG_HeroInfo_RPG_ClassIndex3_idx` (`CurrentRace` ASC)," +
                    "  CONSTRAINT `fk_RPG_HeroInfo_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
                    "  CONSTRAINT `fk_RPG_HeroInfo_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`CurrentPrimary`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`)," +
                    "  CONSTRAINT `fk_RPG_HeroInfo_RPG_ClassIndex2`" +
                    "    FOREIGN KEY (`CurrentProfession`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`)," +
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
                    "Mastery BOOL DEFAULT false," +
                    "   INDEX `fk_RPG_PlayerClass_HC_HeroMeta1_idx` (`HeroID` ASC)," +
                    "  PRIMARY KEY (`HeroID`, `ClassID`)," +
                    "  INDEX `fk_RPG_PlayerClass_RPG_ClassIndex1_idx` (`ClassID` ASC)," +
                    "  CONSTRAINT `fk_RPG_PlayerClass_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
                    "  CONSTRAINT `fk_RPG_PlayerClass_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`ClassID`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_PlayerCooldowns` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `SkillName` VARCHAR(32) NOT NULL," +
                    "  `CooldownTime` LONG NOT NULL," +
                    "  INDEX `fk_RPG_PlayerCooldowns_HC_HeroMeta1_idx` (`HeroID` ASC)," +
                    "  PRIMARY KEY (`HeroID`, `SkillName`)," +
                    "  CONSTRAINT `fk_RPG_PlayerCooldowns_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_Attribute` (" +
                    "  `HeroID` INT NOT NULL," +
                    "  `Type` VARCHAR(45) NOT NULL," +
                    "  `Value` INT NOT NULL," +
                    "  INDEX `fk_RPG_Attribute_HC_HeroMeta1_idx` (`HeroID` ASC)," +
                    "  PRIMARY KEY (`HeroID`, `Type`)," +
                    "  CONSTRAINT `fk_RPG_Attribute_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_AllocationPoints` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `ClassID` INT NOT NULL," +
                    "  `Points` INT NOT NULL," +
                    "  PRIMARY KEY (`HeroID`, `ClassID`)," +
                    "  INDEX `fk_RPG_AllocationPoints_RPG_ClassIndex1_idx` (`ClassID` ASC)," +
                    "  CONSTRAINT `fk_RPG_AllocationPoints_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
                    "  CONSTRAINT `fk_RPG_AllocationPoints_RPG_ClassIndex1`" +
                    "    FOREIGN KEY (`ClassID`)" +
                    "    REFERENCES `RPG_ClassIndex` (`ClassID`))" +
                    "ENGINE = InnoDB;",

            "CREATE TABLE IF NOT EXISTS `RPG_SkillSettings` (" +
                    "  `HeroID` INT(11) NOT NULL," +
                    "  `SkillName` VARCHAR(45) NOT NULL," +
                    "  `SkillKey` VARCHAR(45) NOT NULL," +
                    "  `Value` BLOB NOT NULL," +
                    "  INDEX `fk_RPG_SkillSettings_HC_HeroMeta1_idx` (`HeroID` ASC)," +
                    "  PRIMARY KEY (`HeroID`, `SkillName`, `SkillKey`)," +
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
                    "Level INT NOT NULL," +
                    "   INDEX `fk_RPG_LearnedSkill_HC_HeroMeta1_idx` (`HeroID` ASC)," +
                    "  PRIMARY KEY (`HeroID`, `ClassID`, `Skill`)," +
                    "  INDEX `fk_RPG_LearnedSkill_RPG_ClassIndex1_idx` (`ClassID` ASC)," +
                    "  CONSTRAINT `fk_RPG_LearnedSkill_HC_HeroMeta1`" +
                    "    FOREIGN KEY (`HeroID`)" +
                    "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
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
                    "ENGINE = InnoDB;"
    );

    /**
     * A cached pool creates threads on demand and reuses idle ones. Two updates submitted one
     * after the other can therefore run at the same time on different threads, and they may finish
     * in either order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * After this constructor returns, the pool is open, the schema has been attempted and the
     * periodic save is scheduled. Every other method relies on ds being ready.
     */
    public SQLStorage(Heroes plugin) {
        super(plugin, "SQLStorage");

        HikariConfig config = new HikariConfig();
        Configuration database = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "database.yml"));
        // When database.poolsize is absent, the pool allows at most 10 connections.
        config.setMaximumPoolSize(database.getInt("database.poolsize", 10));
        final String localHost = database.getString("database.url");
        final String port = database.getString("database.port");
        final String databaseName = database.getString("database.db");
        config.setJdbcUrl("jdbc:mysql://" + localHost + ":" + port + "/" + databaseName);
        config.setUsername(database.getString("database.username"));
        config.setPassword(database.getString("database.password"));
        config.addDataSourceProperty("autoDeserialize", true);
        // Building the data source starts the pool. Every getConnection call below borrows from
        // it.
        ds = new HikariDataSource(config);

        // Each statement uses its own connection. A failure is printed, and the loop moves on to
        // the next table instead of stopping.
        for (String createTableSql : CREATE_TABLE_SQL) {
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = connection.prepareStatement(createTableSql)) {
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        // The save task runs off the main server thread, first after SAVE_INTERVAL ticks and then
        // every SAVE_INTERVAL ticks until shutdown cancels it.
        id = scheduler.runTaskTimerAsynchronously(plugin, new HeroSaveTask(), SAVE_INTERVAL, SAVE_INTERVAL);
    }

    /**
     * Resolves a class name to its ClassID in three stages: the cache, then a SELECT on
     * RPG_ClassIndex, then an INSERT that creates the row and reads back its generated key. A
     * successful stage stores the id in both caches. For example, the first call for a new name on
     * an empty index inserts it and probably receives ClassID 1; later calls return 1 from the
     * cache without touching the database. This can run on worker threads inside prepareUpdate, so
     * a cache miss adds database round trips to that task.
     */
    private int getClassID(String name) {

        // The cache is consulted first. A name seen before never reaches the database again.
        if (!classMap.containsKey(name)) {
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_ClassIndex WHERE ClassName=?")) {
                statement.setString(1, name);
                try (ResultSet set = statement.executeQuery()) {
                    if (set.next()) {
                        int id = set.getInt("ClassID");
                        classMap.put(name, id);
                        classMapInverted.put(id, name);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // This is reached only when the SELECT found no row or failed. ON DUPLICATE KEY UPDATE
            // stops the insert from throwing when another caller has added the same name in the
            // meantime.
            if (!classMap.containsKey(name)) {
                try (Connection connection = ds.getConnection();
                     PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_ClassIndex(ClassName) VALUES (?) " +
                             "ON DUPLICATE KEY UPDATE ClassName=VALUES(ClassName)", Statement.RETURN_GENERATED_KEYS)) {
                    statement.setString(1, name);
                    statement.executeUpdate();
                    // Only a returned generated key fills the caches. If no key comes back,
                    // nothing is cached, and the next call for this name repeats the whole lookup.
                    try (ResultSet set = statement.getGeneratedKeys()) {
                        if (set.next()) {
                            int id = set.getInt(1);
                            classMap.put(name, id);
                            classMapInverted.put(id, name);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // 0 means that both the lookup and the insert produced no id. Callers write that 0 into
        // the statement as it is.
        return classMap.containsKey(name) ? classMap.get(name) : 0;
    }

    /**
     * Resolves a ClassID to a class name from the reverse cache, or with a SELECT on
     * RPG_ClassIndex. It returns null when no row matches or the query fails. The result is not
     * cached, so ids that getClassID has not seen are queried again on every call.
     */
    private String getClassName(int id) {
        if (classMapInverted.containsKey(id)) {
            return classMapInverted.get(id);
        }
        // This stays null unless a row is found. loadHero replaces a class it cannot resolve with
        // the manager's default.
        String name = null;
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_ClassIndex WHERE ClassID=?")) {
            statement.setInt(1, id);
            try (ResultSet set = statement.executeQuery()) {
                if (set.next()) {
                    name = set.getString("ClassName");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Writes only the current mana and stamina to the hero's RPG_HeroInfo row. This is the same
     * UPDATE that HeroSaveTask runs for every hero.
     */
    @Override
    public void saveHero(final Hero hero) {
        // Players excluded by the inherited isPlayerNotToSave check are skipped before any task is
        // queued. Nearly every writer below starts with the same guard.
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        // prepareUpdate reads hero.getMana and getStamina when the worker runs, not when saveHero
        // is called, so it saves whatever values the hero holds at that moment. The statement is
        // an UPDATE, so if createHero has not yet inserted a row, zero rows change.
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
     * Upserts one row per hero and class into RPG_PlayerClasses. The primary key (HeroID, ClassID)
     * makes a second call for the same class overwrite Exp and Mastery instead of adding a row.
     * The ClassID is resolved on the worker thread, and a new class name gets its RPG_ClassIndex
     * row created there.
     */
    @Override
    public void saveHeroXP(final Hero hero, final HeroClass hc) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement =
                        connection.prepareStatement("INSERT INTO RPG_PlayerClasses(HeroID, ClassID, Exp, Mastery) VALUES(?,?,?,?)" +
                                "ON DUPLICATE KEY UPDATE Exp=VALUES(Exp), Mastery=VALUES(Mastery)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setInt(2, getClassID(hc.getName()));
                statement.setDouble(3, hero.getExperience(hc));
                statement.setBoolean(4, hero.hasMastered(hc));
                return statement;
            }
        });
    }

    /**
     * Points one of the three class columns of RPG_HeroInfo at the given class. Each call changes
     * exactly one column.
     */
    @Override
    public void saveHeroClass(final Hero hero, final HeroClass hc, final boolean secondary, final boolean race) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                // race is tested before secondary, so race=true writes CurrentRace even when
                // secondary is also true. Only race=false and secondary=false selects
                // CurrentPrimary.
                PreparedStatement statement = connection.prepareStatement(race ? "UPDATE RPG_HeroInfo SET CurrentRace=? WHERE HeroID=?" :
                        (secondary ? "UPDATE RPG_HeroInfo SET CurrentProfession=? WHERE HeroID=?" :
                                "UPDATE RPG_HeroInfo SET CurrentPrimary=? WHERE HeroID=?"));
                statement.setInt(1, getClassID(hc.getName()));
                statement.setInt(2, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Removes the bind for a single tool. material.name() is the same text that saveHeroBind
     * writes into ToolID, so this deletes that tool's row.
     */
    @Override
    public void destroyHeroBind(final Hero hero, final Material material) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_PlayerBinds WHERE HeroID=? AND ToolID=?");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, material.name());
                return statement;
            }
        });
    }

    /**
     * Stores all skills bound to one tool as a single comma-joined string. The key (HeroID,
     * ToolID) makes a new bind for the same tool replace the old SkillName.
     */
    @Override
    public void saveHeroBind(final Hero hero, final Material material, final String[] skills) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_PlayerBinds(HeroID, SkillName, ToolID) VALUES (?,?,?) " +
                        "ON DUPLICATE KEY UPDATE SkillName=VALUES(SkillName)");
                statement.setInt(1, hero.getDatabaseID());
                // The names are joined by hand, so {"Fireball", "Heal"} becomes "Fireball,Heal".
                // loadBinds splits on "," to rebuild the array. With an empty array the string
                // stays null, the NOT NULL SkillName column rejects the row, and DbUpdate logs the
                // SQLException.
                String bindsString = null;
                for (String value : skills) {
                    if (bindsString == null) {
                        bindsString = value;
                    } else {
                        bindsString += "," + value;
                    }
                }
                statement.setString(2, bindsString);
                statement.setString(3, material.name());
                return statement;
            }
        });
    }

    /**
     * Deletes every bind row of the hero in one statement, whatever the tool.
     */
    @Override
    public void clearHeroBinds(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_PlayerBinds WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Upserts one setting per hero, skill and key. A later value for the same (HeroID, SkillName,
     * SkillKey) replaces the earlier one.
     */
    @Override
    public void saveHeroSkillSettings(final Hero hero, final String skillName, final String node, final Object val) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_SkillSettings(HeroID, SkillName, SkillKey, Value) VALUES(?,?,?,?)" +
                        "ON DUPLICATE KEY UPDATE Value=VALUES(Value)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, skillName);
                statement.setString(3, node);
                // setObject leaves it to the driver to choose the SQL conversion from val's Java
                // type. loadSkillSettings passes on whatever getObject returns for the BLOB
                // column.
                statement.setObject(4, val);
                return statement;
            }
        });
    }

    /**
     * Upserts one row per hero and attribute type. The type is stored by its enum name(), which
     * loadAttributes maps back through AttributeType.matchAttribute.
     */
    @Override
    public void saveHeroAttribute(final Hero hero, final HeroClass heroClass, final AttributeType attributeType, final int value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_Attribute(HeroID, Type, Value) VALUES(?,?,?)" +
                        "ON DUPLICATE KEY UPDATE Value=VALUES(Value)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, attributeType.name());
                statement.setInt(3, value);
                return statement;
            }
        });
    }

    /**
     * Sets every stored attribute value of the hero to 0 but keeps the rows. The types stay listed
     * and load back as 0.
     */
    @Override
    public void resetHeroAttribute(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_Attribute SET Value=0 WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Upserts one cooldown per hero and skill name. A repeated save for the same skill overwrites
     * CooldownTime.
     */
    @Override
    public void saveHeroCooldown(final Hero hero, final String name, final long cooldown) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_PlayerCooldowns(HeroID, SkillName, CooldownTime) VALUES (?,?,?) " +
                        "ON DUPLICATE KEY UPDATE CooldownTime=VALUES(CooldownTime)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, name);
                statement.setLong(3, cooldown);

                return statement;
            }
        });
    }

    /**
     * Deletes all cooldown rows of the hero at once, while removeHeroCooldown below deletes a
     * single skill's row.
     */
    @Override
    public void clearHeroCooldowns(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_PlayerCooldowns WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());

                return statement;
            }
        });
    }

    /**
     * Deletes one skill's cooldown. The name must match the SkillName that saveHeroCooldown
     * stored.
     */
    @Override
    public void removeHeroCooldown(final Hero hero, final String name) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_PlayerCooldowns WHERE HeroID=? AND SkillName=?");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, name);
                return statement;
            }
        });
    }

    /**
     * Upserts the points for one hero and class, keyed by (HeroID, ClassID). The class name is
     * resolved to its id on the worker thread.
     */
    @Override
    public void saveHeroAllocationPoint(final Hero hero, final HeroClass heroClass, final int value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_AllocationPoints(HeroID, ClassID, Points) VALUES(?,?,?)" +
                        "ON DUPLICATE KEY UPDATE Points=VALUES(Points)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setInt(2, getClassID(heroClass.getName()));
                statement.setInt(3, value);
                return statement;
            }
        });
    }

    /**
     * Sets the points of every class of the hero to 0 but keeps the rows, in the same way as
     * resetHeroAttribute.
     */
    @Override
    public void resetHeroAllocationPoint(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_AllocationPoints SET Points=0 WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * RPG_SuppressedSkill has no unique key, so a duplicate is avoided by checking first. A
     * Callable looks for an existing row, and a second task waits for that answer and inserts only
     * when none was found. Both tasks go to the executor, so the calling thread never blocks.
     */
    @Override
    public void addHeroSuppressedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        // The Future carries the lookup result to the insert task below.
        final Future<Boolean> found = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // This stays false when the query throws, so a failed lookup leads to an insert
                // attempt rather than a skipped one.
                Boolean found = false;
                try (Connection connection = ds.getConnection();
                     PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?",
                             ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
                    statement.setInt(1, hero.getDatabaseID());
                    statement.setString(2, skill.getName());

                    try (ResultSet set = statement.executeQuery()) {
                        // first() needs a scrollable result set, which is why the statement asks
                        // for TYPE_SCROLL_SENSITIVE. It returns true as soon as at least one
                        // matching row exists.
                        found = set.first();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return found;
            }
        });

        // run is overridden so the insert depends on the lookup. The cached pool gives this
        // waiting task its own thread, so it cannot hold back the lookup it waits on.
        executor.submit(new DbUpdate() {
            @Override
            public void run() {
                try {
                    // found.get() blocks until the lookup finishes. super.run() is the DbUpdate
                    // path that borrows a connection and executes prepareUpdate, and it runs only
                    // when no row was found.
                    if (!found.get()) {
                        super.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_SuppressedSkill(HeroID,Skill) VALUES(?,?)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, skill.getName());
                return statement;
            }
        });
    }

    /**
     * Deletes every row matching the hero and skill, so it also removes duplicate rows, if any
     * exist.
     */
    @Override
    public void removeHeroSuppressedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, skill.getName());

                return statement;
            }
        });
    }

    /**
     * Upserts a learned skill keyed by (HeroID, ClassID, Skill). submit is used instead of
     * execute. SQL errors are still logged inside DbUpdate.run, but any other exception stays in
     * the discarded Future.
     */
    @Override
    public void addHeroLearnedSkill(final HeroSkill heroSkill) {
        if (isPlayerNotToSave(heroSkill.getHero().getPlayer())) {
            return;
        }

        executor.submit(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_LearnedSkills(HeroID, ClassID, Skill, Level) VALUES(?,?,?,?)" +
                        "ON DUPLICATE KEY UPDATE Skill=VALUES(Skill), Level=VALUES(Level)");
                statement.setInt(1, heroSkill.getHero().getDatabaseID());
                statement.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
                // The skill name is lowercased here and in loadHeroLearnedSkill and
                // removeHeroLearnedSkill, so all three agree on the stored key whatever case
                // getName returns.
                statement.setString(3, heroSkill.getSkill().getName().toLowerCase());
                statement.setInt(4, heroSkill.getLevel());
                return statement;
            }
        });
    }

    /**
     * Runs on the caller's thread. It looks up the one row for this hero, class and lowercased
     * skill name. When there is no row, heroSkill is left exactly as it was passed in.
     */
    @Override
    public void loadHeroLearnedSkill(HeroSkill heroSkill) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?")) {
            statement.setInt(1, heroSkill.getHero().getDatabaseID());
            statement.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
            statement.setString(3, heroSkill.getSkill().getName().toLowerCase());
            try (ResultSet set = statement.executeQuery()) {
                // The primary key allows at most one matching row, so this loop sets learned and
                // the stored level at most once.
                while (set.next()) {
                    heroSkill.setLearned(true);
                    heroSkill.setLevel(set.getInt("Level"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the learned-skill row that addHeroLearnedSkill would have written, using the same
     * lowercased name and resolved ClassID.
     */
    @Override
    public void removeHeroLearnedSkill(final HeroSkill heroSkill) {
        if (isPlayerNotToSave(heroSkill.getHero().getPlayer())) {
            return;
        }

        executor.submit(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?");
                statement.setInt(1, heroSkill.getHero().getDatabaseID());
                statement.setInt(2, getClassID(heroSkill.getHeroClass().getName()));
                statement.setString(3, heroSkill.getSkill().getName().toLowerCase());
                return statement;
            }
        });
    }

    /**
     * Marks a skill as prepared for the hero. Unlike learned skills, the name is stored as getName
     * returns it, without lowercasing.
     */
    @Override
    public void addHeroPreparedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.submit(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                // The unique index on (HeroID, Skill) makes INSERT IGNORE leave an existing row
                // alone, so adding the same skill twice does nothing.
                PreparedStatement statement = connection.prepareStatement("INSERT IGNORE INTO RPG_PreparedSkills(HeroID,Skill) VALUES(?,?)");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, skill.getName());

                return statement;
            }
        });
    }

    /**
     * Deletes the prepared-skill row. The name must match its stored case exactly.
     */
    @Override
    public void removeHeroPreparedSkill(final Hero hero, final Skill skill) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("DELETE FROM RPG_PreparedSkills WHERE HeroID=? AND Skill=?");
                statement.setInt(1, hero.getDatabaseID());
                statement.setString(2, skill.getName());

                return statement;
            }
        });
    }

    /**
     * Sets Exp to 0 for every class row of the hero but keeps Mastery and the rows themselves.
     */
    @Override
    public void resetHeroExperience(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_PlayerClasses SET Exp=0 WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Clears the mastery flag on every class row of the hero and leaves experience unchanged.
     */
    @Override
    public void resetHeroMasteries(final Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_PlayerClasses SET Mastery=FALSE WHERE HeroID=?");
                statement.setInt(1, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * An UPDATE only, so it changes nothing unless saveHeroXP has already created the row for this
     * hero and class.
     */
    @Override
    public void setHeroClassMastered(final Hero hero, final HeroClass heroClass) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException{
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_PlayerClasses SET Mastery=? WHERE HeroID=? AND ClassID=?");
                statement.setBoolean(1, true);
                statement.setInt(2, hero.getDatabaseID());
                statement.setInt(3, getClassID(heroClass.getName()));
                return statement;
            }
        });
    }

    /**
     * Each of the four verbose setters updates a single TINYINT flag column of RPG_HeroInfo, which
     * loadHero reads back with getBoolean.
     */
    @Override
    public void setHeroVerboseExp(final Hero hero, final boolean value) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET VerboseExp=? WHERE HeroID=?");
                statement.setBoolean(1, value);
                statement.setInt(2, hero.getDatabaseID());
                return statement;
            }
        });
    }

    @Override
    public void setHeroVerboseMana(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET VerboseMana=? WHERE HeroID=?");
                statement.setBoolean(1, isVerbose);
                statement.setInt(2, hero.getDatabaseID());
                return statement;
            }
        });
    }

    @Override
    public void setHeroVerboseStamina(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET VerboseStamina=? WHERE HeroID=?");
                statement.setBoolean(1, isVerbose);
                statement.setInt(2, hero.getDatabaseID());
                return statement;
            }
        });
    }

    @Override
    public void setHeroVerboseSkills(final Hero hero, final boolean isVerbose) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        executor.execute(new DbUpdate() {
            PreparedStatement prepareUpdate(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET VerboseSkills=? WHERE HeroID=?", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                statement.setBoolean(1, isVerbose);
                statement.setInt(2, hero.getDatabaseID());
                return statement;
            }
        });
    }

    /**
     * Runs on the caller's thread and writes the hero's complete RPG_HeroInfo row. An existing row
     * is overwritten field by field through ON DUPLICATE KEY UPDATE. HeroID is a foreign key to
     * HC_HeroMeta, so the hero's meta row must already exist.
     */
    @Override
    public void createHero(Hero hero) {
        if (isPlayerNotToSave(hero.getPlayer())) {
            return;
        }

        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO RPG_HeroInfo(HeroID,Mana,Stamina, CurrentPrimary, "
                     + "CurrentProfession, CurrentRace, VerboseExp, VerboseMana, VerboseStamina, VerboseSkills) "
                     + "VALUES (?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE "
                     + "Mana=VALUES(Mana), Stamina=VALUES(Stamina), CurrentPrimary=VALUES(CurrentPrimary), "
                     + "CurrentProfession=VALUES(CurrentProfession), CurrentRace=VALUES(CurrentRace), "
                     + "VerboseExp=VALUES(VerboseExp), VerboseMana=VALUES(VerboseMana), VerboseStamina=VALUES(VerboseStamina), VerboseSkills=VALUES(VerboseSkills)",
                     ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            statement.setInt(1, hero.getDatabaseID());
            statement.setInt(2, hero.getMana());
            statement.setInt(3, hero.getStamina());
            // The three class ids are resolved one after another. Any class name not yet in
            // RPG_ClassIndex is inserted there on this thread before the hero row is written.
            statement.setInt(4, getClassID(hero.getHeroClass().getName()));
            statement.setInt(5, getClassID(hero.getSecondaryClass().getName()));
            statement.setInt(6, getClassID(hero.getRaceClass().getName()));
            statement.setBoolean(7, hero.isVerboseExp());
            statement.setBoolean(8, hero.isVerboseMana());
            statement.setBoolean(9, hero.isVerboseStamina());
            statement.setBoolean(10, hero.isVerboseSkills());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread in three steps: find the HeroID for the UUID, then either
     * refresh LastLogin or create a new HC_HeroMeta row, and finally record the login address in
     * HC_PlayerIP.
     */
    @Override
    public void updatePlayerMetadata(String playerName, UUID uuid, InetAddress address) {
        // -1 means no hero row has been found yet. AUTO_INCREMENT ids are positive, so the test
        // below uses id > 0.
        int id = -1;
        //  Get the current users's hero ID
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM HC_HeroMeta a " +
                     "JOIN HC_HeroMeta b ON a.HeroID=b.HeroID " +
                     "WHERE b.UUID=? limit 1", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            statement.setString(1, uuid.toString());
            try (ResultSet set = statement.executeQuery()) {
                if (set.next()) {
                    // The self-join on HeroID returns the same row as a plain UUID lookup, and
                    // limit 1 keeps at most one row.
                    id = set.getInt("HeroID");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (id > 0) {
            // We found an ID for the user, update their last login
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = connection.prepareStatement("UPDATE HC_HeroMeta SET LastLogin=? WHERE HeroID=?")) {
                statement.setDate(1, new Date(System.currentTimeMillis()));
                statement.setInt(2, id);
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            //  No ID exists for this UUID yet, so create one. UserName is the primary key, so an
            //  earlier account that held this name gives it up and keeps its hero under its UUID.
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = connection.prepareStatement("UPDATE HC_HeroMeta SET UserName=CONCAT('#', HeroID) WHERE UserName=?")) {
                statement.setString(1, playerName);
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = connection.prepareStatement("INSERT INTO HC_HeroMeta(UUID, UserName, JoinDate, LastLogin, TimePlayed) VALUES (?,?,?,?,?)",
                         Statement.RETURN_GENERATED_KEYS)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, playerName);
                statement.setDate(3, new Date(System.currentTimeMillis()));
                statement.setDate(4, new Date(System.currentTimeMillis()));
                // new Date(0) is the epoch start and is stored as the starting TimePlayed of a new
                // hero.
                statement.setDate(5, new Date(0));
                statement.executeUpdate();
                // The generated HeroID from the insert becomes id, so the IP row below is tied to
                // the newly created hero.
                try (ResultSet set = statement.getGeneratedKeys()) {
                    set.next();
                    id = set.getInt(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Update the player's IP
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO HC_PlayerIP(HeroID,Octet1, Octet2, Octet3, Octet4, LastJoin) VALUES(?,?,?,?,?,?)" +
                     "ON DUPLICATE KEY UPDATE LastJoin=VALUES(LastJoin)")) {
            // getAddress returns the raw address bytes in network order, and the first four are
            // written as the four octets.
            byte[] ip = address.getAddress();
            statement.setInt(1, id);
            // Java bytes are signed, so & 0xFF maps them to 0..255 for the TINYINT UNSIGNED
            // columns. For example, byte -64 becomes 192.
            statement.setInt(2, ip[0] & 0xFF);
            statement.setInt(3, ip[1] & 0xFF);
            statement.setInt(4, ip[2] & 0xFF);
            statement.setInt(5, ip[3] & 0xFF);
            statement.setDate(6, new Date(System.currentTimeMillis()));
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the HeroID stored for the UUID. When no row exists, first() returns false, getInt on
     * a position with no row throws an SQLException, and that exception is caught, so the method
     * returns -1.
     */
    @Override
    public int getHeroID(UUID uuid) {
        int id = -1;
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM HC_HeroMeta a " +
                     "JOIN HC_HeroMeta b ON a.HeroID=b.HeroID " +
                     "WHERE b.UUID=? limit 1", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            statement.setString(1, uuid.toString());
            try (ResultSet set = statement.executeQuery()) {
                // first() needs the scrollable result set type requested above.
                set.first();
                id = set.getInt("HeroID");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Saves mana and stamina for every hero the character manager currently holds. It runs on the
     * scheduler's async thread every SAVE_INTERVAL ticks, and once more on the executor during
     * shutdown.
     */
    protected class HeroSaveTask implements Runnable {
        @Override
        public void run() {
            for(Hero hero : Heroes.getInstance().getCharacterManager().getHeroes()) {
                // Each hero gets its own connection and statement, so a failure for one hero is
                // logged and the loop continues with the next.
                try (Connection connection = ds.getConnection();
                     PreparedStatement statement = connection.prepareStatement("UPDATE RPG_HeroInfo SET Mana=?, Stamina=? WHERE HeroID=?")) {
                    statement.setInt(1, hero.getMana());
                    statement.setInt(2, hero.getStamina());
                    statement.setInt(3, hero.getDatabaseID());
                    statement.executeUpdate();
                } catch(SQLException e){
                    e.printStackTrace();
                    Heroes.log(Level.SEVERE, "A error occured while saving " + hero.getName());
                }
            }
        }
    }

    /**
     * Returns null for every player, whatever data exists.
     */
    @Override
    public Hero loadLegacyHero(Player player) {
        return null;
    }

    /**
     * Runs on the caller's thread and returns null when the player's UUID has no joined
     * RPG_HeroInfo and HC_HeroMeta row, or when the query fails. The Hero is built first because
     * every sub-loader queries by hero.getDatabaseID, which is the heroID passed to the
     * constructor. All sub-loaders and the class lookups open their own connections while this
     * result set is still open. As a result, one load holds more than one pooled connection at a
     * time.
     */
    @Override
    public Hero loadHero(Player player) {
        Hero hero = null;
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_HeroInfo a " +
                     "JOIN HC_HeroMeta b ON a.HeroID=b.HeroID " +
                     "WHERE b.UUID=?", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            statement.setString(1, player.getUniqueId().toString());
            try (ResultSet set = statement.executeQuery()) {
                if (set.first()) {
                    HeroClassManager manager = plugin.getClassManager();
                    // A NULL CurrentProfession or CurrentRace reads as 0 through getInt.
                    // getClassName(0) finds no row and returns null, and the default checks below
                    // then apply.
                    HeroClass primary = manager.getClass(getClassName(set.getInt("CurrentPrimary"))),
                            secondary = manager.getClass(getClassName(set.getInt("CurrentProfession")));
                    HeroClass race = manager.getClass(getClassName(set.getInt("CurrentRace")));
                    // Each slot falls back to the manager's default separately when its stored
                    // class cannot be resolved, so one unresolved column does not affect the other
                    // two.
                    primary = primary == null ? manager.getDefaultClass() : primary;
                    secondary = secondary == null ? manager.getDefaultProfession() : secondary;
                    race = race == null ? manager.getDefaultRace() : race;
                    int heroID = set.getInt("HeroID");
                    hero = new Hero(plugin, player, this, primary, secondary, race, heroID);

                    loadAttributes(hero);
                    loadAllocationPoints(hero);
                    loadCooldowns(hero);
                    loadExperience(hero);
                    loadBinds(hero);
                    loadSkillSettings(hero);
                    loadSuppressedSkills(hero);
                    loadPreparedSkills(hero);
                    // The attribute rebuild happens after attributes and allocation points have
                    // been loaded, and mana and stamina are applied only after that rebuild.
                    hero.rebuildAttributes();
                    hero.setMana(set.getInt("Mana"));
                    hero.setStamina(set.getInt("Stamina"));
                    hero.setVerboseStamina(set.getBoolean("VerboseStamina"));
                    hero.setVerboseSkills(set.getBoolean("VerboseSkills"));
                    hero.setVerboseMana(set.getBoolean("VerboseMana"));
                    hero.setVerboseExp(set.getBoolean("VerboseExp"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hero;
    }

    /**
     * Base class for the asynchronous writes. run borrows a connection, lets the subclass build a
     * statement on it, executes it, and closes both through try-with-resources. SQLExceptions are
     * logged at SEVERE instead of being rethrown, so a failed write only leaves a log entry.
     */
    abstract class DbUpdate implements Runnable {

        @Override
        public void run() {
            try (Connection connection = ds.getConnection();
                 PreparedStatement statement = prepareUpdate(connection)) {
                statement.executeUpdate();
            } catch (SQLException e) {
                Heroes.log(Level.SEVERE, "Encountered SQLStorage Exception!", e);
            }
        }

        /**
         * The subclass must create the statement from the connection it is given and bind all
         * parameters. run executes and closes it, so the subclass must not keep it.
         */
        abstract PreparedStatement prepareUpdate(Connection connection) throws SQLException;
    }

    /**
     * Restores experience and mastery for every class row of the hero. The ClassID is turned back
     * into a name and then into a HeroClass through the class manager.
     */
    private void loadExperience(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_PlayerClasses WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    HeroClass heroClass = plugin.getClassManager().getClass(getClassName(set.getInt("ClassID")));
                    // Exp is a DOUBLE column but is read here with getInt.
                    hero.setExperience(heroClass, set.getInt("Exp"));
                    if (set.getBoolean("Mastery")) {
                        hero.setMastered(heroClass);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores each stored cooldown exactly as saveHeroCooldown wrote it, by skill name.
     */
    private void loadCooldowns(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_PlayerCooldowns WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    hero.setCooldown(set.getString("SkillName"), set.getLong("CooldownTime"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each tool bind by splitting the comma-joined SkillName, so "Fireball,Heal" becomes
     * {"Fireball", "Heal"}.
     */
    private void loadBinds(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_PlayerBinds WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    // Material.getMaterial returns null when the stored ToolID no longer names a
                    // material, and that value is passed to bind as it is.
                    hero.bind(Material.getMaterial(set.getString("ToolID")), set.getString("SkillName").split(","));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores allocated attribute values by type name.
     */
    private void loadAttributes(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_Attribute WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    AttributeType attributeType = AttributeType.matchAttribute(set.getString("Type"));
                    // Rows whose stored Type no longer matches any AttributeType are skipped
                    // instead of failing the load.
                    if(attributeType == null) continue;
                    hero.setAllocatedAttribute(attributeType, set.getInt("Value"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores allocation points per class, resolving each ClassID through getClassName and the
     * class manager, as loadExperience does.
     */
    private void loadAllocationPoints(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_AllocationPoints WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    HeroClass heroClass = plugin.getClassManager().getClass(getClassName(set.getInt("ClassID")));
                    hero.setAllocationPoints(heroClass, set.getInt("Points"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands each stored setting to the hero as the object getObject returns for the BLOB column,
     * keyed by skill name and setting key.
     */
    private void loadSkillSettings(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_SkillSettings WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    hero.setSkillSetting(set.getString("SkillName"), set.getString("SkillKey"), set.getObject("Value"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stored skill name is looked up through the skill manager and marked suppressed.
     * Duplicate rows simply set the same flag again.
     */
    private void loadSuppressedSkills(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_SuppressedSkill WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    hero.setSuppressed(plugin.getSkillManager().getSkill(set.getString("Skill")), true);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each stored skill as prepared. The stored name is passed to the skill manager exactly
     * as addHeroPreparedSkill wrote it.
     */
    private void loadPreparedSkills(Hero hero) {
        try (Connection connection = ds.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM RPG_PreparedSkills WHERE HeroID=?")) {
            statement.setInt(1, hero.getDatabaseID());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    hero.setSkillPrepared(plugin.getSkillManager().getSkill(set.getString("Skill")), true);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is needed: the timer is cancelled so it cannot fire again, one final save is
     * queued, and only then does executor.shutdown stop new submissions. Tasks already queued,
     * including this final save, still run. shutdown does not wait for them, and any save method
     * called afterwards has its task rejected by the executor.
     */
    @Override
    public void shutdown() {
        Bukkit.getScheduler().cancelTask(id.getTaskId());
        executor.execute(new HeroSaveTask());
        executor.shutdown();
    }

}
