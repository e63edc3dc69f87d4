package com.caltevik.heroes.api;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.skill.Skill;

/**
 * The character that used a skill and the skill it used, kept for the damage the use causes.
 */
public class SkillUseInfo {

    /**
     * Both values are kept as given, with no check.
     */
    private final CharacterTemplate character;
    private final Skill skill;

    public SkillUseInfo(CharacterTemplate character, Skill skill) {
        this.character = character;
        this.skill = skill;
    }

    public CharacterTemplate getCharacter() {
        return character;
    }

    public Skill getSkill() {
        return skill;
    }
}
