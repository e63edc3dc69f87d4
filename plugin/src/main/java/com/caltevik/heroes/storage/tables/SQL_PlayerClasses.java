/*
 * Keeps experience and a mastery flag for each class a hero has. The key (HeroID, ClassID) allows
 * one row per pair. INSERT creates the row or overwrites both Exp and Mastery. The other
 * statements change one field in place and affect no rows if the pair was never inserted.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PlayerClasses {

    public static final String TABLE_NAME = "RPG_PlayerClasses";
    /**
     * Exp is stored as a DOUBLE, so fractional experience values are kept.
     */
    public static final String EXP = "Exp";
    public static final String MASTERY = "Mastery";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_PlayerClasses` (" +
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
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv
    public static final String INSERT = "INSERT INTO RPG_PlayerClasses(HeroID, ClassID, Exp, Mastery)" +
            " VALUES(?,?,?,?)" +
            "ON DUPLICATE KEY UPDATE Exp=VALUES(Exp), Mastery=VALUES(Mastery)";

    /**
     * Binds Mastery first, then HeroID and ClassID. It only changes an existing row.
     */
    public static final String SET_MASTERY = "UPDATE RPG_PlayerClasses SET Mastery=? WHERE HeroID=? AND ClassID=?";

    /**
     * Returns every class row of the hero.
     */
    public static final String SELECT = "SELECT * FROM RPG_PlayerClasses WHERE HeroID=?";

    /**
     * Zeroes experience for all of the hero's classes at once and leaves Mastery as it is.
     */
    public static final String RESET_XP = "UPDATE RPG_PlayerClasses SET Exp=0 WHERE HeroID=?";

    /**
     * Clears mastery for all of the hero's classes and leaves Exp as it is.
     */
    public static final String RESET_MASTERY = "UPDATE RPG_PlayerClasses SET Mastery=FALSE WHERE HeroID=?";

}
