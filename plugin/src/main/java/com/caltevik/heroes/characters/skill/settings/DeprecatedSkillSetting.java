/*
 * Base for settings that keep only a node name, which both node() and toString() return;
 * subclasses supply the values.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

public abstract class DeprecatedSkillSetting<T> implements Setting<T> {

    private final String node;

    public DeprecatedSkillSetting(String node) {
        this.node = node;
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
