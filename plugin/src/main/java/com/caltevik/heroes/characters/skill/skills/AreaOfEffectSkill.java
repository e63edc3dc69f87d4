package com.caltevik.heroes.characters.skill.skills;

/**
 * A skill that acts on every entity its target filter accepts within an area.
 */
public interface AreaOfEffectSkill extends EntityTargetSkill {
}
