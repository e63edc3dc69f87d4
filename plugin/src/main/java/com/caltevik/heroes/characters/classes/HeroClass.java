/*
 * Holds one class's settings, which a loader fills in through the setters after the constructor
 * has put non-null defaults into every scaled value. Queries combine what was stored: an allow-all
 * flag wins over the item sets, item levels default to 1, and damage multipliers add a flat and a
 * per-level part. Parent links are checked for cycles when they are added, by a recursive walk
 * through the parents. Equality, hashing and ordering use only the identifier, so sets and maps of
 * classes treat two objects with the same name as one. Default, profession, race and global checks
 * ask the plugin's class manager and compare references.
 */
package com.caltevik.heroes.characters.classes;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.CharacterDamageManager.ProjectileType;
import com.caltevik.heroes.characters.classes.scaling.LevelScaling;
import com.caltevik.heroes.characters.classes.scaling.Scaling;
import com.caltevik.heroes.characters.skill.Skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A class, profession or race as loaded by {@link HeroClassManager}: its flags, item permissions,
 * damages, scaled maxima and regeneration, skills, parents and run-command hooks. Classes are
 * ordered, compared and hashed by identifier.
 */
public class HeroClass implements Comparable<HeroClass> {

    /**
     * Used to reach the class manager for the default checks and the skill manager for adding a
     * skill by name.
     */
    private final Heroes plugin;
    private final String name;
    private final String displayName;
    /**
     * Starts empty rather than null, so callers can show it without a null check until
     * setDescription is given null.
     */
    private String description = "";

    private boolean primary;
    private boolean secondary;
    private boolean race;
    private boolean ultimate;
    /**
     * True until a class file turns it off.
     */
    private boolean wildcardClass = true;
    /**
     * Tier and max level start at 1 and cost at 0 until the class file sets them.
     */
    private int tier = 1;
    private int maxLevel = 1;
    private double cost;

    /**
     * These three are only written together, through setUltimateInfo.
     */
    private int ultimateRequiredCount;
    private int ultimateRequiredMinId;
    private int ultimateRequiredMaxId;

    /**
     * 1.0 leaves experience unchanged until the class file sets another modifier.
     */
    private double expModifier = 1.0D;
    private double expLoss = -1;
    private double pvpExpLoss = -1;
    /**
     * Empty at first, so hasExperiencetype answers false for every type until setExperienceSources
     * is called.
     */
    private Set<ExperienceType> experienceSources = EnumSet.noneOf(ExperienceType.class);
    private int allocationPointsPerLevel;

    /**
     * Final and mutated in place; getBaseAttributes hands out this same object, so changes through
     * it reach the class.
     */
    private final AttributeSet baseAttributes = new AttributeSet();
    private double baseMaxEquipmentWeight;
    private int prepareSkillLimit;

    /**
     * Both start at 0, and no damage cause is mitigated until setMitigationDamageCauses adds some.
     */
    private double maxDamageReduction;
    private double perArmorDamageReductionPercent;
    private final Set<DamageCause> mitigationDamageCauses = EnumSet.noneOf(DamageCause.class);

    /**
     * An allowed set and its level map are filled separately: isAllowed* reads only the set and
     * the allow-all flag, while the level lookups read only the map.
     */
    private final Set<Material> allowedArmor = EnumSet.noneOf(Material.class);
    private final Set<Material> allowedWeapons = EnumSet.noneOf(Material.class);
    private final Set<Material> allowedOffhand = EnumSet.noneOf(Material.class);
    private final Map<Material, Integer> allowedArmorLevels = new EnumMap<>(Material.class);
    private final Map<Material, Integer> allowedWeaponLevels = new EnumMap<>(Material.class);
    private final Map<Material, Integer> allowedOffhandLevels = new EnumMap<>(Material.class);
    private boolean allowedAllArmor;
    private boolean allowedAllWeapons;
    private boolean allowedAllOffhand;

