// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

// Written as the map serialize() returns; read back by a static deserialize(Map) or valueOf(Map),
// or a constructor taking the Map.
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
