package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.integrations.mythic.MythicActiveSkill;
import com.caltevik.heroes.integrations.mythic.MythicPassiveSkill;
import com.caltevik.heroes.integrations.mythic.MythicTargettedSkill;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Creates and keeps the skills, by name ignoring case. Skills come from:
 * <ul>
 * <li>the jars in the skills folder, each naming its skill class in its manifest (Skill-Class);</li>
 * <li>script-skills.yml: skills run by MythicMobs scripts, when MythicMobs is present;</li>
 * <li>potion-skills.yml: passive skills keeping potion effects on the hero;</li>
 * <li>permission-skills.yml, through the skill config: the outsourced skills, loaded when a class
 * names them.</li>
 * </ul>
 * Each skill gets its defaults in the skill config and is initialised; an active skill is added to
 * the commands as "skill &lt;name&gt;", and a {@link Listenable} skill's listener is registered.
 */
public class SkillManager {

    /**
     * How much the power of a MythicMobs script grows per level of the hero (script-skills.yml
     * power-per-level).
     */
    public static float powerPerLevel = 0;

    private final Heroes plugin;
    /**
     * Keyed by the lower-cased name, so a later skill of the same name replaces the earlier entry.
     * Insertion order is kept for getSkills().
     */
    private final Map<String, Skill> skills = new LinkedHashMap<>();
    private boolean scriptSkillsEnabled = false;

