/*
 * A Double setting whose lookups all return zero, whatever the hero, class, skill, default or
 * priority.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

public class DeprecatedSkillSettingDouble extends DeprecatedSkillSetting<Double> {

    public DeprecatedSkillSettingDouble(String node) {
        super(node);
    }

    @Override
    public Double getOutsourcedSetting(Hero hero, Skill skill, @Nullable Double def) {
        return 0D;
    }

    @Override
    public Double getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable Double def) {
        return 0D;
    }

    @Override
    @NotNull
    public Double getUseSetting(Hero hero, Skill skill, Double def, Priority priority) {
        // This overrides the interface default, so the Priority chain is never consulted and the
        // result is zero even when def is non-zero.
        return 0D;
    }

    @Override
    public Double cast(Object obj) {
        // A plain cast: anything that is not a Double, such as an Integer, throws
        // ClassCastException.
        return (Double) obj;
    }

}
