/*
 * Holds the MySQL text for a table of points per hero and class: one CREATE statement and several
 * statements with ? placeholders that are bound by position. The key (HeroID, ClassID) allows one
 * row per pair. The foreign keys require the HeroID to exist in HC_HeroMeta and the ClassID to
 * exist in RPG_ClassIndex, so those tables must be created first. INSERT is an upsert: binding (5,
 * 2, 10) when (5, 2) already holds 7 leaves Points at 10.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_AllocationPoints {
    public static final String TABLE_NAME = "RPG_AllocationPoints";
    public static final String POINTS = "Points";

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS `RPG_AllocationPoints` (" +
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
            "ENGINE = InnoDB;";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_AllocationPoints(HeroID, ClassID, Points)" +
            " VALUES(?,?,?)" +
            "ON DUPLICATE KEY UPDATE Points=VALUES(Points)";

    /**
     * Binds only HeroID, so it returns one row for each class the hero has a points row for.
     */
    public static final String SELECT = "SELECT * FROM RPG_AllocationPoints WHERE HeroID=?";
    
    /**
     * Finds the hero through HC_HeroMeta.UserName rather than by ID. A name with no meta row joins
     * to nothing and deletes nothing.
     */
    public static final String delete_object =
    		"DELETE a FROM RPG_AllocationPoints a " +
    		"JOIN HC_HeroMeta b " +
    			"ON a.HeroID=b.HeroID " +
    		"WHERE b.UserName=?";

    /**
     * Zeroes the points of every class row of the hero but keeps the rows, unlike delete_object.
     */
    public static final String RESET = "UPDATE RPG_AllocationPoints SET Points=0 WHERE HeroID=?";

}
