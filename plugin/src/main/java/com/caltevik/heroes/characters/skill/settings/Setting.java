package com.caltevik.heroes.characters.skill.settings;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.libs.jetbrains.annotations.Contract;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A typed skill setting read from per-class skill configs, with a fallback to the outsourced
 * skills config; implementations supply node(), cast() and the two lookups.
 */
public interface Setting<T> {
    /**
     * Reads the value of a setting for the given skill from the class config.
     *
     * @param heroClass
     *            the {@link HeroClass} to retrieve the setting from
     * @param skill
     *            the {@link Skill} to retrieve the setting from
     * @param setting
     *            the setting to retrieve
     * @param def
     *            the value returned when nothing could be found
     * @param function
     *            reads the value from the config section at the given path
     * @return the config node in the skill config specified for the class. Returns def if nothing could be found.
     */
    @Contract("_, _, _, !null, _ -> !null")
    default T getRawSetting(HeroClass heroClass, Skill skill, String setting, @Nullable T def, BiFunction<ConfigurationSection, String, T> function) {
        // The path is built before the null check so both lookups share it; for skill "Fireball"
        // and setting "damage" it is "Fireball.damage".
        Configuration config = SkillConfigManager.getClassConfig(heroClass.getIdentifier());
        String path = skill.getName() + "." + setting;
        if (config == null) {
            return def;
        }
        // Checking contains first keeps the reader function from being applied to an absent path,
        // so a missing key always yields def.
        if (!config.contains(path)) {
            return def;
        }

        T value = function.apply(config, path);
        // A reader that returns null for a present but unparseable value also falls back to def.
        if (value == null) {
            return def;
        }
        return value;
    }

    @Contract("_, _, !null, _ -> !null")
    default T getOutsourcedRawSetting(Skill skill, String setting, @Nullable T def, BiFunction<ConfigurationSection, String, T> function) {
        // The outsourced config is keyed by skill name first, so here the setting is looked up as
        // a plain key inside that section.
        ConfigurationSection config = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(skill.getName());
        if (config == null) {
            return def;
        }
        if (!config.contains(setting)) {
            return def;
        }

        T value = function.apply(config, setting);
        if (value == null) {
            return def;
        }
        return value;
    }

    @Contract("_, _, _, !null -> !null")
    T getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable T def);

    @Contract("_, _, !null -> !null")
    T getOutsourcedSetting(Hero hero, Skill skill, @Nullable T def);

    @NotNull
    default T getUseSetting(Hero hero, Skill skill, T def, Priority priority) {
        // Delegates to the chosen Priority, which decides which class configs are consulted and in
        // what order.
        return priority.getValue(hero, skill, this, def);
    }

    @NotNull
    String node();

    T cast(Object o);

    enum Priority {
        /**
         * DEFAULT means to use the first instance that matches in the order of <br>
         * <i>1. Primary</i><br>
         * <i>2. Secondary</i><br>
         * <i>3. Race</i><br>
         * <i>4. All</i><br>
         * <i>5. OutSourced Skills Config</i>
         */
        DEFAULT {
            @Override
            @NotNull
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, @NotNull T def) {
                HeroClass primary = hero.getHeroClass();
                // Each class is consulted only if the hero can use this skill through it; the
                // three false flags are passed the same way at every step.
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getIdentifier(), skill.getName()), false, false, false)) {
                    // Null is passed as the default so that an unset value falls through to the
                    // next source instead of stopping the search.
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass secondary = hero.getSecondaryClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, secondary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass race = hero.getRaceClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, race, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, global, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                // Only this last source receives the caller's default, so def is returned only
                // when every class source came up empty.
                return setting.getOutsourcedSetting(hero, skill, def);
            }
        },
        /**
         * HIGHEST means to find all available values in the order of <br>
         * <i>1. Primary</i><br>
         * <i>2. Secondary</i><br>
         * <i>3. Race</i><br>
         * <i>4. All</i><br>
         * <p>and then determine the highest value based on the setting's comparator.
         * The OutSourced Skills Config is used only if none of these has a value.</p>
         */
        HIGHEST {
            @Override
            @NotNull
            @SuppressWarnings("unchecked")
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, T def) {
                // Settings without a comparator cannot be ranked, so they resolve as DEFAULT.
                if (!(setting instanceof ComparableSetting)) {
                    return DEFAULT.getValue(hero, skill, setting, def);
                }
                List<T> list = new ArrayList<>();
                HeroClass primary = hero.getHeroClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass secondary = hero.getSecondaryClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, secondary, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass race = hero.getRaceClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, race, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, global, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }

                // The outsourced config is a fallback only; it never competes with class values in
                // the comparison.
                if (list.isEmpty()) {
                    return setting.getOutsourcedSetting(hero, skill, def);
                }

                // Sorting ascending and taking the last element picks the maximum; for values 3, 7
                // and 5 the result is 7. Equal values keep their source order because List.sort is
                // stable.
                list.sort(((ComparableSetting) setting).getComparator());

                return list.get(list.size() - 1);
            }
        },
        /**
         * PRIMARY means to use only the hero's primary class, falling back to the global skillset and then the
         * OutSourced Skills Config. So if the class has the skill and a value was set, then use that.
         */
        PRIMARY {
            @Override
            @NotNull
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, T def) {
                HeroClass primary = hero.getHeroClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }

                // The secondary and race classes are skipped on purpose, so only the primary class
                // or the global skillset can supply the value.
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getIdentifier(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, global, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                return setting.getOutsourcedSetting(hero, skill, def);
            }
        };

        @NotNull
        abstract <T> T getValue(Hero hero, Skill skill, Setting<T> setting, T def);
    }
}
