/*
 * Loads hero class definitions from YAML files in a directory and its direct subdirectories into a
 * sorted set, and answers lookups over that set. loadClasses drives the flow: each .yml file goes
 * through loadClass, which reads names, flags, run commands, equipment, damage, mitigation,
 * skills, experience sources, resource scaling, level cap, cost and parent names into a new
 * HeroClass. After every file is read, placeholder default class, profession, race and global
 * skillset are created for any role no file filled. Parent names wait in two maps until
 * checkClassHierarchy links them, so a parent may be defined in any file. Class permissions are
 * then registered and every class skill is reloaded, while name lists are built lazily and cached.
 */
package com.caltevik.heroes.characters.classes;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.CharacterDamageManager.ProjectileType;
import com.caltevik.heroes.characters.classes.HeroClass.ExperienceType;
import com.caltevik.heroes.characters.classes.scaling.LevelScaling;
import com.caltevik.heroes.characters.classes.scaling.Scaling;
import com.caltevik.heroes.characters.skill.OutsourcedSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

import static com.caltevik.heroes.util.Util.armors;
import static com.caltevik.heroes.util.Util.toolsNotAlreadyWeapons;
import static com.caltevik.heroes.util.Util.trinkets;
import static com.caltevik.heroes.util.Util.weapons;

public class HeroClassManager {

    /**
     * Reserved identifiers for the placeholder class, profession and race that loadClasses creates
     * when no file claims those roles; loadClass refuses any file whose name equals one of them,
     * and fillClasses leaves them out of every name list.
     */
    public static final String DEFAULT_CLASS_KEY = "__default_class__";
    public static final String DEFAULT_PROFESSION_KEY = "__default_profession__";
    public static final String DEFAULT_RACE_KEY = "__default_race__";

    // ================================ Instance Variables================================

    private final Heroes plugin;
    /**
     * Every loaded class lives here. As a TreeSet it iterates in HeroClass's natural ordering and
     * refuses an add whenever compareTo reports an equal element already present, which is how
     * duplicates are detected.
     */
    private final Set<HeroClass> classes = new TreeSet<>();
    /**
     * Assigned by loadClass when a file sets default: true (a later such file overwrites an
     * earlier one), otherwise by the placeholder built near the end of loadClasses.
     */
    private HeroClass defaultClass;
    private HeroClass defaultProfession;
    private HeroClass defaultRace;
    /**
     * Taken from the first file that sets global-skillset: true; later files asking for the role
     * are refused with a warning. When no file asks, loadClasses creates a bare placeholder.
     */
    private HeroClass globalSkillset;
    /**
     * Parent names per class, written by loadClass only for files that have a parents section, and
     * turned into real links by checkClassHierarchy once all files are loaded. That method clears
     * both maps and sets them to null afterwards.
     */
    private HashMap<HeroClass, Set<String>> weakParents = new HashMap<>();
    private HashMap<HeroClass, Set<String>> strongParents = new HashMap<>();

    /**
     * Cached name lists, null until their getter first runs. Each getter builds its list once
     * through fillClasses and then returns the same unmodifiable list on every later call.
     */
    @Nullable
    private List<String> allClasses = null;
    @Nullable
    private List<String> allPrimaryClasses = null;
    @Nullable
    private List<String> allSecondaryClasses = null;
    @Nullable
    private List<String> allRaces = null;

