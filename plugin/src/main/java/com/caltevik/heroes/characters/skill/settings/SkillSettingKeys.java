/*
 * Reads the names of the direct child keys under a skill's config section and merges them across
 * every class whose copy of the skill the hero can use. getUseSetting checks the primary,
 * secondary, race and global skillset in turn, each through getSetting and getRawSetting, and
 * collects into one set, so a key found in several classes appears once. Only when no class yields
 * a key is the outsourced skill config read directly. getOutsourcedSetting is not on that path and
 * throws.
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

/**
 * Parses a section included in a config and returns its keys as a collection.
 */
public class SkillSettingKeys implements Setting<Set<String>> {
    /**
     * getRawSetting returns this same shared empty set whenever there is no class config or no
     * section at the path.
     */
    private final static Set<String> EMPTY_LIST = new HashSet<>();
    private final String node;

    public SkillSettingKeys(String node) {
        this.node = node;
    }

    @Override
    @NotNull
    public Set<String> getRawSetting(HeroClass heroClass, Skill skill, String setting, Set<String> def, BiFunction<ConfigurationSection, String, Set<String>> function) {
        Configuration config = SkillConfigManager.getClassConfig(heroClass.getIdentifier());
        // An empty node means the skill's own section: for skill Fireball, node "" gives path
        // Fireball and node effects gives Fireball.effects.
        String path = setting.isEmpty() ? skill.getName() : skill.getName() + "." + setting;
        // def and function are not consulted, and a path holding a plain value rather than a
        // section also gives the empty set.
        if (config == null || !config.isConfigurationSection(path)) {
            return EMPTY_LIST;
        }

        // getKeys(false) returns only direct children, so a section with entries fire and
        // fire.damage yields just fire.
        return config.getConfigurationSection(path).getKeys(false);
    }

    @Override
    public Set<String> getSetting(Hero hero, HeroClass heroClass, Skill skill, Set<String> def) {
        // No reader function is passed because getRawSetting builds the key set itself.
        return getRawSetting(heroClass, skill, node, def, null);
    }

    @Override
    public Set<String> getOutsourcedSetting(Hero hero, Skill skill, @Nullable Set<String> def) {
        throw new UnsupportedOperationException("Method not supported for SkillSettingKeys!");
    }

    /**
     * Retrieve and append all keys from the class configs; the outsourced config is used only if none were found.
     *
     * @param hero the hero to get Setting for
     * @param skill the skill to get Setting for
     * @param def the value returned if no keys are found; null means an empty collection
     * @param priority unused
     * @return a collection of keys found or the default value
     */
    @Override
    @NotNull
    public Set<String> getUseSetting(Hero hero, Skill skill, Set<String> def, Priority priority) {
        // A null def becomes an immutable empty set, so a non-null set comes back even when
        // nothing is found.
        Set<String> defaultValue = def == null ? Collections.emptySet() : def;
        HeroClass primary = hero.getHeroClass();
        // Keys from each usable class are unioned: primary {fire, ice} and race {ice} give {fire,
        // ice}, in no fixed order.
        Set<String> set = new HashSet<>();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getIdentifier(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, primary, skill, defaultValue));
        }
        HeroClass secondary = hero.getSecondaryClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getIdentifier(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, secondary, skill, defaultValue));
        }
        HeroClass race = hero.getRaceClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getIdentifier(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, race, skill, defaultValue));
        }
        HeroClass global = HeroClass.getGlobalSkillset();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getIdentifier(), skill.getName()), false, false, false)) {
            set.addAll(getSetting(hero, global, skill, defaultValue));
        }

        // The outsourced config is read only when no class gave a key, using the same empty-node
        // path rule as getRawSetting.
        if (set.isEmpty()) {
            String path = node().isEmpty() ? skill.getName() : skill.getName() + "." + node();
            ConfigurationSection section = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(path);
            if (section != null) {
                set.addAll(section.getKeys(false));
            }
        }

        return set.isEmpty() ? defaultValue : set;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> cast(Object o) {
        return (Set<String>) o;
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
