/*
 * Reads a list of maps stored at a skill's node, either from one class's configuration or from the
 * outsourced skill configuration, by handing ConfigurationSection::getMapList to Setting's shared
 * raw readers. Resolution across a hero's classes is whatever Setting's getUseSetting provides,
 * since this class does not override it.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingMapList implements Setting<List<Map<?,?>>> {
    private final String node;

    public SkillSettingMapList(final String node) {
        this.node = node;
    }
    
    @Override
    public List<Map<?, ?>> getOutsourcedSetting(Hero hero, Skill skill, @Nullable List<Map<?, ?>> def) {
        return this.getOutsourcedRawSetting(skill, node, def, ConfigurationSection::getMapList);
    }

    @Override
    public List<Map<?, ?>> getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable List<Map<?, ?>> def) {
        return this.getRawSetting(heroClass, skill, node, def, ConfigurationSection::getMapList);
    }

    @Override
    public List<Map<?, ?>> cast(Object obj) {
        // The cast is unchecked: neither the list nor its elements are verified to be maps, so a
        // wrong type surfaces only where the elements are used.
        return (List<Map<?,?>>) obj;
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
