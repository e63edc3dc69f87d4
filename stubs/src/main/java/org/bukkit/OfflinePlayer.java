// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();
}
