/*
 * Reads a boolean skill setting by node. getSetting reads it from a class's skill configuration
 * and getOutsourcedSetting from the outsourced skill configuration; a missing node yields def.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.Comparator;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingBool implements ComparableSetting<Boolean> {

    private final String node;

    public SkillSettingBool(String node) {
        this.node = node;
    }

    @Override
    public Comparator<Boolean> getComparator() {
        // Orders false before true, so Priority.HIGHEST returns true when any usable skill set
        // gives true.
        return Boolean::compareTo;
    }

    @Override
    public Boolean getOutsourcedSetting(Hero hero, Skill skill, @Nullable Boolean def) {
        return getOutsourcedRawSetting(skill, node, def, ConfigurationSection::getBoolean);
    }

    @Override
    public Boolean getSetting(Hero hero, HeroClass heroClass, Skill skill, Boolean def) {
        return getRawSetting(heroClass, skill, node, def, ConfigurationSection::getBoolean);
    }

    @Override
    public Boolean cast(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        // Anything that is not a Boolean is parsed from its text: only "true", ignoring case,
        // gives true, everything else gives false, and a null obj throws NullPointerException.
        return Boolean.parseBoolean(obj.toString());
    }

    @Override
    @NotNull
    public String node() {
        return node;
    }

    @Override
    public String toString() {
        return node;
    }

}
