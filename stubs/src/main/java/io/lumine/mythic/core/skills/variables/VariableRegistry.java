// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.variables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The variables of one owner, by name. */
public class VariableRegistry {
    private final Map<String, Variable> variables = new ConcurrentHashMap<>();

    public void put(String name, Variable variable) {
        variables.put(name, variable);
    }

    /** The variable, or null. */
    public Variable get(String name) {
        return variables.get(name);
    }
}
