/*
 * Stores named integer attributes per hero, with one row per (HeroID, Type) pair. INSERT
 * overwrites Value when that pair already exists. Rows can be read, zeroed or deleted for a whole
 * hero, and the delete matches on user name through HC_HeroMeta.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_Attribute {
    public static final String TABLE_NAME = "RPG_Attribute";
    public static final String TYPE = "Type";
    public static final String VALUE = "Value";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_Attribute` (" +
            "  `HeroID` INT NOT NULL," +
            "  `Type` VARCHAR(45) NOT NULL," +
            "  `Value` INT NOT NULL," +
            "  INDEX `fk_RPG_Attribute_HC_HeroMeta1_idx` (`HeroID` ASC)," +
            "  PRIMARY KEY (`HeroID`, `Type`)," +
            "  CONSTRAINT `fk_RPG_Attribute_HC_HeroMeta1`" +
            "    FOREIGN KEY (`HeroID`)" +
            "    REFERENCES `HC_HeroMeta` (`HeroID`))" +
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_Attribute(HeroID, Type, Value)" +
            " VALUES(?,?,?)" +
            "ON DUPLICATE KEY UPDATE Value=VALUES(Value)";

    /**
     * Keeps every Type row and sets its Value to 0, so a later SELECT still lists the same
     * attribute types.
     */
    public static final String RESET = "UPDATE RPG_Attribute SET Value=0 WHERE HeroID=?";

    /**
     * Returns one row for each Type stored for the hero.
     */
    public static final String SELECT = "SELECT * FROM RPG_Attribute WHERE HeroID=?";
    
    /**
     * Same join-by-UserName delete as the other per-hero tables. It removes all attribute rows of
     * the matching hero.
     */
    public static final String delete_object =
    		"DELETE a FROM RPG_Attribute a " +
    		"JOIN HC_HeroMeta b " +
    			"ON a.HeroID=b.HeroID " +
    		"WHERE b.UserName=?";

}
