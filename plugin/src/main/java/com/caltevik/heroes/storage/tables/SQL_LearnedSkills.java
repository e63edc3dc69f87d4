/*
 * Tracks skill levels learned per hero and class. The key (HeroID, ClassID, Skill) allows one
 * level per skill per class, and INSERT overwrites the level of an existing triple. Statements
 * read or remove single skills, and a reset clears one class of a hero.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_LearnedSkills {

    /**
     * Skill names are limited to 32 characters by the Skill column.
     */
    public static final String TABLE_NAME = "RPG_LearnedSkills";
    public static final String SKILL = "Skill";
    public static final String LEVEL = "Level";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_LearnedSkills` (" +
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
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_LearnedSkills(HeroID, ClassID, Skill, Level)" +
            " VALUES(?,?,?,?)" +
            "ON DUPLICATE KEY UPDATE Skill=VALUES(Skill), Level=VALUES(Level)";

    /**
     * Binds all three key columns, so it returns at most one row.
     */
    public static final String SELECT = "SELECT * FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?";

    /**
     * Deletes every skill of the hero in one class. Skills the hero learned under other classes
     * stay.
     */
    public static final String RESET = "DELETE FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=?";

    /**
     * Removes a single skill row. The parameter order is HeroID, ClassID, Skill.
     */
    public static final String DELETE = "DELETE FROM RPG_LearnedSkills WHERE HeroID=? AND ClassID=? AND Skill=?";
}
