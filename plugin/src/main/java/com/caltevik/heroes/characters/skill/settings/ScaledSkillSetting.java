/*
 * Abstract base for numeric, comparable skill settings. It stores the node and declares the
 * per-attribute increase that subclasses add when they scale a value.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

public abstract class ScaledSkillSetting<T extends Number> implements ComparableSetting<T> {

    protected final String node;

    public ScaledSkillSetting(String node) {
        this.node = node;
    }

    @Override
    @NotNull
    public String node() {
        return node;
    }

    /**
     * Returns the extra amount that one attribute adds to this setting under the given class's
     * configuration.
     */
    public abstract T getAttributeIncrease(Hero hero, HeroClass heroClass, AttributeType attribute, Skill skill);

    @Override
    public String toString() {
        return node;
    }

}
