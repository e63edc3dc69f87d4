// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.event;

// Handlers run in declaration order: LOWEST first, MONITOR last.
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
