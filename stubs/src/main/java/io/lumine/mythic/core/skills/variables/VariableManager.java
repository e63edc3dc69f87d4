// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.adapters.AbstractEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One variable registry per scope and entity, made on first use. */
public class VariableManager {
    private final Map<String, VariableRegistry> registries = new ConcurrentHashMap<>();

    public VariableRegistry getRegistry(VariableScope scope, AbstractEntity entity) {
        return registries.computeIfAbsent(scope + ":" + entity.getUniqueId(), key -> new VariableRegistry());
    }
}
