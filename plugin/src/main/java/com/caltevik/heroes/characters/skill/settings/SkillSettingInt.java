/*
 * Computes an integer skill setting as a base value plus level scaling plus attribute scaling. The
 * values are read from one class's configuration in getSetting or from the outsourced skill
 * configuration in getOutsourcedSetting. Both paths look up the base at the node, then add the
 * hero's level times the sum of node-per-level and node-increase-per-level. They then add, for
 * every AttributeType, the hero's attribute value times the sum of node-per-<attribute> and
 * node-increase-per-<attribute>. The node and the raw readers come from ScaledSkillSetting and
 * Setting.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.Comparator;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingInt extends ScaledSkillSetting<Integer>
{

    public SkillSettingInt(final String node)
    {
        super(node);
    }

    @Override
    public Comparator<Integer> getComparator()
    {
        return Integer::compareTo;
    }

    @Override
    public Integer getOutsourcedSetting(final Hero hero, final Skill skill, @Nullable final Integer def)
    {
        Integer value = getOutsourcedRawSetting(skill, node, def, ConfigurationSection::getInt);
        // A missing base with a null default stops here, so no scaling is ever applied to an
        // absent setting.
        if (value == null)
            return null;

        // Both per-level keys default to 0 and are summed. A base of 10, -per-level 2 and
        // -increase-per-level 1 at level 5 gives 10 + 5 * 3 = 25.
        final int increases = getOutsourcedRawSetting(skill, node + "-per-level", 0, ConfigurationSection::getInt) +
                              getOutsourcedRawSetting(skill, node + "-increase-per-level", 0, ConfigurationSection::getInt);
        if (increases != 0)
            value += hero.getHeroLevel(hero.getHeroClass()) * increases;

        for (final AttributeType attribute : AttributeType.values())
        {
            // Each attribute adds its own increase, and attributes the hero has zero points in add
            // nothing.
            value += getOutsourcedAttributeIncrease(hero, attribute, skill);
        }
        return value;
    }

    public Integer getOutsourcedAttributeIncrease(final Hero hero, final AttributeType attribute, final Skill skill)
    {
        final int attributeValue = hero.getAttributeValue(attribute);
        // Zero attribute points return early, before any config lookups.
        if (attributeValue == 0)
            return 0;

        // The key suffix is the enum constant's name in lower case, appended after -per- or
        // -increase-per-.
        final String attributeName = attribute.name().toLowerCase();

        // With 4 attribute points, a -per- value of 2 and an -increase-per- value of 1, the
        // increase is 4 * (2 + 1) = 12.
        return attributeValue * (getOutsourcedRawSetting(skill, node + "-per-" + attributeName, 0, ConfigurationSection::getInt) +
                                 getOutsourcedRawSetting(skill, node + "-increase-per-" + attributeName, 0, ConfigurationSection::getInt));
    }

    @Override
    public Integer getSetting(final Hero hero, final HeroClass heroClass, final Skill skill, @Nullable final Integer def)
    {
        Integer value = getRawSetting(heroClass, skill, node, def, ConfigurationSection::getInt);
        if (value == null)
            return null;

        final int increases = getRawSetting(heroClass, skill, node + "-per-level", 0, ConfigurationSection::getInt) +
                              getRawSetting(heroClass, skill, node + "-increase-per-level", 0, ConfigurationSection::getInt);
        if (increases != 0)
            value += hero.getHeroLevel(heroClass) * increases;

        for (final AttributeType attribute : AttributeType.values())
        {
            value += getAttributeIncrease(hero, heroClass, attribute, skill);
        }
        return value;
    }

    @Override
    public Integer getAttributeIncrease(final Hero hero, final HeroClass heroClass, final AttributeType attribute, final Skill skill)
    {
        final int attributeValue = hero.getAttributeValue(attribute);
        if (attributeValue == 0)
            return 0;

        final String attributeName = attribute.name().toLowerCase();

        return attributeValue * (getRawSetting(heroClass, skill, node + "-per-" + attributeName, 0, ConfigurationSection::getInt) +
                                 getRawSetting(heroClass, skill, node + "-increase-per-" + attributeName, 0, ConfigurationSection::getInt));
    }

    @Override
    public Integer cast(final Object obj)
    {
        // Boxed Integers pass straight through, and other Numbers are truncated by intValue, so
        // 2.9 becomes 2. Anything else is parsed from its string form, which throws
        // NumberFormatException for non-numeric text.
        if (obj instanceof Integer)
            return (int) obj;

        if (obj instanceof Number)
            return ((Number) obj).intValue();

        return Integer.parseInt(obj.toString());
    }
}
