// Stand-in of the MythicLib API, written for this project from the plugin's calls.
package io.lumine.mythic.lib;

import java.text.DecimalFormat;

import org.bukkit.configuration.ConfigurationSection;

/** MythicLib's settings: "decimal-format" is the pattern numbers are shown with, "0.#" when unset. */
public class MMOConfig {
    public final DecimalFormat decimals;

    public MMOConfig(ConfigurationSection config) {
        decimals = new DecimalFormat(config.getString("decimal-format", "0.#"));
    }
}
