package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.settings.Setting;
import com.caltevik.heroes.characters.skill.settings.SkillSettingBool;
import com.caltevik.heroes.characters.skill.settings.SkillSettingString;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the skill settings, each keyed by skill name and then setting node:
 * <ul>
 * <li>skills.yml: the settings of every loaded skill for all classes, completed on load with each
 * skill's defaults and saved back;</li>
 * <li>each class's settings, from the permitted-skills and permission-skills of its class file,
 * completed with those of skills.yml;</li>
 * <li>permission-skills.yml: the outsourced skills (their permissions, usage and description) and
 * the settings used when no class of the hero gives one.</li>
 * </ul>
 * The plugin creates one instance at start, before the skills and classes are loaded.
 */
public class SkillConfigManager {

    private static File skillConfigFile;
    /**
     * Replaced by the constructor; static calls made before it see empty configs.
     */
    private static YamlConfiguration standardSkillConfig = new YamlConfiguration();
    private static Configuration outsourcedSkillConfig = new MemoryConfiguration();
    private static final Map<String, Configuration> classSkillConfigs = new HashMap<>();

    public SkillConfigManager(Heroes plugin) {
        skillConfigFile = new File(plugin.getDataFolder(), "skills.yml");
        standardSkillConfig = YamlConfiguration.loadConfiguration(skillConfigFile);
        outsourcedSkillConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "permission-skills.yml"));
        // Cleared so that a new instance, as on reload, starts without the former classes'
        // settings.
        classSkillConfigs.clear();
    }

    /**
     * Adds the skill's default settings to skills.yml where it sets none.
     */
    public void loadSkillDefaults(Skill skill) {
        // The skill gets a section in skills.yml even when it has no defaults.
        if (!standardSkillConfig.isConfigurationSection(skill.getName())) {
            standardSkillConfig.createSection(skill.getName());
        }
        // Values already in skills.yml are never overwritten.
        copyMissing(skill.getDefaultConfig(), standardSkillConfig, skill.getName());
    }

    /**
     * Keeps a class's settings of one skill.
     *
     * @param className the identifier of the class
     */
    public void addClassSkillSettings(String className, String skillName, ConfigurationSection settings) {
        Configuration config = classSkillConfigs.computeIfAbsent(className, name -> new MemoryConfiguration());
        // createSection replaces any settings this class gave the skill before.
        config.createSection(skillName);
        // Deep keys, so only leaf values are copied under their full path. For example key "a.b"
        // is set at skillName.a.b.
        for (String key : settings.getKeys(true)) {
            if (!settings.isConfigurationSection(key)) {
                config.set(skillName + "." + key, settings.get(key));
            }
        }
    }

    public static void saveSkillConfig() {
        // A failed save is only logged; the settings in memory stay as they are.
        try {
            standardSkillConfig.save(skillConfigFile);
        } catch (IOException e) {
            Heroes.log(Level.WARNING, "Could not save " + skillConfigFile, e);
        }
    }

    /**
     * Completes each class's settings of its skills with those of skills.yml.
     */
    public static void setClassDefaults() {
        // Must run after the class settings and the skill defaults are loaded, or values added
        // later are not completed.
        for (Configuration config : classSkillConfigs.values()) {
            for (String skillName : config.getKeys(false)) {
                ConfigurationSection defaults = standardSkillConfig.getConfigurationSection(skillName);
                if (defaults != null) {
                    copyMissing(defaults, config, skillName);
                }
            }
        }
    }

    private static void copyMissing(ConfigurationSection from, ConfigurationSection to, String prefix) {
        for (String key : from.getKeys(true)) {
            String path = prefix + "." + key;
            // Only leaf values are copied, and a path the target already has keeps its value.
            if (!from.isConfigurationSection(key) && !to.contains(path)) {
                to.set(path, from.get(key));
            }
        }
    }

    /**
     * @param className the identifier of the class
     * @return the class's settings of its skills, or null for a class without a class file
     */
    public static Configuration getClassConfig(String className) {
        return classSkillConfigs.get(className);
    }

    public static Configuration getOutsourcedSkillConfig() {
        return outsourcedSkillConfig;
    }

    /**
     * The setting as skills.yml has it, for any hero.
     */
    public static String getRaw(Skill skill, Setting<String> setting, String def) {
        // Reads skills.yml only: class settings and the hero do not count here.
        return standardSkillConfig.getString(skill.getName() + "." + setting.node(), def);
    }

    public static int getSetting(HeroClass heroClass, Skill skill, String setting, int def) {
        Configuration config = getClassConfig(heroClass.getIdentifier());
        // A class without a class file always gives def.
        return config == null ? def : config.getInt(skill.getName() + "." + setting, def);
    }

    public static boolean getSetting(HeroClass heroClass, Skill skill, String setting, boolean def) {
        Configuration config = getClassConfig(heroClass.getIdentifier());
        return config == null ? def : config.getBoolean(skill.getName() + "." + setting, def);
    }

    /**
     * @return the setting when the class gives it as a list, else def
     */
    public static List<String> getSetting(HeroClass heroClass, Skill skill, String setting, List<String> def) {
        Configuration config = getClassConfig(heroClass.getIdentifier());
        String path = skill.getName() + "." + setting;
        // A value that is not a list gives def, not a one-item list.
        return config != null && config.isList(path) ? config.getStringList(path) : def;
    }

    /**
     * The setting for the hero's use of the skill: one injected into the hero for the skill
     * (Hero.injectSkillSettings) first, then the hero's classes in {@link Setting.Priority#DEFAULT}
     * order, then the outsourced skill config, then def.
     */
    public static <T> T getUseSetting(Hero hero, Skill skill, Setting<T> setting, T def) {
        // A setting injected into the hero comes before everything else.
        if (hero.containsCustomSettings(skill, setting.node())) {
            return setting.cast(hero.getCustomSkillSetting(skill, setting.node()));
        }
        return setting.getUseSetting(hero, skill, def, Setting.Priority.DEFAULT);
    }

    public static boolean getUseSetting(Hero hero, Skill skill, String setting, boolean def) {
        return getUseSetting(hero, skill, new SkillSettingBool(setting), def);
    }

    public static String getUseSetting(Hero hero, Skill skill, String setting, String def) {
        return getUseSetting(hero, skill, new SkillSettingString(setting), def);
    }

    /**
     * The setting for the hero's use of the skill, as {@link #getUseSetting(Hero, Skill, Setting, Object)}.
     * No value is kept between calls: it follows the hero's classes, levels and attributes.
     */
    public static <T> T getCachedUseSetting(Hero hero, Skill skill, Setting<T> setting, T def) {
        return getUseSetting(hero, skill, setting, def);
    }
}
