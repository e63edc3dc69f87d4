/*
 * Reads a string list stored at a skill's node in each class config and joins the lists from every
 * class whose copy of the skill the hero can use. getUseSetting visits the primary, secondary,
 * race and global skillset in that order, fetching each list through getSetting and getRawSetting.
 * If all of them are empty, it falls back to the outsourced skill config, where it takes the child
 * key names of the section at the node rather than a list. getOutsourcedSetting is not on that
 * path and throws.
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

/**
 * Parses a List of Strings included in a config and returns them as a List of Strings.
 */
public class SkillSettingList implements Setting<List<String>> {
    private final String node;

    public SkillSettingList(String node) {
        this.node = node;
    }

    @Override
    @NotNull
    public List<String> getRawSetting(HeroClass heroClass, Skill skill, String setting, List<String> def, BiFunction<ConfigurationSection, String, List<String>> function) {
        Configuration config = SkillConfigManager.getClassConfig(heroClass.getIdentifier());
        // The path always joins skill name and node with a dot, so skill Fireball with node items
        // reads Fireball.items.
        String path = skill.getName() + "." + setting;
        if (config == null) {
            return Collections.emptyList();
        }

        // Bukkit's getStringList gives an empty list when the path is missing or holds no list, so
        // def and function are not used here.
        return config.getStringList(path);
    }

    @Override
    public List<String> getSetting(Hero hero, HeroClass heroClass, Skill skill, List<String> def) {
        // No reader function is passed because getRawSetting reads the list itself.
        return getRawSetting(heroClass, skill, node, def, null);
    }

    @Override
    public List<String> getOutsourcedSetting(Hero hero, Skill skill, @Nullable List<String> def) {
        throw new UnsupportedOperationException("Method not supported for SkillSettingList!");
    }

    /**
     * Retrieve and append all values from the class configs; the outsourced config's section keys are used only if none were found.
     * @param hero the hero to get Setting for
     * @param skill the skill to get Setting for
     * @param def the value returned if nothing is found
     * @param priority unused
     */
    @Override
    @NotNull
    public List<String> getUseSetting(Hero hero, Skill skill, List<String> def, Priority priority) {
        HeroClass primary = hero.getHeroClass();
        // Lists are appended in class order and duplicates are kept: primary [a, b] and global [b]
        // give [a, b, b].
        List<String> list = new ArrayList<>();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getIdentifier(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, primary, skill, Collections.emptyList()));
        }
        HeroClass secondary = hero.getSecondaryClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getIdentifier(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, secondary, skill, Collections.emptyList()));
        }
        HeroClass race = hero.getRaceClass();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getIdentifier(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, race, skill, Collections.emptyList()));
        }
        HeroClass global = HeroClass.getGlobalSkillset();
        if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getIdentifier(), skill.getName()), false, false, false)) {
            list.addAll(getSetting(hero, global, skill, Collections.emptyList()));
        }

        // This runs only when every class list was empty; it adds the direct child key names of
        // the section at the skill name and node.
        if (list.isEmpty()) {
            ConfigurationSection section = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(skill.getName() + "." + node());
            if (section != null) {
                list.addAll(section.getKeys(false));
            }
        }

        // If nothing was found, def is returned as given.
        return list.isEmpty() ? def : list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> cast(Object o) {
        return (List<String>) o;
    }

    @NotNull
    @Override
    public String node() {
        return node;
    }
}