    public HeroClassManager(Heroes plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false when the set already holds a class that compares equal, which
     * loadClassesFromDirectoryFiles reports as a duplicate and discards.
     */
    public boolean addClass(HeroClass clazz) {
        return classes.add(clazz);
    }

    @Nullable
    public HeroClass getClass(String name) {
        if (name == null) {
            return null;
        }
        for (HeroClass clazz : classes) {
            if (name.equalsIgnoreCase(clazz.getIdentifier())) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Hands out the live set itself rather than a copy, so anything a caller adds or removes
     * changes this manager's state directly.
     */
    public Set<HeroClass> getClasses() {
        return classes;
    }

    /**
     * Accepts every class, so the result holds all identifiers except the three reserved default
     * keys; the global skillset's identifier is not among those keys and is therefore included.
     */
    public List<String> getAllClasses() {
        if (this.allClasses == null) {
            this.allClasses = this.fillClasses((heroClass) -> true);
        }
        return this.allClasses;
    }
    /**
     * Only classes flagged primary, minus the placeholder default class, which is primary but
     * filtered out by its reserved key.
     */
    public List<String> getAllPrimaryClasses() {
        if (this.allPrimaryClasses == null) {
            this.allPrimaryClasses = this.fillClasses(HeroClass::isPrimary);
        }
        return this.allPrimaryClasses;
    }
    /**
     * Only classes flagged secondary; the placeholder profession is excluded by its reserved key.
     */
    public List<String> getAllSecondaryClasses() {
        if (this.allSecondaryClasses == null) {
            this.allSecondaryClasses = this.fillClasses(HeroClass::isSecondary);
        }
        return this.allSecondaryClasses;
    }

    /**
     * Only classes flagged as races; the placeholder race is excluded by its reserved key.
     */
    public List<String> getAllRaces() {
        if (this.allRaces == null) {
            this.allRaces = this.fillClasses(HeroClass::isRace);
        }
        return this.allRaces;
    }

    /**
     * Applies the caller's predicate first, then drops the three reserved identifiers by exact,
     * case-sensitive comparison, collecting identifiers in the set's iteration order. Example:
     * with classes Mage (primary), Miner (secondary) and the placeholder default class (primary),
     * HeroClass::isPrimary keeps Mage and the placeholder, and the key filter removes the
     * placeholder, giving ["Mage"]. The unmodifiable wrapper stops callers from editing the cached
     * list.
     */
    private List<String> fillClasses(Predicate<HeroClass> predicate) {
        List<String> list = new ArrayList<>();
        this.getClasses().stream().filter(predicate).filter(c -> !c.getIdentifier().equals(DEFAULT_CLASS_KEY))
                .filter(c -> !c.getIdentifier().equals(DEFAULT_PROFESSION_KEY))
                .filter(c -> !c.getIdentifier().equals(DEFAULT_RACE_KEY))
                .forEach(e -> list.add(e.getIdentifier()));
        return Collections.unmodifiableList(list);
    }



    /**
     * Returns false when no class comparing equal was present in the set.
     */
    public boolean removeClass(HeroClass clazz) {
        return classes.remove(clazz);
    }

    /**
     * The field is filled by loadClass, loadClasses or setDefaultClass; the same holds for the
     * profession and race getters below.
     */
    @NotNull
    public HeroClass getDefaultClass() {
        return defaultClass;
    }

    public void setDefaultClass(HeroClass defaultClass) {
        this.defaultClass = defaultClass;
    }

    @NotNull
    public HeroClass getDefaultProfession() {
        return defaultProfession;
    }

    public void setDefaultProfession(HeroClass defaultProfession) {
        this.defaultProfession = defaultProfession;
    }

    @NotNull
    public HeroClass getDefaultRace() {
        return defaultRace;
    }

    public void setDefaultRace(HeroClass defaultRace) {
        this.defaultRace = defaultRace;
    }

    public HeroClass getGlobalSkillset() {
        return globalSkillset;
    }

    public void setGlobalSkillset(HeroClass globalSkillset) {
        this.globalSkillset = globalSkillset;
    }

    /**
     * Reads the top directory's files first, then each direct subdirectory's files; anything
     * deeper is never reached because loadClassesFromDirectoryFiles skips entries that are not
     * files. Returns false only when the top directory lists nothing or cannot be listed
     * (listFiles gives null for a non-directory or an I/O error). A directory holding only empty
     * subdirectories still returns true and ends up with just the placeholders.
     */
    public boolean loadClasses(File file) {
        File[] directoryFiles = file.listFiles();
        if (directoryFiles == null || directoryFiles.length == 0) {
            Heroes.log(Level.WARNING, "You have no classes defined in your setup! Heroes will now disable itself!");
            return false;
        }

        // Top-level files load before any subdirectory, so when two files declare classes that
        // compare equal, the top-level one is kept and the later one is logged as a duplicate.
        loadClassesFromDirectoryFiles(directoryFiles);

        // Search for classes in the subdirectories and load them too.
        for (File child : directoryFiles) {
            if (!child.isDirectory()) {
                continue;
            }
            Heroes.debugLog(Level.INFO, "Found class subdirectory " + child.getName() + ".");

            // An empty or unlistable subdirectory is skipped silently, unlike an empty top
            // directory, which aborts loading.
            File[] subDirectoryFiles = child.listFiles();
            if (subDirectoryFiles == null || subDirectoryFiles.length == 0) {
                continue;
            }
            Heroes.log(Level.INFO, "Attempting to load classes from subdirectory " + child.getName() + ".");
            loadClassesFromDirectoryFiles(subDirectoryFiles);
        }

        // Placeholders are built only after every file is read, because any file marked default,
        // default-prof or default-race assigns these fields inside loadClass. Each placeholder
        // gets a translated display name and description, tier 0 and max level 1, and is flagged
        // primary, secondary or race respectively.
        if (defaultClass == null) {
            defaultClass = new HeroClass(DEFAULT_CLASS_KEY, Translate.get("class.no-class"), plugin);
            defaultClass.setPrimary(true);
            defaultClass.setDescription(Translate.get("class.no-class-desc"));
            defaultClass.setTier(0);
            defaultClass.setMaxLevel(1);
            addClass(defaultClass);
        }

        if (defaultProfession == null) {
            defaultProfession = new HeroClass(DEFAULT_PROFESSION_KEY, Translate.get("class.no-profession"), plugin);
            defaultProfession.setSecondary(true);
            defaultProfession.setDescription(Translate.get("class.no-profession-desc"));
            defaultProfession.setTier(0);
            defaultProfession.setMaxLevel(1);
            addClass(defaultProfession);
        }

        if (defaultRace == null) {
            defaultRace = new HeroClass(DEFAULT_RACE_KEY, Translate.get("class.no-race"), plugin);
            defaultRace.setRace(true);
            defaultRace.setDescription(Translate.get("class.no-race-desc"));
            defaultRace.setTier(0);
            defaultRace.setMaxLevel(1);
            addClass(defaultRace);
        }

        // Unlike the three defaults, this placeholder receives no primary, secondary or race flag,
        // tier or level cap here, so it keeps whatever HeroClass sets in its constructor.
        if (globalSkillset == null) {
            globalSkillset = new HeroClass("__global_skillset__", "Global Skillset", plugin);
            addClass(globalSkillset);
        }

        // Linking waits until every class, placeholders included, is in the set, since getClass
        // only resolves parent names against classes already added. The skill configuration is
        // saved and class defaults applied only after linking.
        checkClassHierarchy();
        SkillConfigManager.saveSkillConfig();
        SkillConfigManager.setClassDefaults();

        // Register Class Permissions
        if (plugin.getServer().getPluginManager().getPermission("heroes.classes.*") == null) {
            registerClassPermissions();
        }

        // Runs last, after the skill configuration was saved and class defaults set, so each
        // ClassSkill reloads against the finished configuration.
        for (HeroClass heroClass : classes) {
            heroClass.getClassSkills().forEach(ClassSkill::reload);
        }

        return true;
    }

    /**
     * Only regular files whose name contains ".yml" anywhere are read, so "mage.yml" and
     * "mage.yml.old" both load while "mage.yaml" does not. A null from loadClass means that method
     * already logged why the file was skipped.
     */
    private void loadClassesFromDirectoryFiles(@Nonnull File[] files) {
        for (File child : files) {
            // Skip over not files or files not being yaml.
            if (!child.isFile() || !child.getName().contains(".yml")) {
                continue;
            }

            HeroClass newClass = loadClass(child);
            if (newClass == null) {
                continue;
            }
            // Duplicate detection uses the TreeSet's comparison, not identifiers; the refused
            // class is dropped with a warning.
            if (!addClass(newClass)) {
                Heroes.log(Level.WARNING, "Duplicate class (" + newClass.getIdentifier() + ") found. Skipping this class.");
            } else if (Heroes.properties.debug) {
                Heroes.debugLog(Level.INFO, "Loaded class: " + newClass.getIdentifier());
            }
        }
    }

    @Nullable
    private HeroClass loadClass(File file) {
        // Bukkit's loadConfiguration logs and returns an empty configuration for an unreadable or
        // malformed file, so such a file ends in the missing-name branch just below.
        Configuration config = YamlConfiguration.loadConfiguration(file);

        String className = config.getString("name");
        if (className == null) {
            Heroes.log(Level.SEVERE, "Could not load class from file '" + file.getName() + "' as no 'name' option could be found! Skipping this class...");
            return null;
        }

        // If its a DEFAULT class, do NOT allow its usage.
        if (className.equals(DEFAULT_CLASS_KEY)
                || className.equals(DEFAULT_PROFESSION_KEY)
                || className.equals(DEFAULT_RACE_KEY)) {

            Heroes.log(Level.SEVERE, "Could not load class from file '" + file.getName()
                    + "' as the name of the class uses the DEFAULT class names! Please do not use '"
                    + DEFAULT_CLASS_KEY + "', '" + DEFAULT_PROFESSION_KEY + "' or '" + DEFAULT_RACE_KEY + "'!");
            return null;
        }

        // Start loading the class
        String displayName = config.getString("display-name", className);
        // Missing display-name falls back to the identifier; the null check repeats that fallback
        // so the constructor never gets a null display name.
        HeroClass newClass = new HeroClass(className, displayName == null ? className : displayName, plugin);

        newClass.setDescription(config.getString("description", ""));
        // Defaults when keys are absent: exp modifier 1.0, primary true, secondary false, race
        // false, tier 1. The flags are independent booleans, so a file can set several of them.
        newClass.setExpModifier(config.getDouble("expmodifier", 1.0));
        newClass.setPrimary(config.getBoolean("primary", true));
        newClass.setSecondary(config.getBoolean("secondary", false));
        newClass.setRace(config.getBoolean("race", false));
        newClass.setTier(config.getInt("tier", 1));
        // Tier is floored at 0, so tier: -3 becomes 0; there is no upper bound here.
        if (newClass.getTier() < 0) {
            newClass.setTier(0);
        }

        // Every run-command block reads an as-console flag (default false) and a command list,
        // which getStringList returns as an empty list when the key is missing. The loss and
        // first-master blocks also read ignore-default (default true); the first-gain and
        // first-master blocks read override (default false).
        newClass.getOnClassGainRunCommandsInfo().setRunCommands(config.getBoolean("run-command.as-console", false), config.getStringList("run-command.command"));
        HeroClass.ClassRunCommandsInfo onClassLossRunCommandsInfo = newClass.getOnClassLossRunCommandsInfo();
        onClassLossRunCommandsInfo.setRunCommands(config.getBoolean("on-class-loss-run-command.as-console", false), config.getStringList("on-class-loss-run-command.command"));
        onClassLossRunCommandsInfo.setIgnoreDefault(config.getBoolean("on-class-loss-run-command.ignore-default", true));

        newClass.getOnMasterRunCommandsInfo().setRunCommands(config.getBoolean("on-master-run-command.as-console", false), config.getStringList("on-master-run-command.command"));

        newClass.getOnFirstClassGainRunCommandsInfo().setRunCommands(config.getBoolean("on-first-class-gain-run-command.as-console", false), config.getStringList("on-first-class-gain-run-command.command"));
        newClass.getOnFirstClassGainRunCommandsInfo().setOverride(config.getBoolean("on-first-class-gain-run-command.override", false));
        HeroClass.ClassRunCommandsInfo onFirstMasterRunCommandsInfo = newClass.getOnFirstMasterRunCommandsInfo();
        onFirstMasterRunCommandsInfo.setRunCommands(config.getBoolean("on-first-master-run-command.as-console", false), config.getStringList("on-first-master-run-command.command"));
        onFirstMasterRunCommandsInfo.setIgnoreDefault(config.getBoolean("on-first-master-run-command.ignore-default", true));
        onFirstMasterRunCommandsInfo.setOverride(config.getBoolean("on-first-master-run-command.override", false));

        // Load the different aspects of the class
        loadArmor(newClass, config.getStringList("permitted-armor"));
        loadWeapons(newClass, config.getStringList("permitted-weapon"));
        loadOffhand(newClass, config.getStringList("permitted-offhand"));
        loadDamages(newClass, config);
        loadMitigation(newClass, config.getConfigurationSection("mitigation"));
        // Permitted skills load before permission skills, so a skill listed in both sections is
        // added once, and loadPermissionSkills skips the duplicate with a warning.
        loadPermittedSkills(newClass, config.getConfigurationSection("permitted-skills"));
        loadPermissionSkills(newClass, config.getConfigurationSection("permission-skills"));
        loadExperienceTypes(newClass, config.getStringList("experience-sources"));

        // The following is only for primary and race classes
        if (newClass.isPrimary() || newClass.isRace()) {
            loadAttributes(newClass, config);

            if (config.isConfigurationSection("max-health")) {
                ConfigurationSection health = config.getConfigurationSection("max-health");
                newClass.setMaxHealth(Scaling.get(newClass, health));
            } else if (config.isSet("base-max-health")) {
                // Example: base-max-health 200 and max-health-per-level 5 build LevelScaling(base
                // 200, per level 5); a missing per-level key gives 0, a flat pool at every level.
                double base = config.getDouble("base-max-health", Heroes.properties.defaultMaxHealth);
                double perLevel = config.getDouble("max-health-per-level", 0.0D);
                newClass.setMaxHealth(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("health-regen")) {
                ConfigurationSection healthRegen = config.getConfigurationSection("health-regen");
                newClass.setScaledHealthRegen(Scaling.get(newClass, healthRegen));
            } else if (config.isSet("base-health-regen")) {
                // Regen bases are read with getInt, so a fractional value is truncated, for
                // example 2.7 becomes 2, while the per-level value stays a double. The same
                // applies to stamina, mana and shield regen below.
                double base = config.getInt("base-health-regen", Heroes.properties.defaultHealthRegen);
                double perLevel = config.getDouble("health-regen-per-level", 0.0D);
                newClass.setScaledHealthRegen(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("max-stamina")) {
                ConfigurationSection stamina = config.getConfigurationSection("max-stamina");
                newClass.setMaxStamina(Scaling.get(newClass, stamina));
            } else if (config.isSet("base-max-stamina")) {
                double base = config.getDouble("base-max-stamina", Heroes.properties.defaultMaxStamina);
                double perLevel = config.getDouble("max-stamina-per-level", 0.0D);
                newClass.setMaxStamina(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("stamina-regen")) {
                ConfigurationSection stamRegen = config.getConfigurationSection("stamina-regen");
                newClass.setScaledStaminaRegen(Scaling.get(newClass, stamRegen));
            } else if (config.isSet("base-stamina-regen")) {
                double base = config.getInt("base-stamina-regen", Heroes.properties.defaultStaminaRegen);
                double perLevel = config.getDouble("stamina-regen-per-level", 0.0D);
                newClass.setScaledStaminaRegen(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("max-mana")) {
                ConfigurationSection mana = config.getConfigurationSection("max-mana");
                newClass.setMaxMana(Scaling.get(newClass, mana));
            } else if (config.isSet("base-max-mana")) {
                double base = config.getDouble("base-max-mana", Heroes.properties.defaultMaxMana);
                double perLevel = config.getDouble("max-mana-per-level", 0.0D);
                newClass.setMaxMana(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("mana-regen")) {
                ConfigurationSection manaRegen = config.getConfigurationSection("mana-regen");
                newClass.setScaledManaRegen(Scaling.get(newClass, manaRegen));
            } else if (config.isSet("base-mana-regen")) {
                double base = config.getInt("base-mana-regen", Heroes.properties.defaultManaRegen);
                double perLevel = config.getDouble("mana-regen-per-level", 0.0D);
                newClass.setScaledManaRegen(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("max-shield")) {
                ConfigurationSection shield = config.getConfigurationSection("max-shield");
                newClass.setMaxShield(Scaling.get(newClass, shield));
            } else if (config.isSet("base-max-shield")) {
                // Shield values default to 0 rather than to a global property, unlike health,
                // stamina and mana.
                double base = config.getDouble("base-max-shield", 0);
                double perLevel = config.getDouble("max-shield-per-level", 0.0D);
                newClass.setMaxShield(new LevelScaling(newClass, base, perLevel));
            }

            if (config.isConfigurationSection("shield-regen")) {
                ConfigurationSection shieldRegen = config.getConfigurationSection("shield-regen");
                newClass.setScaledShieldRegen(Scaling.get(newClass, shieldRegen));
            } else if (config.isSet("base-shield-regen")) {
                double base = config.getInt("base-shield-regen", 0);
                double perLevel = config.getDouble("shield-regen-per-level", 0.0D);
                newClass.setScaledShieldRegen(new LevelScaling(newClass, base, perLevel));
            }
        }

        // The following is only for non-profession/non-race classes
        if (newClass.isPrimary()) {
            // Equipment weight and skill preparation settings apply only to primary classes; the
            // weight and the prepare limit both default to 0.
            newClass.setBaseMaxEquipmentWeight(config.getDouble("base-max-equipment-weight", 0.0D));

            newClass.setPrepareSkillLimit(config.getInt("skill-prepare-limit", 0));
            // Unlike the resources above, a primary class always gets a skill-point scaling:
            // without a section or keys it becomes base 100 with 0 per level, so 100 points at
            // every level.
            if (config.isConfigurationSection("max-skill-prepare-points")) {
                ConfigurationSection maxSkillPreparePoints = config.getConfigurationSection("max-skill-prepare-points");
                // Only checked when assertions are enabled; the isConfigurationSection test above
                // already ensures the section exists.
                assert maxSkillPreparePoints != null;

                newClass.setMaxSkillPreparePoints(Scaling.get(newClass, maxSkillPreparePoints));
            } else {
                double base = config.getDouble("base-max-skill-prepare-points", 100.0);
                double perLevel = config.getDouble("max-skill-prepare-points-per-level", 0.0D);
                newClass.setMaxSkillPreparePoints(new LevelScaling(newClass, base, perLevel));
            }
        }

        newClass.setIsUltimate(config.getBoolean("ultimate-class", false));
        // Ultimate requirements are read only for ultimate classes, with defaults 6, 0 and 10
        // passed in that order.
        if (newClass.isUltimate()) {
            newClass.setUltimateInfo(config.getInt("ultimate-required-count", 6), config.getInt("ultimate-required-min-id", 0), config.getInt("ultimate-required-max-id", 10));
        }
        // Defaults to true; registerClassPermissions uses this flag to decide whether the class's
        // node becomes a child of heroes.classes.*.
        newClass.setWildcardClass(config.getBoolean("wildcard-permission", true));

        // Load mechanic specific settings
        newClass.setExpLoss(config.getDouble("expLoss", -1));
        newClass.setPvpExpLoss(config.getDouble("pvpExpLoss", -1));
        // Falls back to the global allocation points per level when the class omits its own value.
        newClass.setAllocationPointsPerLevel(config.getInt("allocation-points-per-level", Heroes.properties.allocationPointsPerLevel));

        // The level cap is clamped into 1..Properties.maxLevel. Example with a global max of 50:
        // max-level 0 becomes 1, 80 becomes 50, each with a warning, and a missing key gives 50.
        int defaultMaxLevel = Properties.maxLevel;
        int maxLevel = config.getInt("max-level", defaultMaxLevel);
        if (maxLevel < 1) {
            Heroes.log(Level.WARNING, "Class (" + className + ") max level is too low. Setting max level to 1.");
            maxLevel = 1;
        } else if (maxLevel > defaultMaxLevel) {
            Heroes.log(Level.WARNING, "Class (" + className + ") max level is too high. Setting max level to " + defaultMaxLevel + ".");
            maxLevel = defaultMaxLevel;
        }
        newClass.setMaxLevel(maxLevel);

        // The default cost comes from the first matching flag in the order primary, secondary,
        // race, so a class flagged both primary and race starts from swapCost. An explicit cost
        // key overrides it, and a negative result is raised to 0 with a warning.
        double cost = 0;
        if (newClass.isPrimary()) {
            cost = Heroes.properties.swapCost;
        } else if (newClass.isSecondary()) {
            cost = Heroes.properties.profSwapCost;
        } else if (newClass.isRace()) {
            cost = Heroes.properties.raceSwapCost;
        }
        cost = config.getDouble("cost", cost);
        if (cost < 0) {
            Heroes.log(Level.WARNING, "Class (" + className + ") cost is too low. Setting cost to 0.");
            cost = 0;
        }
        newClass.setCost(cost);

        // Load up parent classes
        Set<String> strongParents = new HashSet<>();
        if (config.isConfigurationSection("parents")) {
            List<String> list = config.getStringList("parents.strong");
            if (!list.isEmpty()) {
                strongParents.addAll(list);
            }

            list = config.getStringList("parents.weak");
            Set<String> weakParents = new HashSet<>();
            if (!list.isEmpty()) {
                weakParents.addAll(list);
            }
            this.weakParents.put(newClass, weakParents);
            this.strongParents.put(newClass, strongParents);
        }

        // The three default flags are independent, so one file can fill several roles. Each
        // assignment overwrites, so among files setting the same flag the one loaded last wins, in
        // directory listing order.
        if (config.getBoolean("default", false)) {
            if (Heroes.properties.debug) {
                Heroes.debugLog(Level.INFO, "Default class found: " + className);
            }
            defaultClass = newClass;
        }
        if (config.getBoolean("default-prof", false)) {
            if (Heroes.properties.debug) {
                Heroes.debugLog(Level.INFO, "Default profession found: " + className);
            }
            defaultProfession = newClass;
        }
        if (config.getBoolean("default-race", false)) {
            if (Heroes.properties.debug) {
                Heroes.debugLog(Level.INFO, "Default race found: " + className);
            }
            defaultRace = newClass;
        }
        if (config.getBoolean("global-skillset", false)) {
            if (Heroes.properties.debug) {
                Heroes.debugLog(Level.INFO, "Global skillset found: " + className);
            }
            // Keeps the first global skillset found; the later class still loads normally, just
            // without that role.
            if (globalSkillset != null) {
                Heroes.log(Level.WARNING, "Could not set class " + className + " as global skillset since global skillset already exists!");
            } else {
                globalSkillset = newClass;
            }
        }
        return newClass;
    }

    /**
     * Every class gets the node heroes.classes.<lowercased identifier> with OP default, for
     * example "DarkKnight" gives heroes.classes.darkknight. Only classes with the wildcard flag
     * are also listed as children of heroes.classes.*, so granting the wildcard grants those
     * classes but not classes whose file set wildcard-permission: false. Placeholders are in the
     * set and get nodes too.
     */
    private void registerClassPermissions() {
        Map<String, Boolean> classPermissions = new HashMap<>();
        for (HeroClass heroClass : classes) {

            if (heroClass.isWildcardClass()) {
                // Both branches register the identical node; they differ only in whether the node
                // is also put into the wildcard's child map.
                Permission permission = new Permission("heroes.classes." + heroClass.getIdentifier().toLowerCase(), PermissionDefault.OP);
                Bukkit.getServer().getPluginManager().addPermission(permission);
                classPermissions.put("heroes.classes." + heroClass.getIdentifier().toLowerCase(), true);
            } else {
                Permission permission = new Permission("heroes.classes." + heroClass.getIdentifier().toLowerCase(), PermissionDefault.OP);
                Bukkit.getServer().getPluginManager().addPermission(permission);
            }			// Do NOT add these permissions into the wildcard!
        }
        // A child value of true means holding heroes.classes.* sets each listed class node to
        // true; the wildcard itself also defaults to OP.
        Permission permission = new Permission("heroes.classes.*", "Grants access to all classes.", PermissionDefault.OP, classPermissions);
        plugin.getServer().getPluginManager().addPermission(permission);
    }

    private void loadAttributes(HeroClass newClass, Configuration config) {
        // Called only for primary and race classes. With a base-attributes section, each key is
        // matched through AttributeType.matchAttribute and must hold a number; an invalid key is
        // logged and that attribute is left unset. An empty section sets every attribute to 0. A
        // missing section sets zeros only for primary classes, so a race without the section gets
        // no base attributes assigned here.
        final String className = newClass.getIdentifier();
        final ConfigurationSection section = config.getConfigurationSection("base-attributes");
        if (section != null) {
            Set<String> attributeValues = section.getKeys(false);
            if (attributeValues.isEmpty()) {
                Heroes.log(Level.WARNING, className + " has a base-attributes section, but no base-attributes values. Defaulting to 0's.");
                for (AttributeType type : AttributeType.values()) {
                    newClass.setBaseAttributeValue(type, 0);
                }
            } else {
                for (String attributeName : attributeValues) {
                    AttributeType type = AttributeType.matchAttribute(attributeName);

                    // The instanceof Number test rejects a quoted value such as '10', which YAML
                    // reads as a String.
                    if (type != null && section.get(attributeName) instanceof Number) {
                        int value = section.getInt(attributeName);
                        newClass.setBaseAttributeValue(type, value);
                    } else {
                        Heroes.log(Level.WARNING, "Invalid base attribute (" + attributeName + ") defined for " + className);
                    }
                }
            }
        } else {
            // Set everything to 0 by default if the base-attributes section did not exist
            if (newClass.isPrimary()) {
                Heroes.logIfDebug(Level.WARNING, className + " has no base-attributes section. Defaulting to 0's.");
                for (AttributeType type : AttributeType.values()) {
                    newClass.setBaseAttributeValue(type, 0);
                }
            }
        }
    }

    /**
     * Item damage comes either from the scaling-based item-damages section or, only when that
     * section is absent, from the legacy pair item-damage (bases) and item-damage-level
     * (per-level). The pve and pvp multipliers for items and projectiles are read afterwards in
     * both cases. Projectile damage follows the same new-versus-legacy choice using ProjectileType
     * names.
     */
    private void loadDamages(HeroClass newClass, Configuration config) {
        final String className = newClass.getIdentifier();

        // Create new scaling based itemDamage
        ConfigurationSection section = config.getConfigurationSection("item-damages");
        if (section != null) {
            Set<String> itemDamages = section.getKeys(false);
            if (itemDamages.isEmpty()) {
                Heroes.log(Level.WARNING, className + " has an item-damage section, but no item-damage values");
            } else {
                for (String materialName : itemDamages) {
                    Material material = Material.matchMaterial(materialName);
                    // Each material entry under item-damages must itself be a section handed to
                    // Scaling.get; a bare number there is rejected as invalid.
                    if (material != null && section.isConfigurationSection(materialName)) {
                        ConfigurationSection damage = section.getConfigurationSection(materialName);
                        newClass.setItemDamage(material, Scaling.get(newClass, damage));
                    } else {
                        Heroes.log(Level.WARNING, "Invalid item-damage (" + materialName + ") defined for " + className);
                    }
                }
            }
        } else {
            // If "item-damages" isn't there check for the depreciated method
            Map<Material, Double> bases = new EnumMap<>(Material.class);
            Map<Material, Double> perLevels = new EnumMap<>(Material.class);

            // Load up old base damages
            section = config.getConfigurationSection("item-damage");
            if (section != null) {
                Set<String> itemDamages = section.getKeys(false);
                if (itemDamages.isEmpty()) {
                    Heroes.log(Level.WARNING, className + " has an item-damage section, but no item-damage values");
                } else {
                    for (String materialName : itemDamages) {
                        Material material = Material.matchMaterial(materialName);
                        // Legacy entries must be plain numbers; a nested section or a quoted
                        // string is logged as invalid.
                        if (material != null && section.get(materialName) instanceof Number) {
                            bases.put(material, section.getDouble(materialName));
                        } else {
                            Heroes.log(Level.WARNING, "Invalid item-damage (" + materialName + ") defined for " + className);
                        }
                    }
                }
            } else {
                // Warn when a primary class does not have item-damage section.
                if (newClass.isPrimary()) {
                    Heroes.logIfDebug(Level.WARNING, className + " has no item-damage section");
                }
            }

            // Load up old itemDamage per level
            section = config.getConfigurationSection("item-damage-level");
            if (section != null) {
                Set<String> itemDamages = section.getKeys(false);
                if (itemDamages.isEmpty()) {
                    Heroes.log(Level.WARNING, className + " has an item-damage-level section, but no item-damage-level values");
                } else {
                    for (String materialName : itemDamages) {
                        Material material = Material.matchMaterial(materialName);
                        if (material != null && section.get(materialName) instanceof Number) {
                            perLevels.put(material, section.getDouble(materialName));
                        } else {
                            Heroes.log(Level.WARNING, "Invalid item-damage-level (" + materialName + ") defined for " + className);
                        }
                    }
                }
            } else {
                // Warn if item-damage-level section does not exist for primary class.
                if (newClass.isPrimary()) {
                    Heroes.logIfDebug(Level.WARNING, className + " has no item-damage-level section");
                }
            }

            // Finally Assign it
            for (Entry<Material, Double> base : bases.entrySet()) {
                double perLevel = perLevels.containsKey(base.getKey()) ? perLevels.get(base.getKey()) : 0;
                newClass.setItemDamage(base.getKey(), new LevelScaling(newClass, base.getValue(), perLevel));
            }
        }


        // Multipliers are stored as plain doubles per material rather than scalings; a missing
        // section only produces a debug warning, and only for primary classes.
        section = config.getConfigurationSection("pve-item-damage-multiplier");
        if (section != null) {
            Set<String> itemDamages = section.getKeys(false);
            if (itemDamages.isEmpty()) {
                Heroes.log(Level.WARNING, className + " has an pve-item-damage-multiplier section, but no pve-item-damage-multiplier values");
            } else {
                for(String materialName : itemDamages){
                    Material material = Material.matchMaterial(materialName);
                    if(material != null && section.get(materialName) instanceof Number) {
                        double multiplier = section.getDouble(materialName);
                        newClass.setPveItemDamageMultiplier(material, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pve-item-damage-multiplier (" + materialName + ") defined for " + className);
                    }
                }
            }
        }else{
            if(newClass.isPrimary()){
                Heroes.logIfDebug(Level.WARNING, className + " has no pve-item-damage-multiplier section");
            }
        }

        section = config.getConfigurationSection("pve-item-damage-multiplier-level");
        if(section != null){
            Set<String> itemDamages = section.getKeys(false);
            if(itemDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has an pve-item-damage-multiplier-level section, but no pve-item-damage-multiplier-level values");
            }else{
                for(String materialName : itemDamages) {
                    Material material = Material.matchMaterial(materialName);
                    if (material != null && section.get(materialName) instanceof Number) {
                        double multiplier = section.getDouble(materialName);
                        newClass.setPveItemDamageMultiplierLevel(material, multiplier);
                    } else {
                        Heroes.log(Level.WARNING, "Invalid pve-item-damage-multiplier-level (" + materialName + ") defined for " + className);
                    }
                }
            }
        }else{
            if(newClass.isPrimary()){
                Heroes.logIfDebug(Level.WARNING, className + " has no pve-item-damage-multiplier-level section");
            }
        }

        // Pvp
        section = config.getConfigurationSection("pvp-item-damage-multiplier");
        if (section != null) {
            Set<String> itemDamages = section.getKeys(false);
            if (itemDamages.isEmpty()) {
                Heroes.log(Level.WARNING, className + " has an pvp-item-damage-multiplier section, but no pvp-item-damage-multiplier values");
            } else {
                for(String materialName : itemDamages){
                    Material material = Material.matchMaterial(materialName);
                    if(material != null && section.get(materialName) instanceof Number) {
                        double multiplier = section.getDouble(materialName);
                        newClass.setPvpItemDamageMultiplier(material, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pvp-item-damage-multiplier (" + materialName + ") defined for " + className);
                    }
                }
            }
        }else{
            if(newClass.isPrimary()){
                Heroes.logIfDebug(Level.WARNING, className + " has no pvp-item-damage-multiplier section");
            }
        }

        section = config.getConfigurationSection("pvp-item-damage-multiplier-level");
        if(section != null){
            Set<String> itemDamages = section.getKeys(false);
            if(itemDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has an pvp-item-damage-multiplier-level section, but no pvp-item-damage-multiplier-level values");
            }else{
                for(String materialName : itemDamages) {
                    Material material = Material.matchMaterial(materialName);
                    if (material != null && section.get(materialName) instanceof Number) {
                        double multiplier = section.getDouble(materialName);
                        newClass.setPvpItemDamageMultiplierLevel(material, multiplier);
                    } else {
                        Heroes.log(Level.WARNING, "Invalid pvp-item-damage-multiplier-level (" + materialName + ") defined for " + className);
                    }
                }
            }
        }else{
            if(newClass.isPrimary()){
                Heroes.logIfDebug(Level.WARNING, className + " has no pvp-item-damage-multiplier-level section");
            }
        }

        // Create new scaling based projectile damage
        section = config.getConfigurationSection("projectile-damages");
        if (section != null) {
            Set<String> projectileDamages = section.getKeys(false);
            if (projectileDamages.isEmpty()) {
                Heroes.log(Level.WARNING, className + " has a projectile-damage section, but no projectile-damage values");
            } else {
                for (String projectileName : projectileDamages) {
                    ProjectileType type = ProjectileType.matchProjectile(projectileName);
                    if (type != null && section.isConfigurationSection(projectileName)) {
                        ConfigurationSection damage = section.getConfigurationSection(projectileName);
                        newClass.setProjectileDamage(type, Scaling.get(newClass, damage));
                    } else {
                        Heroes.log(Level.WARNING, "Invalid projectile-damage type or value for (" + projectileName + ") defined in " + className);
                    }
                }
            }
        } else {
            // If "projectile-damages" isn't there check for the depreciated method
            Map<ProjectileType, Double> bases = new EnumMap<>(ProjectileType.class);
            Map<ProjectileType, Double> perLevels = new EnumMap<>(ProjectileType.class);

            // Load base projectile damage
            section = config.getConfigurationSection("projectile-damage");
            if (section != null) {
                Set<String> projectileDamages = section.getKeys(false);
                if (projectileDamages.isEmpty()) {
                    Heroes.log(Level.WARNING, className + " has a projectile-damage section, but no projectile-damage values");
                } else {
                    for (String projectileName : projectileDamages) {
                        ProjectileType type = ProjectileType.matchProjectile(projectileName);
                        if (type != null && section.get(projectileName) instanceof Number) {
                            bases.put(type, section.getDouble(projectileName));
                        } else {
                            Heroes.log(Level.WARNING, "Invalid projectile-damage type or value for (" + projectileName + ") defined in " + className);
                        }
                    }
                }
            }

            // Load projectile damage per level
            section = config.getConfigurationSection("projectile-damage-level");
            if (section != null) {
                Set<String> projectileDamages = section.getKeys(false);
                if (projectileDamages.isEmpty()) {
                    Heroes.log(Level.WARNING, className + " has a projectile-damage-level section, but no projectile-damage-level values");
                } else {
                    for (String projectileName : projectileDamages) {
                        ProjectileType type = ProjectileType.matchProjectile(projectileName);
                        if (type != null && section.get(projectileName) instanceof Number) {
                            perLevels.put(type, section.getDouble(projectileName));
                        } else {
                            Heroes.log(Level.WARNING, "Invalid projectile-damage-level type or value for (" + projectileName + ") defined in " + className);
                        }
                    }
                }
            }
            // Finally Assign it
            for (Entry<ProjectileType, Double> base : bases.entrySet()) {
                double perLevel = perLevels.containsKey(base.getKey()) ? perLevels.get(base.getKey()) : 0;
                newClass.setProjectileDamage(base.getKey(), new LevelScaling(newClass, base.getValue(), perLevel));
            }
        }

        // Projectile multipliers are plain doubles per projectile type; unlike the item
        // multipliers, a missing section is not logged even for primary classes.
        section = config.getConfigurationSection("pve-projectile-damage-multiplier");
        if(section != null){
            Set<String> projectileDamages = section.getKeys(false);
            if(projectileDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has a pve-projectile-damage-multiplier section, but no pve-projectile-damage-multiplier values");
            }else{
                for(String projectileName : projectileDamages ){
                    ProjectileType type = ProjectileType.matchProjectile(projectileName);
                    if(type != null && section.get(projectileName) instanceof Number){
                        double multiplier = section.getDouble(projectileName);
                        newClass.setPveProjDamageMultiplier(type, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pve-projectile-damage-multiplier type or value for (" + projectileName + ") defined in " + className);
                    }
                }
            }
        }

        section = config.getConfigurationSection("pve-projectile-damage-multiplier-level");
        if(section != null){
            Set<String> projectileDamages = section.getKeys(false);
            if(projectileDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has a pve-projectile-damage-multiplier-level section, but no pve-projectile-damage-multiplier-level values");
            }else{
                for(String projectileName : projectileDamages){
                    ProjectileType type = ProjectileType.matchProjectile(projectileName);
                    if(type != null && section.get(projectileName) instanceof Number){
                        double multiplier = section.getDouble(projectileName);
                        newClass.setPveProjDamageMultiplierLevel(type, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pve-projectile-damage-multiplier-level type or value for (" + projectileName + ") defined in " + className);
                    }
                }
            }
        }

        section = config.getConfigurationSection("pvp-projectile-damage-multiplier");
        if(section != null){
            Set<String> projectileDamages = section.getKeys(false);
            if(projectileDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has a pvp-projectile-damage-multiplier section, but no pvp-projectile-damage-multiplier values");
            }else{
                for(String projectileName : projectileDamages ){
                    ProjectileType type = ProjectileType.matchProjectile(projectileName);
                    if(type != null && section.get(projectileName) instanceof Number){
                        double multiplier = section.getDouble(projectileName);
                        newClass.setPvpProjDamageMultiplier(type, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pvp-projectile-damage-multiplier type or value for (" + projectileName + ") defined in " + className);
                    }
                }
            }
        }

        section = config.getConfigurationSection("pvp-projectile-damage-multiplier-level");
        if(section != null){
            Set<String> projectileDamages = section.getKeys(false);
            if(projectileDamages.isEmpty()){
                Heroes.log(Level.WARNING, className + " has a pvp-projectile-damage-multiplier-level section, but no pvp-projectile-damage-multiplier-level values");
            }else{
                for(String projectileName : projectileDamages){
                    ProjectileType type = ProjectileType.matchProjectile(projectileName);
                    if(type != null && section.get(projectileName) instanceof Number){
                        double multiplier = section.getDouble(projectileName);
                        newClass.setPvpProjDamageMultiplierLevel(type, multiplier);
                    }else{
                        Heroes.log(Level.WARNING, "Invalid pvp-projectile-damage-multiplier-level type or value for (" + projectileName + ") defined in " + className);
                    }
                }
            }
        }
    }

    /**
     * Starts from the global reduction settings and lets a mitigation section override each value.
     * Without a section the damage-cause list stays null; with a section lacking causes,
     * getStringList yields an empty list, and a warning appears only when mitigation is enabled
     * globally.
     */
    private void loadMitigation(HeroClass newClass, ConfigurationSection section) {
        double maximumDamageReduction = Heroes.properties.maximumDamageReduction;
        double perArmorDamageReduction = Heroes.properties.perArmorDamageReduction;
        List<String> mitigationDamageCausesStrings = null;
        if (section != null) {
            maximumDamageReduction = section.getDouble("maximum-damage-reduction", Heroes.properties.maximumDamageReduction);
            perArmorDamageReduction = section.getDouble("per-armor-damage-reduction-percent", Heroes.properties.perArmorDamageReduction);
            mitigationDamageCausesStrings = section.getStringList("mitigation-damage-causes");
            if (Heroes.properties.mitigationEnabled && (mitigationDamageCausesStrings == null || mitigationDamageCausesStrings.isEmpty())) {
                Heroes.log(Level.WARNING, newClass.getIdentifier() + " has a mitigation section, but no mitigation-damage-causes values.");
            }
        }
        newClass.setMaxDamageReduction(maximumDamageReduction);
        newClass.setPerArmorDamageReductionPercent(perArmorDamageReduction);
        newClass.setMitigationDamageCauses(mitigationDamageCausesStrings);
    }

    private void loadWeapons(HeroClass newClass, List<String> items) {
        // Candidates are the union of Util.weapons and toolsNotAlreadyWeapons. Each entry is NAME
        // or NAME:LEVEL and is matched by uppercase substring against candidate names, so
        // "sword:5" allows every candidate containing SWORD at level 5. An entry overlapping an
        // earlier one calls addAllowedWeaponLevel again for the shared material. "*" or "ALL"
        // matches every candidate and stops reading further entries.
        StringBuilder limits = new StringBuilder();
        String className = newClass.getIdentifier();
        if (items == null || items.isEmpty()) {
            Heroes.logIfDebug(Level.WARNING, className + " has no permitted-weapon section");
            return;
        }

        // Copying into a new set keeps the shared Util sets unchanged when tools are added; as a
        // HashSet its iteration order, and so the order in the debug string, is unspecified.
        Set<String> mainhandItems = new HashSet<>(weapons);
        mainhandItems.addAll(toolsNotAlreadyWeapons);

        for (String itemString : items) {

            // Check for level requirements for this item.
            // If they are not specified, set a default level requirement of 1
            Pair<String, Integer> itemNameAndLevel = getItemNameAndLevel(itemString);
            if (itemNameAndLevel == null) {
                Heroes.log(Level.WARNING, "Invalid weapon type (" + itemString + ") defined for " + className);
                continue;
            }

            String item = itemNameAndLevel.getLeft();
            int itemLevel = itemNameAndLevel.getRight();

            boolean matched = false;

            for (String weapon : mainhandItems) {
                // Skip this weapon if the current weapon being looked at doesn't match the wildcard *
                if (!weapon.contains(item.toUpperCase()) && !item.equals("*") && !item.equalsIgnoreCase("ALL")) {
                    continue;
                }

                // These two ensure that pickaxes aren't added for axes permission and vice versa.
                if (weapon.contains("PICK") && !item.toUpperCase().contains("PICK") && item.toUpperCase().contains("AXE")) {
                    continue;
                }
                if (weapon.contains("CROSS") && !item.toUpperCase().contains("CROSS") && item.toUpperCase().contains("BOW")) {
                    continue;
                }

                // A candidate name Material cannot resolve is skipped and does not count as a
                // match.
                Material material = Material.matchMaterial(weapon);
                if (material != null) {
                    newClass.addAllowedWeapon(material);
                    newClass.addAllowedWeaponLevel(material, itemLevel);

                    limits.append(" ").append(weapon);
                    if (itemLevel > 1) {
                        limits.append(" (L").append(itemLevel).append(")");
                    }
                    matched = true;
                }
            }

            // Then if we encountered the wildcard * grant all weapons and break out of the loop.
            if (item.equals("*") || item.equalsIgnoreCase("ALL")) {
                newClass.setAllowedAllWeapons(true);
                break;
            }
            if (!matched) {
                Heroes.log(Level.WARNING, "Invalid weapon type (" + item + ") defined for " + className);
            }
        }

        if (Heroes.properties.debug) {
            Heroes.debugLog(Level.INFO, "Allowed Weapons - " + limits);
        }
    }

    /**
     * Splits an entry into a name and a level requirement. "IRON_SWORD:10" gives ("IRON_SWORD",
     * 10), "IRON_SWORD" gives level 1, and "IRON_SWORD:0" or "IRON_SWORD:-4" is raised to 1.
     * String.split drops trailing empty parts, so "SWORD:" yields one part and returns null, as
     * does ":", while "A:B:C" uses only the first two parts.
     */
    private static Pair<String, Integer> getItemNameAndLevel(String itemString) {
        // Check for level requirements for this item.
        // If they are not specified, set a default level requirement of 1
        if (itemString.contains(":")) {
            String[] vals = itemString.split(":");
            if (vals.length > 1) {
                String item = vals[0];
                // The second argument, 1, is the fallback Util.toInt receives when the level text
                // is passed in.
                int itemLevel = Util.toInt(vals[1], 1);
                // Minimum item level is 1.
                if (itemLevel < 1) {
                    itemLevel = 1;
                }

                return new Pair<>(item, itemLevel);
            } else {
                return null;
            }
        } else {
            return new Pair<>(itemString, 1);
        }
    }

    /**
     * Works like loadWeapons, with the same substring, pick and crossbow rules, level handling and
     * wildcard stop. The candidates are weapons plus trinkets, and tools join them only when
     * useToolsInPermittedWeapons is on.
     */
    private void loadOffhand(HeroClass newClass, List<String> items) {
        StringBuilder limits = new StringBuilder();
        String className = newClass.getIdentifier();
        if (items == null || items.isEmpty()) {
            Heroes.logIfDebug(Level.WARNING, className + " has no permitted-offhand section");
            return;
        }

        Set<String> offhandItems = new HashSet<>(weapons);
        offhandItems.addAll(trinkets);

        if (Heroes.properties.useToolsInPermittedWeapons) {
            offhandItems.addAll(toolsNotAlreadyWeapons);
        }

        for (String itemString : items) {

            // Check for level requirements for this item.
            // If they are not specified, set a default level requirement of 1
            Pair<String, Integer> itemNameAndLevel = getItemNameAndLevel(itemString);
            if (itemNameAndLevel == null) {
                Heroes.log(Level.WARNING, "Invalid offhand type (" + itemString + ") defined for " + className);
                continue;
            }

            String item = itemNameAndLevel.getLeft();
            int itemLevel = itemNameAndLevel.getRight();

            boolean matched = false;

            for (String offhand : offhandItems) {
                // Skip this offhand if the current offhand being looked at doesn't match the wildcard * or ALL
                if (!offhand.contains(item.toUpperCase()) && !item.equals("*") && !item.equalsIgnoreCase("ALL")) {
                    continue;
                }

                // These two ensure that pickaxes aren't added for axes permission and vice versa.
                if (offhand.contains("PICK") && !item.contains("PICK") && item.contains("AXE")) {
                    continue;
                }
                if (offhand.contains("CROSS") && !item.contains("CROSS") && item.contains("BOW")) {
                    continue;
                }

                Material material = Material.matchMaterial(offhand);
                if (material != null) {
                    newClass.addAllowedOffHand(material);
                    newClass.addAllowedOffhandLevel(material, itemLevel);

                    limits.append(" ").append(offhand);
                    if (itemLevel > 1) {
                        limits.append(" (L").append(itemLevel).append(")");
                    }
                    matched = true;
                }
            }

            // Then if we encountered the wildcard * grant all offhand items and break out of the loop.
            if (item.equals("*") || item.equalsIgnoreCase("ALL")) {
                newClass.setAllowedAllOffhand(true);
                break;
            }
            if (!matched) {
                Heroes.log(Level.WARNING, "Invalid offhand type (" + item + ") defined for " + className);
            }
        }

        if (Heroes.properties.debug) {
            Heroes.debugLog(Level.INFO, "Allowed Offhand - " + limits);
        }
    }

    /**
     * For each class, resolves strong then weak parent names through getClass and links both
     * directions: the child records the parent and the parent records the child as a
     * specialization. Unknown names are logged and skipped, and a CircularParentException is
     * logged with the link abandoned. It must run after all classes, placeholders included, are in
     * the set.
     */
    private void checkClassHierarchy() {
        for (HeroClass unlinkedClass : classes) {
            Set<String> strong = strongParents.get(unlinkedClass);
            if (strong != null && !strong.isEmpty()) {
                for (String sp : strong) {
                    HeroClass parent = getClass(sp);
                    if (parent != null) {
                        try {
                            // addSpecialization runs only if addStrongParent did not throw, so a
                            // rejected link leaves neither side changed by this step.
                            unlinkedClass.addStrongParent(parent);
                            parent.addSpecialization(unlinkedClass);
                        } catch (HeroClass.CircularParentException e) {
                            Heroes.log(Level.SEVERE, "Cannot assign " + unlinkedClass.getIdentifier() + " as a parent class as " + sp + " is already a parent of that class.");
                        }
                    } else {
                        Heroes.log(Level.WARNING, "Cannot assign " + unlinkedClass.getIdentifier() + " a parent class as " + sp + " does not exist.");
                    }
                }
            }

            Set<String> weak = weakParents.get(unlinkedClass);
            if (weak != null && !weak.isEmpty()) {
                for (String wp : weak) {
                    HeroClass parent = getClass(wp);
                    if (parent != null) {
                        try {
                            unlinkedClass.addWeakParent(parent);
                            parent.addSpecialization(unlinkedClass);
                        } catch (HeroClass.CircularParentException e) {
                            Heroes.log(Level.SEVERE, "Cannot assign " + unlinkedClass.getIdentifier() + " as a parent class as " + wp + " is already a parent of that class.");
                        }
                    } else {
                        Heroes.log(Level.WARNING, "Cannot assign " + unlinkedClass.getIdentifier() + " a parent class as " + wp + " does not exist.");
                    }
                }
            }
        }

        // Cleanup
        strongParents.clear();
        strongParents = null;
        weakParents.clear();
        weakParents = null;
    }

    private void loadArmor(HeroClass newClass, List<String> items) {
        // Same entry format and wildcard handling as loadWeapons, but matched against Util.armors
        // only and without the pick and crossbow exclusions. Example: "chestplate:20" allows every
        // armor whose name contains CHESTPLATE, each at level 20.
        StringBuilder limits = new StringBuilder();
        String className = newClass.getIdentifier();
        if (items == null || items.isEmpty()) {
            Heroes.logIfDebug(Level.WARNING, className + " has no permitted-armor section");
            return;
        }

        for (String itemString : items) {

            // Check for level requirements for this item.
            // If they are not specified, set a default level requirement of 1
            Pair<String, Integer> itemNameAndLevel = getItemNameAndLevel(itemString);
            if (itemNameAndLevel == null) {
                Heroes.log(Level.WARNING, "Invalid armor type (" + itemString + ") defined for " + className);
                continue;
            }

            String item = itemNameAndLevel.getLeft();
            int itemLevel = itemNameAndLevel.getRight();

            boolean matched = false;

            for (String armor : armors) {
                // Skip this armor if the current armor being looked at doesn't match the wildcard *
                if (!armor.contains(item.toUpperCase()) && !item.equals("*") && !item.equalsIgnoreCase("ALL")) {
                    continue;
                }

                Material material = Material.matchMaterial(armor);
                if (material != null) {
                    newClass.addAllowedArmor(material);
                    newClass.addAllowedArmorLevel(material, itemLevel);

                    limits.append(" ").append(armor);
                    if (itemLevel > 1) {
                        limits.append(" (L").append(itemLevel).append(")");
                    }
                    matched = true;
                }
            }

            // Then if we encountered the wildcard * grant all armor and break out of the loop.
            if (item.equals("*") || item.equalsIgnoreCase("ALL")) {
                newClass.setAllowedAllArmor(true);
                break;
            }
            if (!matched) {
                Heroes.log(Level.WARNING, "Invalid armor type (" + item + ") defined for " + className);
            }
        }

        if (Heroes.properties.debug) {
            Heroes.debugLog(Level.INFO, "Allowed Armor - " + limits);
        }
    }

    private void loadExperienceTypes(HeroClass newClass, List<String> experienceNames) {
        // Names are uppercased and converted with ExperienceType.valueOf; an unknown name throws
        // IllegalArgumentException and is skipped with a warning. Repeats such as "kill" and
        // "KILL" map to one constant, so the EnumSet refuses the second and a warning is logged. A
        // missing or empty list still assigns an empty set after warning.
        String className = newClass.getIdentifier();
        Set<ExperienceType> experienceSources = EnumSet.noneOf(ExperienceType.class);

        if (experienceNames == null || experienceNames.isEmpty()) {
            Heroes.log(Level.WARNING, className + " has no experience-sources section. This class will be unable to gain experience by natural means!");
        } else {
            for (String experience : experienceNames) {
                try {
                    // Make sure that we aren't adding multiple of the same experience source.
                    boolean added = experienceSources.add(ExperienceType.valueOf(experience.toUpperCase()));
                    if (!added) {
                        Heroes.log(Level.WARNING, "Duplicate experience source (" + experience + ") defined for " + className + ".");
                    }
                } catch (IllegalArgumentException e) {
                    Heroes.log(Level.WARNING, "Invalid experience source (" + experience + ") defined for " + className + ". Skipping this source.");
                }
            }
        }

        newClass.setExperienceSources(experienceSources);
    }

    private void loadPermissionSkills(HeroClass newClass, ConfigurationSection section) {
        // Runs after loadPermittedSkills, so a skill already granted there is skipped with a
        // warning. A skill is added only if the skill manager already has it loaded or
        // loadOutsourcedSkill succeeds; otherwise it is skipped silently. Settings are registered
        // under the name the loaded skill reports, and an entry that is not a section gets an
        // empty one created in the in-memory configuration. An IllegalArgumentException from any
        // of these calls logs the skill as invalid and moves on.
        if (section == null) {
            return;
        }

        String className = newClass.getIdentifier();
        Set<String> permissionSkillNames = section.getKeys(false);

        if (!permissionSkillNames.isEmpty()) {
            for (String skillName : permissionSkillNames) {
                if (newClass.hasSkill(skillName)) {
                    Heroes.log(Level.WARNING, "Skill already assigned (" + skillName + ") for " + className + ". Skipping this skill");
                    continue;
                }

                try {
                    if (plugin.getSkillManager().isLoaded(skillName) || plugin.getSkillManager().loadOutsourcedSkill(skillName)) {
                        newClass.addSkill(skillName);

                        ConfigurationSection skillSettings = section.getConfigurationSection(skillName);
                        if (skillSettings == null) {
                            skillSettings = section.createSection(skillName);
                        }

                        plugin.getSkillConfigs().addClassSkillSettings(className, plugin.getSkillManager().getSkill(skillName).getName(), skillSettings);
                    }
                } catch (IllegalArgumentException e) {
                    Heroes.log(Level.WARNING, "Invalid permission skill (" + skillName + ") defined for " + className + ". Skipping this skill.");
                }
            }
        }
    }

    private void loadPermittedSkills(HeroClass newClass, ConfigurationSection section) {
        // Each key names a skill; "*" or "all" in any case marks the class for every skill. Named
        // skills are added first, unknown ones warned about and skipped. The wildcard then adds
        // every registered skill not already present, leaving out OutsourcedSkill instances.
        // Finally settings are registered for every class skill, using an empty section where the
        // file has none.
        if (section == null) {
            return;
        }

        String className = newClass.getIdentifier();
        Set<String> skillNames = section.getKeys(false);
        if (skillNames.isEmpty()) {
            // An empty section logs only in debug mode and registers no settings at all.
            Heroes.logIfDebug(Level.WARNING, className + " has no permitted-skills section");
        } else {
            boolean allSkills = false;
            for (String skillName : skillNames) {
                if (!skillName.equals("*") && !skillName.equalsIgnoreCase("all")) {
                    Skill skill = plugin.getSkillManager().getSkill(skillName);
                    if (skill == null) {
                        Heroes.log(Level.WARNING, "Skill " + skillName + " defined for " + className + " not found.");
                        continue;
                    }
                    newClass.addSkill(skill);
                } else {
                    allSkills = true;
                }
            }

            if (allSkills) {
                for (Skill skill : plugin.getSkillManager().getSkills()) {
                    // The hasSkill check keeps explicitly listed skills from being added twice
                    // when the wildcard is also present.
                    if (!newClass.hasSkill(skill.getName()) && !(skill instanceof OutsourcedSkill)) {
                        newClass.addSkill(skill);
                    }
                }
            }

            // Covers skills added through the wildcard too, so each gets a settings section;
            // permission skills are added later and register their own settings.
            for (ClassSkill skill : newClass.getClassSkills()) {
                String skillName = skill.getSkill().getName();
                ConfigurationSection skillSettings = section.getConfigurationSection(skillName);
                if (skillSettings == null) {
                    skillSettings = section.createSection(skillName);
                }

                plugin.getSkillConfigs().addClassSkillSettings(className, skillName, skillSettings);
            }
        }
    }
}
