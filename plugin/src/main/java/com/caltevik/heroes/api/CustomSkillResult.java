package com.caltevik.heroes.api;

import com.caltevik.heroes.characters.skill.Skill;

/**
 * A skill result that shows its own text instead of the one of its type.
 */
public class CustomSkillResult extends SkillResult {

    private final String text;

    public CustomSkillResult(ResultType type, String text, Object... args) {
        super(type, args);
        this.text = text;
    }

    @Override
    protected String getMessage(Skill skill) {
        // This text is shown for every result type, including NORMAL. A null text shows no
        // message.
        return text;
    }
}
