// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    long asLong();

    String asString();

    Plugin getOwningPlugin();
}
