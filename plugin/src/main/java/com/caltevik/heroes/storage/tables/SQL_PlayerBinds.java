/*
 * Stores skill bindings per hero, keyed by HeroID and ToolID. Each tool holds at most one skill,
 * so INSERT for a bound tool replaces its SkillName. Bindings can be read, cleared for a hero, or
 * removed one tool at a time.
 */
package com.caltevik.heroes.storage.tables;

public class SQL_PlayerBinds {

    public static final String TABLE_NAME = "RPG_PlayerBinds";
    public static final String SKILL = "SkillName";
    /**
     * TOOLNAME names the ToolID column, which MAX_NAME_LENGTH limits to 32 characters.
     */
    public static final String TOOLNAME = "ToolID";

    // Max lengths
    public static final int MAX_NAME_LENGTH = 32;

    // vvv CREATE TABLE vvv

    public static final String create_table = "CREATE TABLE IF NOT EXISTS RPG_PlayerBinds " +
            "(HeroID INTEGER NOT NULL," +
            "SkillName VARCHAR(255) NOT NULL ," +
            "ToolID VARCHAR(" + MAX_NAME_LENGTH + ") NOT NULL ," +
            "PRIMARY KEY (HeroID,ToolID)," +
            "FOREIGN KEY (HeroID) references HC_HeroMeta(HeroID))";

    // vvv CREATE PREPARED STATEMENTS vvv

    public static final String INSERT = "INSERT INTO RPG_PlayerBinds(HeroID, SkillName, ToolID)" +
            " VALUES (?,?,?)" +
            " ON DUPLICATE KEY UPDATE SkillName=VALUES(SkillName)";

    /**
     * Returns one row per bound tool of the hero.
     */
    public static final String SELECT = "SELECT * FROM RPG_PlayerBinds WHERE HeroID=?";

    /**
     * Removes every binding of the hero.
     */
    public static final String CLEAR_HERO = "DELETE FROM RPG_PlayerBinds WHERE HeroID=?";

    /**
     * Binds HeroID then ToolID.
     */
    public static final String REMOVE_SINGLE_BIND = "DELETE FROM RPG_PlayerBinds WHERE HeroID=? AND ToolID=?";
}
