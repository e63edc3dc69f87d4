/*
 * Computes a numeric skill setting as a base value plus level and attribute scaling. getSetting
 * reads every key from one class's skill configuration, and getOutsourcedSetting reads them from
 * the outsourced skill configuration. Both add the level rate times the hero's level, then the
 * increase for each AttributeType. The keys are the node followed by "-per-level",
 * "-increase-per-level", "-per-<attribute>" and "-increase-per-<attribute>", each read with zero
 * as its default.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.Comparator;

import org.bukkit.configuration.ConfigurationSection;

public class SkillSettingDouble extends ScaledSkillSetting<Double> {

    public SkillSettingDouble(String node) {
        super(node);
    }

    @Override
    public Comparator<Double> getComparator() {
        return Double::compareTo;
    }

    @Override
    public Double getOutsourcedSetting(Hero hero, Skill skill, @Nullable Double def) {
        Double value = getOutsourcedRawSetting(skill, node, def, ConfigurationSection::getDouble);
        // A missing base with a null def returns null before any scaling, which lets Priority move
        // on to the next skill set.
        if (value == null) {
            return null;
        }
        double modifier = getOutsourcedRawSetting(skill, node + "-per-level", 0D, ConfigurationSection::getDouble)
                + getOutsourcedRawSetting(skill, node + "-increase-per-level", 0D, ConfigurationSection::getDouble);
        if (modifier != 0D) {
            // Uses the level of the hero's primary class, whichever skill set is being read.
            value += hero.getHeroLevel(hero.getHeroClass()) * modifier;
        }
        for (AttributeType type : AttributeType.values()) {
            value += getOutsourcedAttributeIncrease(hero, type, skill);
        }
        return value;
    }

    @Override
    public Double getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable Double def) {
        Double value = getRawSetting(heroClass, skill, node, def, ConfigurationSection::getDouble);
        if (value == null) {
            return null;
        }
        double modifier = getRawSetting(heroClass, skill, node + "-per-level", 0D, ConfigurationSection::getDouble)
                + getRawSetting(heroClass, skill, node + "-increase-per-level", 0D, ConfigurationSection::getDouble);
        if (modifier != 0D) {
            // Example: base 10, per-level 0.5, increase-per-level 0 and a class level of 20 give
            // 10 + 20 * 0.5 = 20.
            value += hero.getHeroLevel(heroClass) * modifier;
        }
        for (AttributeType type : AttributeType.values()) {
            value += getAttributeIncrease(hero, heroClass, type, skill);
        }
        return value;
    }

    @Override
    public Double getAttributeIncrease(Hero hero, HeroClass heroClass, AttributeType attribute, Skill skill) {
        int attributeValue = hero.getAttributeValue(attribute);
        // An attribute value of zero adds nothing, so the two rate keys are not read.
        if (attributeValue == 0) {
            return 0D;
        }
        String lowerCaseName = attribute.name().toLowerCase();
        // The two rates are summed and multiplied by the attribute value; for example, a value of
        // 15 with rates 0.2 and 0 adds 3.
        return attributeValue * (getRawSetting(heroClass, skill, node + "-per-" + lowerCaseName, 0D, ConfigurationSection::getDouble)
                + getRawSetting(heroClass, skill, node + "-increase-per-" + lowerCaseName, 0D, ConfigurationSection::getDouble));
    }

    public Double getOutsourcedAttributeIncrease(Hero hero, AttributeType attribute, Skill skill) {
        int attributeValue = hero.getAttributeValue(attribute);
        if (attributeValue == 0) {
            return 0D;
        }
        String lowerCaseName = attribute.name().toLowerCase();
        return attributeValue * (getOutsourcedRawSetting(skill, node + "-per-" + lowerCaseName, 0D, ConfigurationSection::getDouble)
                + getOutsourcedRawSetting(skill, node + "-increase-per-" + lowerCaseName, 0D, ConfigurationSection::getDouble));
    }

    @Override
    public Double cast(Object obj) {
        if (obj instanceof Double) {
            return (Double) obj;
        }
        // Any other Number is converted; for example, Integer 5 becomes 5.0.
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        // Anything else is parsed from its text, and text that is not a number throws
        // NumberFormatException.
        return Double.parseDouble(obj.toString());
    }

}
