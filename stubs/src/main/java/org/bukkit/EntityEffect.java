// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

public enum EntityEffect {
    HURT
}
