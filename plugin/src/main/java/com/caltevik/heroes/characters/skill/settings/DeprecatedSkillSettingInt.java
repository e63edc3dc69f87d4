/*
 * An Integer setting whose lookups all return zero, whatever the hero, class, skill, default or
 * priority.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

public class DeprecatedSkillSettingInt extends DeprecatedSkillSetting<Integer> {

    public DeprecatedSkillSettingInt(String node) {
        super(node);
    }

    @Override
    public Integer getOutsourcedSetting(Hero hero, Skill skill, @Nullable Integer def) {
        return 0;
    }

    @Override
    public Integer getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable Integer def) {
        return 0;
    }

    @Override
    @NotNull
    public Integer getUseSetting(Hero hero, Skill skill, Integer def, Priority priority) {
        // This overrides the interface default, so the Priority chain is never consulted and the
        // result is zero even when def is non-zero.
        return 0;
    }

    @Override
    public Integer cast(Object obj) {
        // A plain cast: anything that is not an Integer, such as a Long or Double, throws
        // ClassCastException.
        return (Integer) obj;
    }

}
