/*
 * Resolves the level at which a skill becomes available, always under the fixed node "level".
 * getUseSetting reads the level from each of the primary, secondary and race classes and the
 * global skillset that have the skill, skipping those with no value, and keeps the lowest. Only
 * when none supply a level does it read the outsourced skill configuration, which falls back to
 * def.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingLevel implements Setting<Integer> {

    public static final String NODE = "level";

    @Override
    public Integer getOutsourcedSetting(Hero hero, Skill skill, @Nullable Integer def) {
        return getOutsourcedRawSetting(skill, NODE, def, ConfigurationSection::getInt);
    }

    @Override
    public Integer getSetting(final Hero hero, final HeroClass heroClass, final Skill skill, @Nullable final Integer def) {
        return getRawSetting(heroClass, skill, NODE, def, ConfigurationSection::getInt);
    }

    @Override
    @NotNull
    public Integer getUseSetting(final Hero hero, final Skill skill, final Integer def, final Priority priority) {
        final HeroClass primary = hero.getHeroClass();
        final List<Integer> levels = new ArrayList<>();
        // Unlike the key and list settings, a class is included when it has the skill, without
        // checking whether the hero can currently use it.
        if (primary.hasSkill(skill.getName())) {
            // Passing a null default, together with the check below, keeps a class that yields no
            // value out of the comparison.
            final Integer val = getSetting(hero, primary, skill, null);
            if (val != null) {
                levels.add(val);
            }
        }

        final HeroClass secondary = hero.getSecondaryClass();
        if (secondary.hasSkill(skill.getName())) {
            final Integer val = getSetting(hero, secondary, skill, null);
            if (val != null) {
                levels.add(val);
            }
        }

        final HeroClass race = hero.getRaceClass();
        if (race.hasSkill(skill.getName())) {
            final Integer val = getSetting(hero, race, skill, null);
            if (val != null) {
                levels.add(val);
            }
        }

        final HeroClass global = HeroClass.getGlobalSkillset();
        if (global.hasSkill(skill.getName())) {
            final Integer val = getSetting(hero, global, skill, null);
            if (val != null) {
                levels.add(val);
            }
        }
        
        if (levels.isEmpty()) {
            // Reads the outsourced value at the skill name followed by ".level", and def is used
            // when that path is absent.
            return SkillConfigManager.getOutsourcedSkillConfig().getInt(skill.getName() + "." + NODE, def);
        }
        
        // Use the lowest level configured among the classes
        levels.sort(Integer::compareTo);
        // For a primary level of 10 and a race level of 5, the sorted list is [5, 10] and 5 is
        // returned.
        return levels.get(0);
    }

    @Override
    public Integer cast(final Object obj) {
        // Integers are returned as they are, other Numbers are truncated by intValue, and other
        // objects are parsed from their string form, which throws NumberFormatException for
        // non-numeric text.
        if (obj instanceof Integer)
            return (Integer) obj;

        if (obj instanceof Number)
            return ((Number) obj).intValue();

        return Integer.parseInt(obj.toString());
    }

    @Override
    @NotNull
    public String node() {
        return NODE;
    }

    @Override
    public String toString() {
        return NODE;
    }
}
