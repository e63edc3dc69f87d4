/*
 * Lists the skills each hero has prepared. A unique index on (HeroID, Skill) allows each skill
 * once per hero. INSERT IGNORE skips such a duplicate instead of failing, so adding an already
 * prepared skill changes nothing.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PreparedSkills {

    public static final String TABLE_NAME = "RPG_PreparedSkills";
    public static final String SKILL = "Skill";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_PreparedSkills` (" +
            "  `HeroID` INT(11) NOT NULL," +
            "  `Skill` VARCHAR(32) NOT NULL," +
            "  CONSTRAINT `fk_RPG_PreparedSkills_HC_HeroMeta1`" +
            "    FOREIGN KEY (`HeroID`)" +
            "    REFERENCES `HC_HeroMeta` (`HeroID`)," +
            "  UNIQUE INDEX `uk_RPG_PreparedSkills1` (`HeroID`,`Skill`))" +
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT IGNORE INTO RPG_PreparedSkills(HeroID,Skill) VALUES(?,?)";

    /**
     * Returns one row per prepared skill of the hero.
     */
    public static final String SELECT = "SELECT * FROM RPG_PreparedSkills WHERE HeroID=?";

    /**
     * Removes every prepared skill of the hero.
     */
    public static final String RESET = "DELETE FROM RPG_PreparedSkills WHERE HeroID=?";

    /**
     * Removes one skill, binding HeroID then Skill.
     */
    public static final String DELETE = "DELETE FROM RPG_PreparedSkills WHERE HeroID=? AND Skill=?";
}
