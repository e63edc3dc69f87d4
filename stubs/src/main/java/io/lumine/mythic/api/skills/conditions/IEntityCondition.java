// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

/** Checks one entity: the caster for a skill's conditions, each target for its target conditions. */
public interface IEntityCondition extends ISkillCondition {
    boolean check(AbstractEntity entity);
}
