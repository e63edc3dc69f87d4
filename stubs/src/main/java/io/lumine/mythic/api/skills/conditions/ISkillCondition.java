// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills.conditions;

/** A condition of a skill: an IEntityCondition or an IEntityComparisonCondition. */
public interface ISkillCondition {
}
