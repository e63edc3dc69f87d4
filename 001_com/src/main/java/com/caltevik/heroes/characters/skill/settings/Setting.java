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
 * A setting paired with a {@link Skill}.
 */
public interface Setting<T> {

    /**
     * Get the raw T value of this setting.
     * @param heroClass the hero class to fetch the setting from
     * @param skill the skill this setting belongs to
     * @param setting the node of this setting
     * @param def the default value of this setting
     * @param function the function applied to the configuration section in order to fetch the value of this setting
     * @return the raw T value
     */
    @Contract("_, _, _, !null, _ -> !null")
    default T getRawSetting(HeroClass heroClass, Skill skill, String setting, @Nullable T def, BiFunction<ConfigurationSection, String, T> function) {
        // Class configs are looked up by class name. The path is "<skill name>.<node>".
        Configuration config = SkillConfigManager.getClassConfig(heroClass.getName());
        String path = skill.getName() + "." + setting;
        // A missing class config and a missing path both return def, which may be null.
        if (config == null) {
            return def;
        }
        if (!config.contains(path)) {
            return def;
        }
        T value = function.apply(config, path);
        // A null from the reader also falls back to def, which keeps the contract that a non-null
        // def gives a non-null result.
        return value == null ? def : value;
    }

    /**
     * Get the raw T value of this setting.
     * @param skill the skill this setting belongs to
     * @param setting the node of this setting
     * @param function the function applied to the configuration section in order to fetch the value of this setting
     * @return the raw T value
     */
    @Contract("_, _, !null, _ -> !null")
    default T getOutsourcedRawSetting(Skill skill, String setting, @Nullable T def, BiFunction<ConfigurationSection, String, T> function) {
        // The outsourced config holds one section per skill name, and the node is looked up
        // directly inside it.
        ConfigurationSection config = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(skill.getName());
        if (config == null) {
            return def;
        }
        if (!config.contains(setting)) {
            return def;
        }
        T value = function.apply(config, setting);
        return value == null ? def : value;
    }

    /**
     * Get the outsourced value of this setting.
     *
     * @param hero the {@link Hero} using this skill.
     * @param skill the skill this setting belongs to.
     * @return the T value.
     */
    @Contract("_, _, !null -> !null")
    T getOutsourcedSetting(Hero hero, Skill skill, @Nullable T def);

    /**
     * Get the T value of this setting.
     * @param hero the {@link Hero} using this skill
     * @param heroClass the {@link HeroClass} which has this skill
     * @param skill the skill this setting belongs to
     * @return the T value
     */
    @Contract("_, _, _, !null -> !null")
    T getSetting(Hero hero, HeroClass heroClass, Skill skill, @Nullable T def);

    /**
     * Get the T value of this setting.
     * @param hero the {@link Hero} using this skill
     * @param skill the skill this setting belongs to
     * @return the T value
     */
    @NotNull
    default T getUseSetting(Hero hero, Skill skill, T def, Priority priority) {
        // The priority decides which skill sets are consulted and in what order.
        return priority.getValue(hero, skill, this, def);
    }

    T cast(Object obj);

    @NotNull
    String node();

    /**
     * Every strategy passes null as the default to the class lookups so that "not set" can be
     * detected. Only the final outsourced lookup receives def.
     */
    enum Priority {
        /**
         * Fetches the first T value found for this skill.
         * <p>
         * Primary class skill -> Secondary class skill -> Race skill -> Global skill -> outsourced setting
         */
        DEFAULT {
            @Override
            @NotNull
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, @NotNull T def) {
                HeroClass primary = hero.getHeroClass();
                // A skill set is consulted only if the hero can use the skill from that class. A
                // value configured for a class the hero cannot use it from is ignored.
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass secondary = hero.getSecondaryClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, secondary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass race = hero.getRaceClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, race, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, global, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                // When no class set has a value, the outsourced setting decides, and def applies
                // only there.
                return setting.getOutsourcedSetting(hero, skill, def);
            }
        },
        /**
         * Fetches the greatest T value found for this skill. Values from all skills sets will be compared.
         * Settings that are not comparable fall back to {@link Priority#DEFAULT}.
         */
        HIGHEST {
            @Override
            @NotNull
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, T def) {
                // Settings without a comparator cannot be ranked, so they use first-found order
                // instead.
                if (!(setting instanceof ComparableSetting)) {
                    return DEFAULT.getValue(hero, skill, setting, def);
                }
                // Collects every value found across the primary, secondary, race and global sets.
                List<T> list = new ArrayList<>();
                HeroClass primary = hero.getHeroClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass secondary = hero.getSecondaryClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(secondary.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, secondary, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass race = hero.getRaceClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(race.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, race, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, global, skill, null);
                    if (val != null) {
                        list.add(val);
                    }
                }
                // The outsourced value is used only when no class set has one. It is never
                // compared against class values.
                if (list.isEmpty()) {
                    return setting.getOutsourcedSetting(hero, skill, def);
                }
                // The sort is ascending, so the last element is the greatest. For example, 5.0
                // from primary and 8.0 from race gives 8.0.
                list.sort(((ComparableSetting<T>) setting).getComparator());
                return list.get(list.size() - 1);
            }
        },
        /**
         * Fetches the first T value found for this skill, skipping the secondary class and race.
         * <p>
         * Primary class skill -> Global skill -> outsourced setting
         */
        PRIMARY {
            @Override
            @NotNull
            <T> T getValue(Hero hero, Skill skill, Setting<T> setting, T def) {
                // Skips the secondary class and race entirely, even when they set a value.
                HeroClass primary = hero.getHeroClass();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(primary.getName(), skill.getName()), false, false, false)) {
                    T val = setting.getSetting(hero, primary, skill, null);
                    if (val != null) {
                        return val;
                    }
                }
                HeroClass global = HeroClass.getGlobalSkillset();
                if (hero.canUseHeroSkill(hero.getHeroSkillForClass(global.getName(), skill.getName()), false, false, false)) {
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
