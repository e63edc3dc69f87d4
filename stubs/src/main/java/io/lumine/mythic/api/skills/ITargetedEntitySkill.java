// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

/** A mechanic that acts on each target entity of a cast. */
public interface ITargetedEntitySkill {
    SkillResult castAtEntity(SkillMetadata data, AbstractEntity target);
}
