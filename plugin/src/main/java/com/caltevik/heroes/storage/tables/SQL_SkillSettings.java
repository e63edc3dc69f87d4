/*
 * Stores per-hero values for each skill, keyed by skill name and a setting key. Values are BLOBs,
 * so callers may store any bytes. INSERT overwrites Value for an existing (HeroID, SkillName,
 * SkillKey). Reads return all settings of a hero, and deletes match on user name.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_SkillSettings {
    public static final String TABLE_NAME = "RPG_SkillSettings";
    public static final String SKILL_NAME = "SkillName";
    /**
     * SkillKey is limited to 45 characters, like SkillName.
     */
    public static final String SKILL_KEY = "SkillKey";
    public static final String VALUE = "Value";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_SkillSettings` (" +
            "  `HeroID` INT(11) NOT NULL," +
            "  `SkillName` VARCHAR(45) NOT NULL," +
            "  `SkillKey` VARCHAR(45) NOT NULL," +
            "  `Value` BLOB NOT NULL," +
            "  INDEX `fk_RPG_SkillSettings_HC_HeroMeta1_idx` (`HeroID` ASC)," +
            "  PRIMARY KEY (`HeroID`, `SkillName`, `SkillKey`)," +
            "  CONSTRAINT `fk_RPG_SkillSettings_HC_HeroMeta1`" +
            "    FOREIGN KEY (`HeroID`)" +
            "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_SkillSettings(HeroID, SkillName, SkillKey, Value)" +
            " VALUES(?,?,?,?)" +
            "ON DUPLICATE KEY UPDATE Value=VALUES(Value)";

    /**
     * Returns every setting row of the hero across all skills.
     */
    public static final String SELECT = "SELECT * FROM RPG_SkillSettings WHERE HeroID=?";
    
    /**
     * Finds the hero's HeroID through HC_HeroMeta.UserName and deletes all of that hero's
     * settings.
     */
    public static final String delete_object =
    		"DELETE a FROM RPG_SkillSettings a " +
    		"JOIN HC_HeroMeta b " +
    			"ON a.HeroID=b.HeroID " +
    		"WHERE b.UserName=?";

}
