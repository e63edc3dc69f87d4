// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The skills, by name, read from the .yml files of a folder: each top-level key is a skill with lists of lines
 * "Conditions", "TargetConditions" and "Skills" (mechanics), each line "name{key=value;...}". MythicMobs itself
 * knows no condition or mechanic here: each line calls a load event, and a line that no listener registers
 * something for is left out, with a warning.
 */
public class SkillManager {
    private final Logger logger = Logger.getLogger("MythicMobs");
    private final Map<String, Skill> skills = new ConcurrentHashMap<>();

    public Optional<Skill> getSkill(String name) {
        return Optional.ofNullable(skills.get(name));
    }

    /** Replaces the skills with those of the folder's files. */
    public void load(File folder) {
        skills.clear();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            for (String name : config.getKeys(false)) {
                ConfigurationSection section = config.getConfigurationSection(name);
                if (section != null) {
                    skills.put(name, new Skill(name, conditions(name, section.getStringList("Conditions")),
                            conditions(name, section.getStringList("TargetConditions")), mechanics(name, section.getStringList("Skills"))));
                }
            }
        }
    }

    private List<ISkillCondition> conditions(String skill, List<String> lines) {
        List<ISkillCondition> result = new ArrayList<>();
        for (String line : lines) {
            MythicLineConfig config = new MythicLineConfig(line);
            MythicConditionLoadEvent event = new MythicConditionLoadEvent(config.getKey(), config);
            Bukkit.getPluginManager().callEvent(event);
            if (event.getRegisteredCondition() == null) {
                logger.warning("Skill " + skill + ": unknown condition " + config.getKey());
            } else {
                result.add(event.getRegisteredCondition());
            }
        }
        return result;
    }

    private List<ITargetedEntitySkill> mechanics(String skill, List<String> lines) {
        List<ITargetedEntitySkill> result = new ArrayList<>();
        for (String line : lines) {
            MythicLineConfig config = new MythicLineConfig(line);
            MythicMechanicLoadEvent event = new MythicMechanicLoadEvent(config.getKey(), config);
            Bukkit.getPluginManager().callEvent(event);
            if (event.getRegisteredMechanic() == null) {
                logger.warning("Skill " + skill + ": unknown mechanic " + config.getKey());
            } else {
                result.add(event.getRegisteredMechanic());
            }
        }
        return result;
    }
}
