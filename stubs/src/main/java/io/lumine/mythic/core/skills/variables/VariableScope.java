// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.variables;

/** Whose variables: TARGET ones belong to one entity, read by skills cast by or at it. */
public enum VariableScope {
    TARGET
}
