/*
 * Defines the hero identity table that every other table references through HeroID. The database
 * assigns HeroID automatically on INSERT. UserName is the primary key, and HeroID and UUID are
 * each unique. UPDATE_LOGIN and SELECT then use HeroID or UUID to find the row.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PlayerMeta {

    public static final String TABLE_NAME = "HC_HeroMeta";
    /**
     * INSERT leaves out HeroID, so AUTO_INCREMENT supplies it.
     */
    public static final String HERO_ID = "HeroID";
    /**
     * The column is VARCHAR(36), which fits the 36-character hyphenated text form of a UUID.
     */
    public static final String UUID = "UUID";
    public static final String USERNAME = "UserName";
    public static final String JOIN_DATE = "JoinDate";
    /**
     * LAST_LOGIN is the column UPDATE_LOGIN sets.
     */
    public static final String LAST_LOGIN = "LastLogin";
    public static final String LAST_SERVER_JOINED = "LastServerJoined";
    public static final String TIME_PLAYED = "TimePlayed";

    // Max lengths
    public static final int MAX_NAME_LENGTH = 32;

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS HC_HeroMeta " +
            "(HeroID INTEGER NOT NULL AUTO_INCREMENT," +
            "UUID VARCHAR(36) ," +
            "UserName VARCHAR(" + MAX_NAME_LENGTH + ") NOT NULL ," +
            "JoinDate DATETIME ," +
            "LastLogin DATETIME ," +
            "LastServerJoined VARCHAR(" + MAX_NAME_LENGTH + ") ," +
            "TimePlayed DATETIME ," +
            "PRIMARY KEY (UserName), " +
            "UNIQUE KEY (" + HERO_ID + "), " +
            "UNIQUE KEY (" + UUID + "))";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO HC_HeroMeta(" + UUID + ", " + USERNAME + ", " + JOIN_DATE + ", " + LAST_LOGIN + ", " + TIME_PLAYED + ") VALUES (?,?,?,?,?)";

    /**
     * Binds the new LastLogin first and the HeroID second.
     */
    public static final String UPDATE_LOGIN = "UPDATE HC_HeroMeta SET " + LAST_LOGIN + "=? WHERE " + HERO_ID + "=?";

    /**
     * Joins the table to itself on HeroID and filters one side by UUID. Because UUID is unique and
     * limit 1 applies, it returns at most one row, with each column appearing twice.
     */
    public static final String SELECT = "SELECT * FROM HC_HeroMeta a JOIN HC_HeroMeta b ON a.HeroID=b.HeroID WHERE b.UUID=? limit 1";
}
