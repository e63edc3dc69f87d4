/*
 * Holds the settings for the hero-info scoreboard: a title, and for class, health, mana, stamina
 * and shield lines an on/off flag and a format string with numbered placeholders. It also holds
 * two merge flags with their thresholds. Field initialisers are the defaults, with ChatColor codes
 * concatenated into the strings. The section constructor overwrites each field from its key,
 * passing the current value as the fallback, so a missing key keeps its default. The no-argument
 * constructor keeps every default.
 */
package com.caltevik.heroes.feature.scoreboard.config;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class ScoreboardHeroInfoConfig {
    public boolean enabled = true;
    public String title = ChatColor.DARK_AQUA + "✪  Hero Info  ✪";

    public boolean classEnabled = true;
    public boolean showPrimary = true;
    public boolean showSecondary = true;
    public boolean showRace = false;
    /**
     * The short and long formats differ only in the level label, L against Lvl.
     */
    public String classFormatShort = " " + ChatColor.DARK_RED + "{0}" + ChatColor.LIGHT_PURPLE + " L" + ChatColor.WHITE + ": " + ChatColor.GREEN + "{1}" + ChatColor.WHITE + " - {2}%";
    public String classFormatLong = " " + ChatColor.DARK_RED + "{0}" + ChatColor.LIGHT_PURPLE + " Lvl" + ChatColor.WHITE + ": " + ChatColor.GREEN + "{1}" + ChatColor.WHITE + " - {2}%";
    public int classFormatLongLength = 11;

    public boolean healthEnabled = true;
    public String healthFormat = ChatColor.DARK_RED + " ❤  " + ChatColor.RED + "{0}" + ChatColor.WHITE + " / " + ChatColor.RED + "{1}";

    public boolean manaEnabled = true;
    public String manaFormat = ChatColor.BLUE + " ⦿  {0}" + ChatColor.WHITE + " / " + ChatColor.BLUE + "{1}";
    /**
     * Read from keys under health, not mana: health.merge-mana and health.merge-mana-threshold.
     */
    public boolean mergeHealthAndManaWhenLow = true;
    public int mergeHealthAndManaWhenLowThreshold = 100;

    public boolean staminaEnabled = true;
    public String staminaFormat = ChatColor.DARK_AQUA + " ✳  {0}" + ChatColor.WHITE + " / " + ChatColor.DARK_AQUA + "{1}";

    public boolean shieldEnabled = true;
    /**
     * Uses the same heart symbol as healthFormat, but in gold.
     */
    public String shieldFormat = ChatColor.GOLD + " ❤  {0}" + ChatColor.WHITE + " / " + ChatColor.GOLD + "{1}";
    /**
     * Likewise read from stamina.merge-shield and stamina.merge-shield-threshold, not from the
     * shield section.
     */
    public boolean mergeStaminaAndShieldWhenLow = true;
    public int mergeStaminaAndShieldWhenLowThreshold = 100;

    public ScoreboardHeroInfoConfig(ConfigurationSection config) {
        enabled = config.getBoolean("enabled", enabled);
        title = config.getString("title", title);

        // Dotted keys are nested paths, so class.enabled reads enabled inside a class subsection
        // of the given section.
        classEnabled = config.getBoolean("class.enabled", classEnabled);
        showPrimary = config.getBoolean("class.show-primary", showPrimary);
        showSecondary = config.getBoolean("class.show-secondary", showSecondary);
        showRace = config.getBoolean("class.show-race", showRace);
        classFormatShort = config.getString("class.format.short", classFormatShort);
        classFormatLong = config.getString("class.format.long", classFormatLong);
        classFormatLongLength = config.getInt("class.format.long-length", classFormatLongLength);

        healthEnabled = config.getBoolean("health.enabled", healthEnabled);
        healthFormat = config.getString("health.format", healthFormat);

        manaEnabled = config.getBoolean("mana.enabled", manaEnabled);
        manaFormat = config.getString("mana.format", manaFormat);
        mergeHealthAndManaWhenLow = config.getBoolean("health.merge-mana", mergeHealthAndManaWhenLow);
        mergeHealthAndManaWhenLowThreshold = config.getInt("health.merge-mana-threshold", mergeHealthAndManaWhenLowThreshold);

        staminaEnabled = config.getBoolean("stamina.enabled", staminaEnabled);
        staminaFormat = config.getString("stamina.format", staminaFormat);

        shieldEnabled = config.getBoolean("shield.enabled", shieldEnabled);
        shieldFormat = config.getString("shield.format", shieldFormat);
        mergeStaminaAndShieldWhenLow = config.getBoolean("stamina.merge-shield", mergeStaminaAndShieldWhenLow);
        mergeStaminaAndShieldWhenLowThreshold = config.getInt("stamina.merge-shield-threshold", mergeStaminaAndShieldWhenLowThreshold);
    }

    public ScoreboardHeroInfoConfig() {
    }
}
