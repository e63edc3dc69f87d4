// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.variables;

public enum VariableType {
    INTEGER
}