    public SkillManager(Heroes plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the skill jars, the script skills and the potion skills. Runs after the skill config and
     * the command handler are created and before the classes are loaded.
     */
    public void loadSkills() {
        // listFiles returns null when the skills folder does not exist, so a missing folder loads
        // no jars. The suffix check is case-sensitive.
        File[] jars = new File(plugin.getDataFolder(), "skills").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                loadSkillJar(jar);
            }
        }
        // Script skills depend on MythicMobs. Without it, script-skills.yml is never read and
        // powerPerLevel keeps its current value.
        if (plugin.getServer().getPluginManager().getPlugin("MythicMobs") != null) {
            scriptSkillsEnabled = true;
            loadScriptSkills(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "script-skills.yml")));
        }
        // A missing file loads as an empty config, which adds no potion skills.
        loadPotionSkills(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "potion-skills.yml")));
    }

    /**
     * Creates the skill class that the jar's manifest names (Skill-Class) through its (Heroes)
     * constructor, in a class loader of its own under the plugin's. A jar that cannot be read,
     * names no class or whose class fails to load is logged and skipped.
     */
    private void loadSkillJar(File jar) {
        String className;
        try (JarFile jarFile = new JarFile(jar)) {
            // A jar without a manifest yields null here and is then reported as naming no
            // Skill-Class.
            className = jarFile.getManifest() == null ? null : jarFile.getManifest().getMainAttributes().getValue("Skill-Class");
        } catch (IOException e) {
            Heroes.log(Level.WARNING, "Cannot read the skill jar " + jar.getName() + ": " + e.getMessage());
            return;
        }
        if (className == null) {
            Heroes.log(Level.WARNING, "The skill jar " + jar.getName() + " names no Skill-Class in its manifest");
            return;
        }
        try {
            // The parent is the plugin's class loader, so the skill's classes can resolve the
            // plugin's own classes through it.
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, plugin.getClass().getClassLoader());
            // Initialising the class runs its static initialisers here. A class that is not a
            // Skill fails asSubclass with ClassCastException, which is caught below.
            Class<? extends Skill> skillClass = Class.forName(className, true, loader).asSubclass(Skill.class);
            // The class needs a public constructor taking Heroes. A missing constructor, or one
            // that throws, ends in a ReflectiveOperationException.
            addSkill(skillClass.getConstructor(Heroes.class).newInstance(plugin));
        } catch (ReflectiveOperationException | IOException | ClassCastException | LinkageError e) {
            Heroes.log(Level.WARNING, "Cannot load the skill " + className + " of " + jar.getName() + ": " + e);
        }
    }

    /**
     * Each skill under "skills" has a kind (active, targetted or passive), a description, the
     * SkillType names of its types, and the MythicMobs skill id to run: script (active,
     * targetted), on-apply and on-remove (passive).
     */
    private void loadScriptSkills(YamlConfiguration config) {
        // This is a static field, so the last loaded file sets it for every script skill.
        powerPerLevel = (float) config.getDouble("power-per-level", 0);
        ConfigurationSection section = config.getConfigurationSection("skills");
        if (section == null) {
            return;
        }
        for (String name : section.getKeys(false)) {
            ConfigurationSection skill = section.getConfigurationSection(name);
            if (skill == null) {
                continue;
            }
            try {
                String description = skill.getString("description", "");
                // An unknown type name throws IllegalArgumentException. That drops the whole
                // skill, not just that one type.
                SkillType[] types = skill.getStringList("types").stream()
                        .map(type -> SkillType.valueOf(type.toUpperCase()))
                        .toArray(SkillType[]::new);
                // Any kind other than targetted or passive, including a misspelling, makes an
                // active skill.
                switch (skill.getString("kind", "active").toLowerCase()) {
                    case "targetted":
                        addSkill(new MythicTargettedSkill(plugin, name, skill.getString("script"), description, types));
                        break;
                    case "passive":
                        addSkill(new MythicPassiveSkill(plugin, name, description, skill.getString("on-apply"),
                                skill.getString("on-remove"), types));
                        break;
                    default:
                        addSkill(new MythicActiveSkill(plugin, name, skill.getString("script"), description, types));
                }
            } catch (IllegalArgumentException e) {
                Heroes.log(Level.WARNING, "Invalid script skill " + name + ": " + e.getMessage());
            }
        }
    }

    /**
     * Each skill has a description, a period in milliseconds (1000 if not set) and its effects,
     * potion effect type names with their amplifier.
     */
    private void loadPotionSkills(YamlConfiguration config) {
        // Every top-level key is a skill name. A key whose value is not a section is skipped.
        for (String name : config.getKeys(false)) {
            ConfigurationSection skill = config.getConfigurationSection(name);
            if (skill == null) {
                continue;
            }
            // The period is in milliseconds. Example: the default of 1000 gives a duration of 1000
            // / 50 + 20 = 40 ticks.
            long period = skill.getLong("period", 1000);
            // Lasts a second past the period, so the effect is renewed before it runs out.
            int duration = (int) (period / 50) + 20;
            List<PotionEffect> effects = new ArrayList<>();
            ConfigurationSection effectSection = skill.getConfigurationSection("effects");
            if (effectSection != null) {
                for (String type : effectSection.getKeys(false)) {
                    // An unknown effect name is skipped, and the skill is still added with the
                    // remaining effects, possibly none.
                    PotionEffectType effectType = PotionEffectType.getByName(type.toUpperCase());
                    if (effectType == null) {
                        Heroes.log(Level.WARNING, "Invalid potion effect " + type + " for the potion skill " + name);
                        continue;
                    }
                    // The value is the amplifier. A value that is not a number reads as 0.
                    effects.add(new PotionEffect(effectType, duration, effectSection.getInt(type)));
                }
            }
            PotionSkill potionSkill = new PotionSkill(plugin, name, period, effects);
            potionSkill.setDescription(skill.getString("description", ""));
            addSkill(potionSkill);
        }
    }

    /**
     * The map entry goes in first. Defaults are loaded before init(), so the config is in place
     * when init runs. Commands and listeners are added last.
     */
    private void addSkill(Skill skill) {
        skills.put(skill.getName().toLowerCase(), skill);
        plugin.getSkillConfigs().loadSkillDefaults(skill);
        skill.init();
        if (skill instanceof ActiveSkill) {
            plugin.getCommandHandler().addCommand(skill);
        }
        if (skill instanceof Listenable) {
            plugin.getServer().getPluginManager().registerEvents(((Listenable) skill).getListener(), plugin);
        }
    }

    /**
     * Loads the outsourced skill of that name from the outsourced skill config.
     *
     * @return false when the config has no such skill
     * @throws IllegalArgumentException when the skill names no permissions
     */
    public boolean loadOutsourcedSkill(String name) {
        ConfigurationSection section = SkillConfigManager.getOutsourcedSkillConfig().getConfigurationSection(name);
        if (section == null) {
            return false;
        }
        List<String> permissions = section.getStringList("permissions");
        // A skill with no permissions is a config error and throws, unlike a missing section,
        // which returns false.
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("The outsourced skill " + name + " names no permissions");
        }
        OutsourcedSkill skill = new OutsourcedSkill(plugin, name, permissions.toArray(new String[0]), section.getString("usage", ""));
        skill.setDescription(section.getString("description", ""));
        addSkill(skill);
        return true;
    }

    /**
     * @return the skill of that name, ignoring case, or null
     */
    public Skill getSkill(String name) {
        // A null name returns null.
        return name == null ? null : skills.get(name.toLowerCase());
    }

    public Collection<Skill> getSkills() {
        // This is a read-only view of the map's values, so skills added later show up in it.
        return Collections.unmodifiableCollection(skills.values());
    }

    /**
     * Unlike getSkill, a null name throws NullPointerException here.
     */
    public boolean isLoaded(String name) {
        return skills.containsKey(name.toLowerCase());
    }

    /**
     * Whether skills run MythicMobs scripts, so that the damage their scripts deal is the skills'.
     */
    public boolean isScriptSkillsEnabled() {
        // This is set only when MythicMobs is present at load, and it is never reset to false.
        return scriptSkillsEnabled;
    }
}
