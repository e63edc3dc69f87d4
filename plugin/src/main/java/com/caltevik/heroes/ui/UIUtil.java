/*
 * Formatting helpers for the UI. They turn cooldown keys into display labels, and experience
 * percentages and remaining times into colored strings. formatTime and colorForTime work as a
 * pair: the unit letter that formatTime ends with decides the color that colorForTime picks.
 */
package com.caltevik.heroes.ui;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.ChatColor;

public class UIUtil {
    /**
     * All four constants are in milliseconds.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60000;
    private static final int HOUR = 3600000;
    private static final int DAY = 86400000;

    public static String getCooldownName(String name) {
        // Known keys are matched without regard to case and mapped to fixed labels.
        switch (name.toLowerCase()) {
            case "arrowstorm":
                return "Arrow Storm";
            case "reborn":
                return "Reborn";
            case "class-change":
                return "Class Change";
            case "race-change":
                return "Race Change";
            case "prof-change":
                return "Prof Change";
        }

        // Any other key has only its first character capitalized, so "dash" becomes "Dash"; the
        // name must not be empty.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static String formatExperiencePercentage(Hero hero, HeroClass clazz) {
        return formatExperiencePercentage((float) hero.getExpPercent(clazz));
    }

    public static String formatExperiencePercentage(float percentage) {
        // Shown with two decimals and colored by band, so 55.5 becomes gold "55.50" and 29.9
        // becomes red.
        String string = String.format("%.2f", percentage);
        if (percentage >= 70f) return ChatColor.GREEN + string;
        if (percentage >= 50f) return ChatColor.GOLD + string;
        if (percentage >= 30f) return ChatColor.YELLOW + string;
        return ChatColor.RED + string;
    }

    public static String formatTime(long ms) {
        // The argument is an absolute end time, so subtracting the current time gives the
        // milliseconds remaining.
        ms -= System.currentTimeMillis();

        // This picks the largest unit that the remaining time strictly exceeds and drops any
        // remainder: 90,000 ms gives "1m", and exactly 60,000 ms gives "60s".
        if (ms > DAY)    return ms / DAY    + "d";
        if (ms > HOUR)   return ms / HOUR   + "h";
        if (ms > MINUTE) return ms / MINUTE + "m";
        if (ms > SECOND) return ms / SECOND + "s";

        return "";
    }

    public static ChatColor colorForTime(String string) {
        // Days show red, hours gold, minutes yellow, and seconds or anything else green.
        if (string.endsWith("d")) return ChatColor.RED;
        if (string.endsWith("h")) return ChatColor.GOLD;
        if (string.endsWith("m")) return ChatColor.YELLOW;

        return ChatColor.GREEN;
    }
}
