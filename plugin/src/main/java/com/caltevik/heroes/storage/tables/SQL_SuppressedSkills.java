/*
 * Lists skills marked as suppressed for each hero. The table has no primary or unique key, so each
 * INSERT of a (HeroID, Skill) pair adds a row. FIND returns every row for the pair, and the
 * deletes remove all matching rows.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_SuppressedSkills {

    /**
     * The table name RPG_SuppressedSkill is singular, unlike the class name.
     */
    public static final String TABLE_NAME = "RPG_SuppressedSkill";
    public static final String SKILL = "Skill";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_SuppressedSkill` (" +
            "  `HeroID` INT(11) NOT NULL," +
            "  `Skill` VARCHAR(32) NOT NULL," +
            "  CONSTRAINT `fk_RPG_SuppressedSkills_HC_HeroMeta1`" +
            "    FOREIGN KEY (`HeroID`)" +
            "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_SuppressedSkill(HeroID,Skill) VALUES(?,?)";

    public static final String SELECT = "SELECT * FROM RPG_SuppressedSkill WHERE HeroID=?";

    /**
     * An empty result means the pair has no row.
     */
    public static final String FIND = "SELECT * FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?";

    /**
     * Removes every suppressed skill of the hero.
     */
    public static final String RESET = "DELETE FROM RPG_SuppressedSkill WHERE HeroID=?";

    /**
     * Removes all rows for one skill of the hero, binding HeroID then Skill.
     */
    public static final String DELETE = "DELETE FROM RPG_SuppressedSkill WHERE HeroID=? AND Skill=?";
}
