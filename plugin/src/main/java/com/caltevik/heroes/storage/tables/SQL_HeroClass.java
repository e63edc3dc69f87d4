/*
 * Maps each class name to a numeric ClassID that the database generates. Other tables use that
 * ClassID in their foreign keys. ClassName is the primary key and ClassID is unique, so inserting
 * an existing name adds no row and its ID stays the same.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_HeroClass {
    /**
     * This table name is the one the other tables' ClassID foreign keys reference.
     */
    public static final String TABLE_NAME = "RPG_ClassIndex";
    public static final String ID = "ClassID";
    public static final String CLASS_NAME = "ClassName";

    // Max lengths
    public static final int MAX_NAME_LENGTH = 32;

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS RPG_ClassIndex " +
            "(ClassID INT NOT NULL AUTO_INCREMENT," +
            "ClassName VARCHAR(" + MAX_NAME_LENGTH + ") NOT NULL ," +
            "PRIMARY KEY (" + CLASS_NAME + "), " +
            "UNIQUE KEY (" + ID + "))";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_ClassIndex(" + CLASS_NAME + ")" + " VALUES (?) " +
            "ON DUPLICATE KEY UPDATE ClassName=VALUES(ClassName)";

    /**
     * Resolves a name to its row, which includes the ClassID.
     */
    public static final String SELECT_BY_NAME = "SELECT * FROM RPG_ClassIndex WHERE ClassName=?";

    /**
     * Resolves an ID back to its row, which includes the name.
     */
    public static final String SELECT_BY_ID = "SELECT * FROM RPG_ClassIndex WHERE ClassID=?";
    /**
     * Removes one class by its numeric ID.
     */
    public static final String delete_object = "DELETE FROM RPG_ClassIndex WHERE ClassID=?";
}
