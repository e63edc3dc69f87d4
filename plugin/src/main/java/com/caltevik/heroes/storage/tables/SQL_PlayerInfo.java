/*
 * Holds one row per hero with current mana and stamina, three class slots and four display
 * toggles. Each slot holds a ClassID from RPG_ClassIndex. The primary slot must be set, while the
 * profession and race slots may be NULL. The full INSERT creates or overwrites the whole row. The
 * narrower UPDATE statements each change one or two columns of an existing row keyed by HeroID.
 * Reads and deletes select the hero by UUID through a join on HC_HeroMeta, not by HeroID.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PlayerInfo {

    /**
     * The table name is RPG_HeroInfo; it is not derived from this class's name.
     */
    public static final String TABLE_NAME = "RPG_HeroInfo";
    public static final String MANA = "Mana";
    public static final String STAMINA = "Stamina";
    /**
     * A non-null value bound to any class slot must exist as a ClassID in RPG_ClassIndex, or the
     * foreign key rejects the write.
     */
    public static final String CURRENTPROFESSION = "CurrentProfession";
    public static final String CURRENTRACE = "CurrentRace";
    public static final String CURRENTPRIMARY = "CurrentPrimary";
    /**
     * The four Verbose columns are TINYINT(1) values that default to true (1) when a row is
     * inserted without them.
     */
    public static final String VERBOSE_SKILLS = "VerboseSkills";
    public static final String VERBOSE_EXP = "VerboseExp";
    public static final String VERBOSE_MANA = "VerboseMana";
    public static final String VERBOSE_STAMINA = "VerboseStamina";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_HeroInfo` (" +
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
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String UPDATE_PRIMARY = "UPDATE RPG_HeroInfo SET CurrentPrimary=? WHERE HeroID=?";

    /**
     * Binds the ClassID first and the HeroID second. Binding NULL empties the profession slot,
     * which the column allows.
     */
    public static final String UPDATE_CURRENT_PROFESSION = "UPDATE RPG_HeroInfo SET CurrentProfession=? WHERE HeroID=?";

    /**
     * Uses the same parameter order as the profession update. A NULL bound here clears the race
     * slot.
     */
    public static final String UPDATE_CURRENT_RACE = "UPDATE RPG_HeroInfo SET CurrentRace=? WHERE HeroID=?";

    /**
     * Each UPDATE_VERBOSE statement binds the new flag first and the HeroID second. It changes
     * only that hero's row, and only if the row exists.
     */
    public static final String UPDATE_VERBOSE_EXP = "UPDATE RPG_HeroInfo SET VerboseExp=? WHERE HeroID=?";

    /**
     * Toggles the mana display flag alone.
     */
    public static final String UPDATE_VERBOSE_MANA = "UPDATE RPG_HeroInfo SET VerboseMana=? WHERE HeroID=?";

    /**
     * Toggles the stamina display flag alone.
     */
    public static final String UPDATE_VERBOSE_STAMINA = "UPDATE RPG_HeroInfo SET VerboseStamina=? WHERE HeroID=?";

    /**
     * Toggles the skills display flag alone. Its column is VerboseSkills, with a plural name.
     */
    public static final String UPDATE_VERBOSE_SKILL = "UPDATE RPG_HeroInfo SET VerboseSkills=? WHERE HeroID=?";

    /**
     * Binds ten values in this column order: HeroID, Mana, Stamina, the three class slots, then
     * VerboseExp, VerboseMana, VerboseStamina, VerboseSkills. When the HeroID row exists, every
     * other column is overwritten with the bound values.
     */
    public static final String INSERT = "INSERT INTO RPG_HeroInfo(HeroID,Mana,Stamina, CurrentPrimary, CurrentProfession, CurrentRace, VerboseExp, VerboseMana, VerboseStamina, VerboseSkills)" +
            " VALUES (?,?,?,?,?,?,?,?,?,?)" +
            " ON DUPLICATE KEY UPDATE Mana=VALUES(Mana), Stamina=VALUES(Stamina), CurrentPrimary=VALUES(CurrentPrimary), CurrentProfession=VALUES(CurrentProfession), CurrentRace=VALUES(CurrentRace), VerboseExp=VALUES(VerboseExp), VerboseMana=VALUES(VerboseMana), VerboseStamina=VALUES(VerboseStamina), VerboseSkills=VALUES(VerboseSkills)";

    /**
     * Binds Mana, Stamina, then HeroID, so both values can be saved in one statement.
     */
    public static final String UPDATE_MANA_STAMINA = "UPDATE RPG_HeroInfo SET Mana=?, Stamina=? WHERE HeroID=?";

    /**
     * Selects by UUID through the meta join. Each result row carries both tables' columns,
     * including HeroID from each.
     */
    public static final String SELECT =  "SELECT * FROM RPG_HeroInfo a JOIN HC_HeroMeta b ON a.HeroID=b.HeroID WHERE b.UUID=?";
    
    /**
     * Deletes by UUID, while the delete_object statements of the other per-hero tables match on
     * UserName.
     */
    public static final String delete_object =
    		"DELETE a FROM RPG_HeroInfo a " +
    		"JOIN HC_HeroMeta b " +
    			"ON a.HeroID=b.HeroID " +
    		"WHERE b.UUID=?";

}
