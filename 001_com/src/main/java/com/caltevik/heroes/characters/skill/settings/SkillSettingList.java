/*
 * Reads a list of strings stored at a skill's node in class configuration. getUseSetting asks the
 * primary, secondary and race classes and then the global skillset, via getSetting and
 * getRawSetting, and appends the list from each class whose skill the hero can use. Entries are
 * therefore concatenated in that order, and duplicates are kept. If nothing was gathered, the key
 * names of the matching outsourced configuration section are used instead, and def is returned
 * only when that is empty too.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingList implements Setting<List<String>> {

    private final String node;

    public SkillSettingList(final String node) {
        this.node = node;
    }

    @Override
    @NotNull
    public List<String> getRawSetting(final HeroClass heroClass, final Skill skill, final String setting, final List<String> def, final BiFunction<ConfigurationSection, String, List<String>> function) {
        final Configuration config = SkillConfigManager.getClassConfig(heroClass.getName());
        // The path is always skill name, a dot, then setting; for skill "Blink" and node "items"
        // it is "Blink.items". The def and function parameters are not read here.
        final String path = skill.getName() + "." + setting;
        if (config == null) {
            // Without a class config the result is an empty list rather than def.
            return Collections.emptyList();
        }
        // Bukkit's getStringList gives an empty list when the path is missing or not a list, so
        // this branch does not return null either.
        return config.getStringList(path);
    }

    @Override
    public List<String> getSetting(final Hero hero, final HeroClass heroClass, final Skill skill, final List<String> def) {
        return getRawSetting(heroClass, skill, node, def, null);
    }

    @Override
    public List<String> getOutsourcedSetting(Hero hero, Skill skill, @Nullable List<String> def) {
        throw new UnsupportedOperationException("Method not supported for SkillSettingList!");
    }

    @Override
    @NotNull
    public List<String> getUseSetting(final Hero hero, final Skill skill, final List<String> def, final Priority priority) {
        final HeroClass primary = hero.getHeroClass();
        final List<String> list = new ArrayList<>();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getName(), skill.getName()), false, false, false)) {
            // Empty defaults are passed because the per-class reader ignores them; the caller's
            // def is applied only at the end.
            list.addAll(getSetting(hero, primary, skill, Collections.emptyList()));
        }

        final HeroClass secondary = hero.getSecondaryClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getName(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, secondary, skill, Collections.emptyList()));
        }

        final HeroClass race = hero.getRaceClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getName(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, race, skill, Collections.emptyList()));
        }

        final HeroClass global = HeroClass.getGlobalSkillset();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getName(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, global, skill, Collections.emptyList()));
        }

        if (list.isEmpty()) {
            // In this fallback the result is filled with the key names of the outsourced section,
            // not with a string list; a missing section leaves the list empty.
            final ConfigurationSection section = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(skill.getName() + "." + node());
            if (section != null)
                list.addAll(section.getKeys(false));
        }

        // def is returned as given when nothing was gathered, including when it is null.
        return list.isEmpty() ? def : list;
    }

    @Override
    public List<String> cast(final Object obj) {
        // The cast is unchecked, so a non-list object fails with ClassCastException here, and
        // element types are not checked.
        return (List) obj;
    }

    @Override
    @NotNull
    public String node() {
        return this.node;
    }
}
