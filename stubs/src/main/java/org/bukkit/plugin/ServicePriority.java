// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
