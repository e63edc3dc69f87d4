// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

public interface Permissible {
    boolean isOp();

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin);

    void recalculatePermissions();
}
