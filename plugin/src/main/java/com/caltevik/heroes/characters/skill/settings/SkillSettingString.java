/*
 * Reads a string at a skill's node, from one class's configuration or from the outsourced skill
 * configuration, through Setting's shared raw readers with ConfigurationSection::getString.
 * Resolution across a hero's classes comes from Setting's getUseSetting, which is not overridden
 * here.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingString implements Setting<String> {

    private final String node;

    public SkillSettingString(final String node) {
        this.node = node;
    }

    @Override
    public String getSetting(final Hero hero, final HeroClass heroClass, final Skill skill, final String def) {
        return getRawSetting(heroClass, skill, node, def, ConfigurationSection::getString);
    }

    @Override
    public String getOutsourcedSetting(final Hero hero, final Skill skill, @Nullable final String def) {
        return getOutsourcedRawSetting(skill, node, def, ConfigurationSection::getString);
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

    @Override
    public String cast(final Object obj) {
        // Any object is converted with toString, so numbers or booleans from config become their
        // text form; a null obj throws NullPointerException.
        return obj.toString();
    }

}
