// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

/** Checks the caster against an entity: itself for a skill's conditions, each target for its target conditions. */
public interface IEntityComparisonCondition extends ISkillCondition {
    boolean check(AbstractEntity caster, AbstractEntity target);
}
