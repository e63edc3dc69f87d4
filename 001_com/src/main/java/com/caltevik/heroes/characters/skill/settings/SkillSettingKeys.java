/*
 * Reads the names of the direct child keys under a skill's section, for a node fixed at
 * construction. getUseSetting goes through getSetting and getRawSetting once for each of the
 * hero's primary, secondary and race classes and the global skillset, adding keys only from
 * classes whose skill the hero can use, and merges them into one set. When no class yields a key,
 * the outsourced skill configuration is read at the same path. The caller's default is returned
 * only when both sources come up empty.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingKeys implements Setting<Set<String>> {

    /**
     * One shared instance returned for every absent path, rather than a new set per call.
     */
    private static final Set<String> EMPTY_LIST = new HashSet<>();

    private final String node;

    public SkillSettingKeys(final String node) {
        this.node = node;
    }

    @Override
    @NotNull
    public Set<String> getRawSetting(final HeroClass heroClass, final Skill skill, final String setting, final Set<String> def, final BiFunction<ConfigurationSection, String, Set<String>> function) {
        final Configuration config = SkillConfigManager.getClassConfig(heroClass.getName());
        // An empty setting lists the skill's own section; otherwise for skill "Blink" and setting
        // "targets" the path is "Blink.targets". getKeys(false) gives only the first level of keys
        // below that path, not nested ones.
        final String path = setting.isEmpty() ? skill.getName() : skill.getName() + "." + setting;
        if (config != null && config.isConfigurationSection(path)) {
            return config.getConfigurationSection(path).getKeys(false);
        }
        // A missing class config and a path holding a plain value rather than a section both end
        // here; def and function are not read by this method.
        return EMPTY_LIST;
    }

    @Override
    public Set<String> getSetting(final Hero hero, final HeroClass heroClass, final Skill skill, final Set<String> def) {
        return getRawSetting(heroClass, skill, node, def, null);
    }

    @Override
    public Set<String> getOutsourcedSetting(final Hero hero, final Skill skill, @Nullable final Set<String> def) {
        throw new UnsupportedOperationException("Method not supported for SkillSettingKeys!");
    }

    @Override
    @NotNull
    public Set<String> getUseSetting(final Hero hero, final Skill skill, Set<String> def, final Priority priority) {
        // A null default becomes an empty set, so the value returned at the end is never null.
        if (def == null)
            def = Collections.emptySet();

        final HeroClass primary = hero.getHeroClass();
        // A HashSet, so a key defined by several classes appears once; the priority argument plays
        // no part in the merge.
        final Set<String> set = new HashSet<>();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getName(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, primary, skill, def));
        }

        final HeroClass secondary = hero.getSecondaryClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getName(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, secondary, skill, def));
        }

        final HeroClass race = hero.getRaceClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getName(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, race, skill, def));
        }

        final HeroClass global = HeroClass.getGlobalSkillset();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getName(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, global, skill, def));
        }

        // The outsourced config is read only when no usable class gave any key, so class config
        // takes precedence over it.
        if (set.isEmpty()) {
            final String path = node().isEmpty() ? skill.getName() : skill.getName() + "." + node();
            final ConfigurationSection section = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(path);
            if (section != null) {
                set.addAll(section.getKeys(false));
            }
        }

        // With no keys from either source, def comes back, which is the empty set if null was
        // passed.
        return set.isEmpty() ? def : set;
    }

    @Override
    public Set<String> cast(final Object obj) {
        return (Set<String>) obj;
    }

    @Override
    @NotNull
    public String node() {
        return this.node;
    }

    @Override
    public String toString() {
        return this.node;
    }
}