    /**
     * Scalings by weapon material and projectile type; an absent key means the class sets no
     * damage for it.
     */
    private final Map<Material, Scaling> itemDamages = new EnumMap<>(Material.class);
    private final Map<ProjectileType, Scaling> projectileDamages = new EnumMap<>(ProjectileType.class);
    /**
     * Ten multiplier maps, one for each of PvE or PvP, item or projectile, and flat or per-level;
     * the multiplier helper combines one flat map with its per-level partner.
     */
    private final Map<Material, Double> pveItemDamageMultipliers = new EnumMap<>(Material.class);
    private final Map<Material, Double> pveItemDamageMultiplierLevels = new EnumMap<>(Material.class);
    private final Map<Material, Double> pvpItemDamageMultipliers = new EnumMap<>(Material.class);
    private final Map<Material, Double> pvpItemDamageMultiplierLevels = new EnumMap<>(Material.class);
    private final Map<ProjectileType, Double> pveProjDamageMultipliers = new EnumMap<>(ProjectileType.class);
    private final Map<ProjectileType, Double> pveProjDamageMultiplierLevels = new EnumMap<>(ProjectileType.class);
    private final Map<ProjectileType, Double> pvpProjDamageMultipliers = new EnumMap<>(ProjectileType.class);
    private final Map<ProjectileType, Double> pvpProjDamageMultiplierLevels = new EnumMap<>(ProjectileType.class);

    /**
     * The constructor sets every one of these, so the getters return null only if a setter was
     * given null.
     */
    private Scaling maxHealth;
    private Scaling healthRegen;
    private Scaling maxStamina;
    private Scaling staminaRegen;
    private Scaling maxMana;
    private Scaling manaRegen;
    private Scaling maxShield;
    private Scaling shieldRegen;
    private Scaling maxSkillPreparePoints;

    /**
     * Keyed by lower-cased skill name, in the order the skills were added.
     */
    private final Map<String, ClassSkill> skills = new LinkedHashMap<>();

    /**
     * Insertion-ordered sets; a second class with the same identifier is not added again, because
     * equality goes by name.
     */
    private final Set<HeroClass> strongParents = new LinkedHashSet<>();
    private final Set<HeroClass> weakParents = new LinkedHashSet<>();
    private final Set<HeroClass> specializations = new LinkedHashSet<>();

    /**
     * One holder per class event, created here and configured in place through its getter.
     */
    private final ClassRunCommandsInfo onClassGainRunCommandsInfo = new ClassRunCommandsInfo();
    private final ClassRunCommandsInfo onClassLossRunCommandsInfo = new ClassRunCommandsInfo();
    private final ClassRunCommandsInfo onMasterRunCommandsInfo = new ClassRunCommandsInfo();
    private final ClassRunCommandsInfo onFirstClassGainRunCommandsInfo = new ClassRunCommandsInfo();
    private final ClassRunCommandsInfo onFirstMasterRunCommandsInfo = new ClassRunCommandsInfo();

    /**
     * Until a class file says otherwise, the maxima and regeneration rates are the global
     * defaults with no per-level growth, shields are 0 and skill prepare points are 100.
     */
    public HeroClass(String name, String displayName, Heroes plugin) {
        // Maxima and rates below are read from the global properties when this class is built, so
        // later changes to the properties do not reach it.
        this.name = name;
        this.displayName = displayName;
        this.plugin = plugin;

        this.maxHealth = new LevelScaling(this, Heroes.properties.defaultMaxHealth, 0);
        this.healthRegen = new LevelScaling(this, Heroes.properties.defaultHealthRegen, 0);
        this.maxStamina = new LevelScaling(this, Heroes.properties.defaultMaxStamina, 0);
        this.staminaRegen = new LevelScaling(this, Heroes.properties.defaultStaminaRegen, 0);
        this.maxMana = new LevelScaling(this, Heroes.properties.defaultMaxMana, 0);
        this.manaRegen = new LevelScaling(this, Heroes.properties.defaultManaRegen, 0);
        // Shields and prepare points ignore the global properties and always start from these
        // fixed bases.
        this.maxShield = new LevelScaling(this, 0, 0);
        this.shieldRegen = new LevelScaling(this, 0, 0);
        this.maxSkillPreparePoints = new LevelScaling(this, 100.0D, 0);
    }

