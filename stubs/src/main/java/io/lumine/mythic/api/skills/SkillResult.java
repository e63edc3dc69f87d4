// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills;

public enum SkillResult {
    SUCCESS,
    INVALID_TARGET,
    INVALID_CONFIG
}
