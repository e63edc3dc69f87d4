/*
 * Stores skill cooldowns per hero, with one row per (HeroID, SkillName). INSERT replaces the
 * stored CooldownTime for that pair. Rows can be read all at once or one skill at a time, and
 * deleted per skill or for the whole hero.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PlayerCooldowns {

    public static final String TABLE_NAME = "RPG_PlayerCooldowns";
    public static final String COOLDOWNTIME = "CooldownTime";
    /**
     * SKILLID names the SkillName column, which holds the skill's name.
     */
    public static final String SKILLID = "SkillName";

    // Max lengths
    public static final int MAX_NAME_LENGTH = 32;

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_PlayerCooldowns` (" +
            "  `HeroID` INT(11) NOT NULL," +
            "  `SkillName` VARCHAR(32) NOT NULL," +
            "  `CooldownTime` LONG NOT NULL," +
            "  INDEX `fk_RPG_PlayerCooldowns_HC_HeroMeta1_idx` (`HeroID` ASC)," +
            "  PRIMARY KEY (`HeroID`, `SkillName`)," +
            "  CONSTRAINT `fk_RPG_PlayerCooldowns_HC_HeroMeta1`" +
            "    FOREIGN KEY (`HeroID`)" +
            "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_PlayerCooldowns(HeroID, SkillName, CooldownTime)" +
            " VALUES (?,?,?)" +
            " ON DUPLICATE KEY UPDATE CooldownTime=VALUES(CooldownTime)";

    /**
     * Returns every cooldown row of the hero.
     */
    public static final String SELECT_ALL = "SELECT * FROM RPG_PlayerCooldowns WHERE HeroID=?";

    /**
     * Binds HeroID then SkillName and returns at most one row because both form the key.
     */
    public static final String SELECT_ONE = "SELECT * FROM RPG_PlayerCooldowns WHERE HeroID=? AND SkillName=?";

    /**
     * Deletes all cooldowns of the hero.
     */
    public static final String RESET = "DELETE FROM RPG_PlayerCooldowns WHERE HeroID=?";

    /**
     * Deletes one skill's cooldown.
     */
    public static final String DELETE = "DELETE FROM RPG_PlayerCooldowns WHERE HeroID=? AND SkillName=?";

}