    /**
     * The global skillset of the class manager, or null before the classes are loaded.
     */
    public static HeroClass getGlobalSkillset() {
        // Reached through the plugin singleton, so it works without an instance of this class.
        HeroClassManager classManager = Heroes.getInstance().getClassManager();
        return classManager == null ? null : classManager.getGlobalSkillset();
    }

    public static boolean hasGlobalSkillset() {
        // False both before the classes are loaded and when the manager holds no global skillset.
        return getGlobalSkillset() != null;
    }

    public String getName() {
        return name;
    }

    /**
     * The name from the class file; class lookups, permissions and stored data use it.
     */
    public String getIdentifier() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public boolean isRace() {
        return race;
    }

    public void setRace(boolean race) {
        this.race = race;
    }

    public boolean isDefault() {
        // Compared by reference, not by equals, so only the very object the manager holds counts
        // as default.
        return this == plugin.getClassManager().getDefaultClass();
    }

    public boolean isDefaultProf() {
        return this == plugin.getClassManager().getDefaultProfession();
    }

    public boolean isDefaultRace() {
        return this == plugin.getClassManager().getDefaultRace();
    }

    public boolean isGlobal() {
        // Also a reference check; it is false whenever no global skillset exists.
        return this == getGlobalSkillset();
    }

    public boolean isUltimate() {
        return ultimate;
    }

    public void setIsUltimate(boolean ultimate) {
        this.ultimate = ultimate;
    }

    public void setUltimateInfo(int requiredCount, int requiredMinId, int requiredMaxId) {
        // The three values are stored as given; nothing here checks that the minimum id is below
        // the maximum.
        this.ultimateRequiredCount = requiredCount;
        this.ultimateRequiredMinId = requiredMinId;
        this.ultimateRequiredMaxId = requiredMaxId;
    }

    public boolean isWildcardClass() {
        return wildcardClass;
    }

