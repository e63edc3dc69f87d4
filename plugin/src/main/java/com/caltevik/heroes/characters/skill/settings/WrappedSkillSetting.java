/*
 * Adapts a Setting of one value type into another. Each read delegates to the wrapped setting with
 * the default fixed at construction, then passes the result through the transformer. node()
 * reports the wrapped setting's node, so both read the same config path.
 */
package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.function.Function;

public class WrappedSkillSetting<T, R> implements Setting<T> {

    private Setting<R> wrapped;
    private Function<R, T> transformer;
    private R def;

    public WrappedSkillSetting(Setting<R> wrapped, R def, Function<R, T> transformer) {
        this.wrapped = wrapped;
        this.transformer = transformer;
        this.def = def;
    }

    @Override
    public T getOutsourcedSetting(Hero hero, Skill skill, @Nullable T def) {
        // The wrapped read uses the stored R default, not the caller's T default. The caller's def
        // is returned only when the transformer yields null.
        R value = wrapped.getOutsourcedSetting(hero, skill, this.def);
        T transformed = transformer.apply(value);
        if (transformed == null) {
            return def;
        }
        return transformed;
    }

    @Override
    public T getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable T def) {
        // Resolves the same way as getOutsourcedSetting, but against the given class's
        // configuration.
        R value = wrapped.getSetting(hero, heroClass, skill, this.def);
        T transformed = transformer.apply(value);
        if (transformed == null) {
            return def;
        }
        return transformed;
    }

    @Override
    public T cast(Object obj) {
        return (T) obj;
    }

    @Override
    public @NotNull String node() {
        return wrapped.node();
    }
}
