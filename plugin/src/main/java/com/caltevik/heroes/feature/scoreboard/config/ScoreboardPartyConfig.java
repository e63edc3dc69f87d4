/*
 * Holds the party scoreboard's on/off flag, title and member line format, each read from its key
 * with the field default as fallback; the no-argument constructor keeps the defaults.
 */
package com.caltevik.heroes.feature.scoreboard.config;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class ScoreboardPartyConfig {
    public boolean enabled = true;
    public String title = ChatColor.GOLD + "✰  Party  ✰";
    public String memberFormat = " {2}{0}" + ChatColor.WHITE + ": {2}{3}";

    public ScoreboardPartyConfig(ConfigurationSection config) {
        enabled = config.getBoolean("enabled", enabled);
        title = config.getString("title", title);
        memberFormat = config.getString("member-format", memberFormat);
    }

    public ScoreboardPartyConfig() {
    }
}