    public void setWildcardClass(boolean wildcardClass) {
        this.wildcardClass = wildcardClass;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getExpModifier() {
        return expModifier;
    }

    public void setExpModifier(double expModifier) {
        this.expModifier = expModifier;
    }

    /**
     * -1 when the class file sets none.
     */
    public double getExpLoss() {
        return expLoss;
    }

    public void setExpLoss(double expLoss) {
        this.expLoss = expLoss;
    }

    /**
     * -1 when the class file sets none.
     */
    public double getPvpExpLoss() {
        return pvpExpLoss;
    }

    public void setPvpExpLoss(double pvpExpLoss) {
        this.pvpExpLoss = pvpExpLoss;
    }

    public boolean hasExperiencetype(ExperienceType type) {
        // Reads the set that setExperienceSources last stored.
        return experienceSources.contains(type);
    }

    public void setExperienceSources(Set<ExperienceType> experienceSources) {
        // Stores the caller's set itself, not a copy, so later changes the caller makes to it show
        // through here.
        this.experienceSources = experienceSources;
    }

    public int getAllocationPointsPerLevel() {
        return allocationPointsPerLevel;
    }

    public void setAllocationPointsPerLevel(int allocationPointsPerLevel) {
        this.allocationPointsPerLevel = allocationPointsPerLevel;
    }

    public AttributeSet getBaseAttributes() {
        return baseAttributes;
    }

    public int getBaseAttributeValue(AttributeType type) {
        // Delegates to the shared attribute set the loader filled.
        return baseAttributes.getAttributeValue(type);
    }

    public void setBaseAttributeValue(AttributeType type, int value) {
        baseAttributes.setAttributeValue(type, value);
    }

    public double getBaseMaxEquipmentWeight() {
        return baseMaxEquipmentWeight;
    }

    public void setBaseMaxEquipmentWeight(double baseMaxEquipmentWeight) {
        this.baseMaxEquipmentWeight = baseMaxEquipmentWeight;
    }

    public int getPrepareSkillLimit() {
        return prepareSkillLimit;
    }

    public void setPrepareSkillLimit(int prepareSkillLimit) {
        this.prepareSkillLimit = prepareSkillLimit;
    }

    /**
     * -1 for every object: no class file sets craft levels.
     */
    public int getCraftLevel(Object object) {
        return -1;
    }

    // ================================ Mitigation ================================

    public double getMaxDamageReduction() {
        return maxDamageReduction;
    }

    public void setMaxDamageReduction(double maxDamageReduction) {
        this.maxDamageReduction = maxDamageReduction;
    }

    public double getPerArmorDamageReductionPercent() {
        return perArmorDamageReductionPercent;
    }

    public void setPerArmorDamageReductionPercent(double perArmorDamageReductionPercent) {
        this.perArmorDamageReductionPercent = perArmorDamageReductionPercent;
    }

    public boolean hasMitigationDamageCause(DamageCause damageCause) {
        return mitigationDamageCauses.contains(damageCause);
    }

    /**
     * Takes the "mitigation-damage-causes" names; a null list sets none, and unknown names are
     * logged and skipped.
     */
    public void setMitigationDamageCauses(List<String> causeNames) {
        // Cleared first, so a second call replaces the earlier causes instead of adding to them.
        mitigationDamageCauses.clear();
        if (causeNames == null) {
            return;
        }
        for (String causeName : causeNames) {
            try {
                // Matched without regard to case: "fall" and "FALL" both become the FALL cause.
                mitigationDamageCauses.add(DamageCause.valueOf(causeName.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // The bad name is skipped and the loop goes on, so the valid names in the list are
                // still added.
                Heroes.log(Level.WARNING, "Invalid mitigation damage cause (" + causeName + ") defined for " + name);
            }
        }
    }

    // ================================ Equipment ================================

    public Set<Material> getAllowedArmor() {
        // A read-only live view: later additions show through it, but callers cannot change the
        // set.
        return Collections.unmodifiableSet(allowedArmor);
    }

    public void addAllowedArmor(Material material) {
        allowedArmor.add(material);
    }

    public void addAllowedArmorLevel(Material material, int level) {
        allowedArmorLevels.put(material, level);
    }

    /**
     * The class level needed to wear the armor, 1 when none was set.
     */
    public int getAllowedArmorLevel(Material material) {
        // Example: with IRON_CHESTPLATE mapped to 10, the answer is 10; any material not mapped
        // gives 1.
        return allowedArmorLevels.getOrDefault(material, 1);
    }

    public boolean isAllowedArmor(Material material) {
        // When the allow-all flag is set the material set is not consulted, so every material
        // passes.
        return allowedAllArmor || allowedArmor.contains(material);
    }

    public void setAllowedAllArmor(boolean allowedAllArmor) {
        this.allowedAllArmor = allowedAllArmor;
    }

    public Set<Material> getAllowedWeapons() {
        return Collections.unmodifiableSet(allowedWeapons);
    }

    public void addAllowedWeapon(Material material) {
        allowedWeapons.add(material);
    }

    public void addAllowedWeaponLevel(Material material, int level) {
        allowedWeaponLevels.put(material, level);
    }

    /**
     * The class level needed to wield the weapon, 1 when none was set.
     */
    public int getAllowedWeaponLevel(Material material) {
        return allowedWeaponLevels.getOrDefault(material, 1);
    }

    public boolean isAllowedWeapon(Material material) {
        // Same rule as armor: the allow-all flag short-circuits the set lookup.
        return allowedAllWeapons || allowedWeapons.contains(material);
    }

    public void setAllowedAllWeapons(boolean allowedAllWeapons) {
        this.allowedAllWeapons = allowedAllWeapons;
    }

    public void addAllowedOffHand(Material material) {
        allowedOffhand.add(material);
    }

    public void addAllowedOffhandLevel(Material material, int level) {
        allowedOffhandLevels.put(material, level);
    }

    /**
     * The class level needed to hold the item in the off hand, 1 when none was set.
     */
    public int getAllowedOffhandLevel(Material material) {
        return allowedOffhandLevels.getOrDefault(material, 1);
    }

    public boolean isAllowedOffhand(Material material) {
        // Same rule again for the off hand.
        return allowedAllOffhand || allowedOffhand.contains(material);
    }

    public void setAllowedAllOffhand(boolean allowedAllOffhand) {
        this.allowedAllOffhand = allowedAllOffhand;
    }

    // ================================ Damages ================================

    /**
     * Null when the class file sets no damage for the material.
     */
    public Scaling getItemDamage(Material material) {
        // Unlike the level lookups there is no default here; callers must handle the null.
        return itemDamages.get(material);
    }

    public void setItemDamage(Material material, Scaling damage) {
        itemDamages.put(material, damage);
    }

    /**
     * Null when the class file sets no damage for the projectile.
     */
    public Scaling getProjectileDamage(ProjectileType type) {
        return projectileDamages.get(type);
    }

    public void setProjectileDamage(ProjectileType type, Scaling damage) {
        projectileDamages.put(type, damage);
    }

    /**
     * Null when the class sets neither multiplier for the material.
     */
    public Double getItemDamageMultiplier(Material material, boolean pvp, int level) {
        // PvP selects both PvP maps and PvE both PvE maps; a PvP call never reads a PvE entry.
        return multiplier(pvp ? pvpItemDamageMultipliers : pveItemDamageMultipliers,
                pvp ? pvpItemDamageMultiplierLevels : pveItemDamageMultiplierLevels, material, level);
    }

    /**
     * Null when the class sets neither multiplier for the projectile.
     */
    public Double getProjectileDamageMultiplier(ProjectileType type, boolean pvp, int level) {
        return multiplier(pvp ? pvpProjDamageMultipliers : pveProjDamageMultipliers,
                pvp ? pvpProjDamageMultiplierLevels : pveProjDamageMultiplierLevels, type, level);
    }

    /**
     * The flat multiplier (1 when unset) plus the per-level one times the level: 1.1 and 0.01 give
     * 1.3 at level 20.
     */
    private static <K> Double multiplier(Map<K, Double> flat, Map<K, Double> perLevel, K key, int level) {
        // Null only when neither map holds the key, so a class with just one of the two parts
        // still gets a multiplier.
        if (!flat.containsKey(key) && !perLevel.containsKey(key)) {
            return null;
        }
        // Example: only a per-level 0.02 at level 10 gives 1.0 + 0.2 = 1.2; only a flat 1.5 gives
        // 1.5 at every level.
        return flat.getOrDefault(key, 1.0D) + perLevel.getOrDefault(key, 0.0D) * level;
    }

    public void setPveItemDamageMultiplier(Material material, double multiplier) {
        pveItemDamageMultipliers.put(material, multiplier);
    }

    public void setPveItemDamageMultiplierLevel(Material material, double multiplier) {
        pveItemDamageMultiplierLevels.put(material, multiplier);
    }

    public void setPvpItemDamageMultiplier(Material material, double multiplier) {
        pvpItemDamageMultipliers.put(material, multiplier);
    }

    public void setPvpItemDamageMultiplierLevel(Material material, double multiplier) {
        pvpItemDamageMultiplierLevels.put(material, multiplier);
    }

    public void setPveProjDamageMultiplier(ProjectileType type, double multiplier) {
        pveProjDamageMultipliers.put(type, multiplier);
    }

    public void setPveProjDamageMultiplierLevel(ProjectileType type, double multiplier) {
        pveProjDamageMultiplierLevels.put(type, multiplier);
    }

    public void setPvpProjDamageMultiplier(ProjectileType type, double multiplier) {
        pvpProjDamageMultipliers.put(type, multiplier);
    }

    public void setPvpProjDamageMultiplierLevel(ProjectileType type, double multiplier) {
        pvpProjDamageMultiplierLevels.put(type, multiplier);
    }

    // ================================ Scaled values ================================

    public Scaling getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(Scaling maxHealth) {
        this.maxHealth = maxHealth;
    }

    public Scaling getScaledHealthRegen() {
        return healthRegen;
    }

    public void setScaledHealthRegen(Scaling healthRegen) {
        this.healthRegen = healthRegen;
    }

    public Scaling getMaxStamina() {
        return maxStamina;
    }

    public void setMaxStamina(Scaling maxStamina) {
        this.maxStamina = maxStamina;
    }

    public Scaling getScaledStaminaRegen() {
        return staminaRegen;
    }

    public void setScaledStaminaRegen(Scaling staminaRegen) {
        this.staminaRegen = staminaRegen;
    }

    /**
     * The stamina regeneration before level and attributes, truncated.
     */
    public int getBaseStaminaRegen() {
        // Example: a base of 2.9 gives 2.
        return (int) staminaRegen.getBase();
    }

    public Scaling getMaxMana() {
        return maxMana;
    }

    public void setMaxMana(Scaling maxMana) {
        this.maxMana = maxMana;
    }

    public Scaling getScaledManaRegen() {
        return manaRegen;
    }

    public void setScaledManaRegen(Scaling manaRegen) {
        this.manaRegen = manaRegen;
    }

    public Scaling getMaxShield() {
        return maxShield;
    }

    public void setMaxShield(Scaling maxShield) {
        this.maxShield = maxShield;
    }

    public Scaling getScaledShieldRegen() {
        return shieldRegen;
    }

    public void setScaledShieldRegen(Scaling shieldRegen) {
        this.shieldRegen = shieldRegen;
    }

    /**
     * The shield regeneration before level and attributes, truncated.
     */
    public int getBaseShieldRegen() {
        // Truncated like stamina: a base of 0.5 gives 0.
        return (int) shieldRegen.getBase();
    }

    public Scaling getMaxSkillPreparePoints() {
        return maxSkillPreparePoints;
    }

    public void setMaxSkillPreparePoints(Scaling maxSkillPreparePoints) {
        this.maxSkillPreparePoints = maxSkillPreparePoints;
    }

    // ================================ Skills ================================

    /**
     * Adding a skill the class already has replaces its entry.
     */
    public void addSkill(Skill skill) {
        // The key is lower-cased, so "Fireball" and "fireball" share one entry; re-adding builds a
        // fresh ClassSkill but keeps the skill's first insertion position.
        skills.put(skill.getName().toLowerCase(), new ClassSkill(this, skill));
    }

    /**
     * Does nothing when no loaded skill has the name.
     */
    public void addSkill(String skillName) {
        // The name is resolved through the skill manager, so only skills it has loaded can be
        // added.
        Skill skill = plugin.getSkillManager().getSkill(skillName);
        if (skill != null) {
            addSkill(skill);
        }
    }

    public boolean hasSkill(String skillName) {
        // Lookups lower-case the name as addSkill does, so they ignore case.
        return skills.containsKey(skillName.toLowerCase());
    }

    public ClassSkill getClassSkill(String skillName) {
        return skills.get(skillName.toLowerCase());
    }

    public Collection<ClassSkill> getClassSkills() {
        // Read-only live view in the order the skills were first added.
        return Collections.unmodifiableCollection(skills.values());
    }

    public Set<String> getSkillNames() {
        // Names come from each skill itself, in its own case and insertion order, not from the
        // lower-cased keys.
        Set<String> names = new LinkedHashSet<>();
        for (ClassSkill classSkill : skills.values()) {
            names.add(classSkill.getSkill().getName());
        }
        return names;
    }

    // ================================ Hierarchy ================================

    /**
     * Every strong parent must be mastered before this class can be chosen.
     */
    public void addStrongParent(HeroClass parent) throws CircularParentException {
        // Checked before adding, so a refused parent leaves both parent sets unchanged.
        checkCircularParent(parent);
        strongParents.add(parent);
    }

    /**
     * One mastered weak parent is enough to choose this class.
     */
    public void addWeakParent(HeroClass parent) throws CircularParentException {
        // Shares the cycle check with strong parents, since the walk covers both kinds.
        checkCircularParent(parent);
        weakParents.add(parent);
    }

    /**
     * A class cannot be its own parent, nor the parent of any of its ancestors.
     */
    private void checkCircularParent(HeroClass parent) throws CircularParentException {
        // Example: if A already has parent B, adding A as a parent of B finds B among A's
        // ancestors and throws.
        if (parent.equals(this) || parent.hasAncestor(this)) {
            throw new CircularParentException();
        }
    }

    private boolean hasAncestor(HeroClass heroClass) {
        // Walks strong and weak parents recursively; the walk ends because no cycle can get in
        // through the add methods.
        for (HeroClass parent : getParents()) {
            if (parent.equals(heroClass) || parent.hasAncestor(heroClass)) {
                return true;
            }
        }
        return false;
    }

    public void addSpecialization(HeroClass specialization) {
        // Specializations take no part in the ancestor walk, so they are added without a cycle
        // check.
        specializations.add(specialization);
    }

    public Set<HeroClass> getStrongParents() {
        return Collections.unmodifiableSet(strongParents);
    }

    public Set<HeroClass> getWeakParents() {
        return Collections.unmodifiableSet(weakParents);
    }

    /**
     * Strong parents first, then weak ones.
     */
    public Set<HeroClass> getParents() {
        // A new set on each call; a class that is both a strong and a weak parent appears once, in
        // its strong position.
        Set<HeroClass> parents = new LinkedHashSet<>(strongParents);
        parents.addAll(weakParents);
        return parents;
    }

    public boolean hasNoParents() {
        // True only when both parent sets are empty.
        return strongParents.isEmpty() && weakParents.isEmpty();
    }

    /**
     * Display names joined by commas, e.g. "Warrior, Knight".
     */
    public String getStrongParentsFormatted() {
        return formatClasses(strongParents);
    }

    public String getWeakParentsFormatted() {
        // Same format as the strong list; an empty set gives an empty string.
        return formatClasses(weakParents);
    }

    private static String formatClasses(Collection<HeroClass> classes) {
        // Display names, not identifiers, are joined, in the set's insertion order.
        List<String> names = new ArrayList<>(classes.size());
        for (HeroClass heroClass : classes) {
            names.add(heroClass.getDisplayName());
        }
        // With one class there is no comma, e.g. "Warrior".
        return String.join(", ", names);
    }

    // ================================ Run commands ================================

    public ClassRunCommandsInfo getOnClassGainRunCommandsInfo() {
        // Each getter returns the held object itself, so the loader configures it through this
        // reference.
        return onClassGainRunCommandsInfo;
    }

    public ClassRunCommandsInfo getOnClassLossRunCommandsInfo() {
        return onClassLossRunCommandsInfo;
    }

    public ClassRunCommandsInfo getOnMasterRunCommandsInfo() {
        return onMasterRunCommandsInfo;
    }

    public ClassRunCommandsInfo getOnFirstClassGainRunCommandsInfo() {
        return onFirstClassGainRunCommandsInfo;
    }

    public ClassRunCommandsInfo getOnFirstMasterRunCommandsInfo() {
        return onFirstMasterRunCommandsInfo;
    }

    @Override
    public int compareTo(HeroClass other) {
        // Plain String order, which is case-sensitive: "Zealot" sorts before "archer".
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object other) {
        // Matches hashCode and compareTo; display name and settings play no part.
        return other instanceof HeroClass && name.equals(((HeroClass) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The commands a class runs on one of its events (gain, loss, mastery ...), as the player or as
     * the console.
     */
    public static class ClassRunCommandsInfo {
        /**
         * Until setRunCommands is called the commands run as the player and the list is empty.
         */
        private boolean runCommandsAsConsole;
        private List<String> runCommands = new ArrayList<>();
        private boolean ignoreDefault;
        private boolean override;

        public void setRunCommands(boolean runCommandsAsConsole, List<String> runCommands) {
            this.runCommandsAsConsole = runCommandsAsConsole;
            // Keeps the caller's list itself, not a copy.
            this.runCommands = runCommands;
        }

        public boolean isRunCommandsAsConsole() {
            return runCommandsAsConsole;
        }

        public List<String> getRunCommands() {
            return runCommands;
        }

        /**
         * Whether default classes are left out when deciding that a mastery is the first one.
         */
        public boolean isIgnoreDefault() {
            return ignoreDefault;
        }

        public void setIgnoreDefault(boolean ignoreDefault) {
            this.ignoreDefault = ignoreDefault;
        }

        /**
         * Whether these commands replace the regular ones instead of following them.
         */
        public boolean isOverride() {
            return override;
        }

        public void setOverride(boolean override) {
            this.override = override;
        }
    }

    /**
     * Thrown when a parent link would make a class its own ancestor.
     */
    public static class CircularParentException extends Exception {
        public CircularParentException() {
            // Carries no message; the caller knows which link was refused.
            super();
        }
    }

    /**
     * The kinds of experience a class can take, checked through hasExperiencetype against the set
     * the class file gives.
     */
    public enum ExperienceType {
        ADMIN,
        DEATH,
        ENCHANTING,
        SKILL
    }
}
