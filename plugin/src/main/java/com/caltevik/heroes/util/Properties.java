/*
 * Holds the plugin's settings and fills them from a ConfigurationSection. load walks the keys
 * group by group, copying each over its field with the current value as the fallback. A few keys
 * need parsing: casting particles and equipment weights become enum-keyed maps, durability entries
 * go through toDurabilityConfig, and message texts go through color. The level curve is shared
 * class state: getTotalExp, getExp and getLevel all read expBase, expPower and maxLevel, so load
 * validates the curve and recomputes maxExp once those three are settled.
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.items.ComplexItemMatcher;
import com.caltevik.heroes.listeners.DurabilityConfig;
import com.caltevik.heroes.util.animation.Animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * The plugin's settings from config.yml. Field initializers are the defaults, kept whenever the
 * configuration omits a key. The static members are read before or without an instance: the
 * server's minor version, the combat and race timers and the level curve.
 */
public class Properties {

    /**
     * A shared immutable empty list; adding to it throws UnsupportedOperationException, so it can
     * be handed out but never filled.
     */
    public static final List<String> EMPTY_LIST = Collections.emptyList();

    /**
     * Minor Minecraft version of the running server, 20 for "(MC: 1.20.4)"; 0 when there is no
     * server or the version can't be read.
     */
    public static final int SUBVERSION = readSubVersion();

    // Static settings
    public static long combatTime = 10000L;
    /**
     * Every load call overwrites these class-wide fields, so with more than one Properties
     * instance the last load decides them for all.
     */
    public static long raceCooldown = 0L;
    public static boolean silenceNPCSkills = false;
    public static boolean padMaxLevel = false;

    /**
     * Level curve: reaching level L takes expBase * (L - 1)^expPower total experience, so level 1
     * starts at 0. Levels stop at maxLevel, and maxExp is the total experience of that level.
     */
    public static int maxLevel = 50;
    /**
     * Private, so only these defaults and load's checked values reach the curve. load puts both
     * back to 100 and 2 if either is not above 0.
     */
    private static double expBase = 100.0;
    private static double expPower = 2.0;
    /**
     * Static initializers run in textual order, so this line must stay below expBase and expPower.
     * Above them it would see 0.0 and give maxExp 0. With the defaults it is floor(100 * 49^2) =
     * 240100.
     */
    public static int maxExp = getTotalExp(maxLevel);

    // General
    public boolean debug = false;
    public boolean useExperimentalFeatures = false;
    public boolean economy = false;

    // Leveling and experience
    public boolean levelsViaExpLoss = false;
    public boolean masteryLoss = false;
    public boolean resetOnDeath = false;
    public double expLoss = 0.0;
    public double expBonus = 1.0;
    public long expiration = 0L;

    // Classes and races
    public boolean prefixClassName = false;
    public double swapCost = 0.0;
    public double profSwapCost = 0.0;
    public double raceSwapCost = 0.0;
    public double oldRaceSwapCost = 0.0;
    public double oldRaceSwapCostPerLevel = 0.0;
    public boolean firstSwitchFreeRace = true;
    public boolean swapMasterFree = false;
    public boolean swapWithMasteriesHasFullCost = false;
    public int numberOfMasteriesForFullCost = 3;
    public boolean lockAtHighestTier = false;
    public boolean lockPathTillMaster = false;
    public boolean resetExpOnClassChange = false;
    public boolean resetMasteryOnClassChange = false;
    public double defaultMaxHealth = 20.0;
    public int defaultHealthRegen = 1;
    public double defaultMaxStamina = 100.0;
    public int defaultStaminaRegen = 5;
    public double defaultMaxMana = 100.0;
    public int defaultManaRegen = 5;

    // Attributes
    public int allocationPointsPerLevel = 1;
    public int initialAllocationPoints = 0;
    public double attributeAllocationCostPerLevel = 0.0;
    public double attributeResetCost = 0.0;
    public boolean usePercentileStrength = false;
    public double attackDamagePerStrength = 1.0;
    public double projectileDamagePerDexterity = 1.0;
    public double speedIncreasePerDexterity = 0.002;
    public double healthPerConstitution = 5.0;
    public double magicResistPerConstitution = 0.01;
    public double shieldPerConstitution = 0.0;
    public int shieldRegenerationPerEndurance = 0;
    public int staminaPerEndurance = 1;
    public int staminaRegenerationPerEndurance = 1;
    public boolean enableCarryWeightPerEndurance = false;
    public double carryWeightPerEndurance = 1.0;
    public int manaPerIntellect = 1;
    public double manaRegenerationPerWisdom = 0.5;

    // Health and food
    public boolean oneHealthBar = false;
    public double healthPerBar = 100.0;
    public boolean enableHealthRegen = true;
    public boolean displayEntityHealth = true;
    public boolean foodEnabled = true;
    public double foodHealPercent = 0.05;
    public double potHealthPerTier = 0.2;

    // Regeneration: mana and stamina regenerate once per interval, in milliseconds
    public long manaRegenInterval = 1000L;
    public long staminaRegenInterval = 1000L;

    // Combat and damage
    public String combatEnterMessage = "";
    public String combatExitMessage = "";
    public long globalCooldown = 1000L;
    public boolean slowCasting = true;
    public boolean noSprintWhileCasting = false;
    public boolean noSprintWhileSlowedDefault = false;
    /**
     * Empty until load finds skills.casting-particles; load then replaces the whole map rather
     * than adding to it.
     */
    public Map<SkillType, Animation> castingParticles = new HashMap<>();
    public int noDamageTicks = 20;
    public float defaultKnockback = 0.5F;
    public boolean considerWeaponSwingCooldownForDamage = true;
    public double notProficientModifer = 0.5;
    public boolean useToolsInPermittedWeapons = false;
    public boolean showNotTrainedUseMessage = true;
    public boolean notTrainedMessageIncludeRequiredClassLevels = true;
    public boolean skillsCauseDamageToArmor = false;
    public int pvpLevelRange = -1;
    public int minPvpLevel = -1;

    // Armor mitigation
    public boolean mitigationEnabled = false;
    public double maximumDamageReduction = 0.8;
    public double perArmorDamageReduction = 0.04;

    // Equipment
    public boolean allowHats = true;
    public int hatsLevel = 1;
    public boolean checkEquipmentWeight = false;
    /**
     * EnumMap keeps Material keys in enum order and rejects a null key. load swaps in a new map
     * only when equipment.weights exists.
     */
    public Map<Material, Double> equipmentWeightMap = new EnumMap<>(Material.class);

    // Stamina
    public int staminaBlockCost = 0;
    public double failedShieldBlockCooldown = 1500.0;
    public boolean staminaStopRegenOnBlock = false;
    public long staminaStopRegenOnBlockDuration = 1500L;
    public int staminaSwingWeaponCost = 0;
    public boolean staminaStopRegenOnSwingWeapon = false;
    public long staminaStopRegenOnSwingWeaponDuration = 1500L;
    public double staminaPerDamageTakenCost = 0.0;
    public boolean staminaStopRegenOnDamageTaken = false;
    public long staminaStopRegenOnDamageTakenDuration = 1500L;

    // Splash potions
    public boolean modifySplashPotionsEffectedEntitiesEnabled = false;
    public boolean modifySplashPotionsProtectThrower = true;
    public boolean modifySplashPotionsProtectAllies = true;
    public boolean modifySplashPotionsAllyOnlyPositiveEffects = true;

    // Monsters: modifiers are percentages compounded per 100 blocks from the world's centre
    public boolean mobHealthDistanceModified = false;
    public double mobHealthModifier = 10.0;
    public boolean mobHealthDistanceModifiedUseMax = false;
    public double mobHealthDistanceModifiedMax = 1024.0;
    public boolean mobExpDistanceModified = false;
    public double mobExpModifier = 10.0;
    public boolean mobExpDistanceModifiedUseMax = false;
    public double mobExpDistanceModifiedMax = 10000.0;
    public boolean mobDamageDistanceModified = false;
    public double mobDamageModifier = 10.0;
    public boolean mobDamageDistanceModifiedUseMax = false;
    public double mobDamageDistanceModifiedMax = 100.0;

    // Death bonus
    public boolean deathBonusEnabled = false;
    public int deathBonusKillCount = 3;
    public long deathBonusKillExpiration = 600000L;
    public long deathBonusDuration = 300000L;
    public long deathBonusCooldown = 600000L;
    public double victimDamage = 1.1;
    public double victimDamagePerKiller = 0.05;
    public double victimMitigation = 0.1;
    public double victimMitigationPerKiller = 0.05;
    public int victimSpeedBonus = 1;
    /**
     * Both start as empty mutable lists. After load they are whatever getStringList returned for a
     * key that is present.
     */
    public List<String> victimCommands = new ArrayList<>();
    public List<String> offenderCommands = new ArrayList<>();

    // Standard effects
    public int standardEffectBleedingMaxStacks = 5;
    public long standardEffectBleedingPeriod = 1000L;
    public double standardEffectBleedingDamagePerStack = 1.0;
    /**
     * These defaults already hold ChatColor codes and carry $1 as literal text. load still runs
     * them through color when the key is absent.
     */
    public String standardEffectBleedingApplyText = ChatColor.GRAY + "[" + ChatColor.DARK_GREEN + "Skill" + ChatColor.GRAY + "] $1 is bleeding!";
    public String standardEffectBleedingRemoveText = ChatColor.GRAY + "[" + ChatColor.DARK_GREEN + "Skill" + ChatColor.GRAY + "] $1 has stopped bleeding!";
    public int standardEffectBleedingParticleCount = 10;

    // Custom durability
    public boolean customDurabilityEnabled = false;
    public boolean showCustomDurabilityText = true;
    public boolean syncWithMinecraftDurability = true;
    public int defaultCustomMaxDurability = 0;
    /**
     * Stays null unless getList returns a list for custom-durability.match-configs, so readers
     * must allow for null.
     */
    public List<DurabilityConfig> durabilityMatchConfigs = null;

    // Item rolls
    public int itemRollExpireSeconds = 30;
    public boolean itemRollIncludeVictimName = true;
    /**
     * Replaced as a whole only by a list of exactly three numbers; otherwise these values stay.
     */
    public double[] itemRollNearbyEntitiesRadius = {30.0, 30.0, 30.0};

    // Hero defaults
    public boolean defaultVerboseExp = true;
    public boolean defaultVerboseMana = false;
    public boolean defaultVerboseStamina = false;
    public boolean defaultVerboseSkills = true;

    /**
     * Reads every setting from the configuration, keeping the current value for each missing key.
     */
    public void load(ConfigurationSection config) {
        // Static settings
        combatTime = config.getLong("combat.time", combatTime);
        raceCooldown = config.getLong("classes.race-change-cooldown", raceCooldown);
        silenceNPCSkills = config.getBoolean("skills.silence-npc-skills", silenceNPCSkills);
        padMaxLevel = config.getBoolean("leveling.pad-max-level", padMaxLevel);
        // A value below 1, such as 0 or -5, becomes 1, so the level range is never empty.
        maxLevel = Math.max(1, config.getInt("leveling.max-level", maxLevel));
        // Read before validation. A value that is not a number keeps the previous one, because
        // getDouble falls back to the supplied default.
        expBase = config.getDouble("leveling.exp-base", expBase);
        expPower = config.getDouble("leveling.exp-power", expPower);
        // getLevel divides by expBase and by expPower, and a negative power would make totals fall
        // as levels rise. Both are reset together even when only one is bad; for example, exp-base
        // 50 with exp-power 0 ends as 100 and 2.
        if (expBase <= 0 || expPower <= 0) {
            Heroes.log(Level.WARNING, "leveling.exp-base and leveling.exp-power must be above 0, using 100 and 2.");
            expBase = 100.0;
            expPower = 2.0;
        }
        // Must come after maxLevel, expBase and expPower are settled for this load. Placed
        // earlier, it would price the previous curve or the previous top level.
        maxExp = getTotalExp(maxLevel);

        // General
        debug = config.getBoolean("debug", debug);
        useExperimentalFeatures = config.getBoolean("use-experimental-features", useExperimentalFeatures);
        economy = config.getBoolean("economy", economy);

        // Leveling and experience
        levelsViaExpLoss = config.getBoolean("leveling.levels-via-exp-loss", levelsViaExpLoss);
        masteryLoss = config.getBoolean("leveling.mastery-loss", masteryLoss);
        resetOnDeath = config.getBoolean("leveling.reset-on-death", resetOnDeath);
        expLoss = config.getDouble("leveling.exp-loss", expLoss);
        expBonus = config.getDouble("exp-boost.multiplier", expBonus);
        expiration = config.getLong("exp-boost.expiration", expiration);

        // Classes and races
        prefixClassName = config.getBoolean("classes.prefix-class-name", prefixClassName);
        swapCost = config.getDouble("classes.swap-cost", swapCost);
        profSwapCost = config.getDouble("classes.prof-swap-cost", profSwapCost);
        raceSwapCost = config.getDouble("classes.race-swap-cost", raceSwapCost);
        oldRaceSwapCost = config.getDouble("classes.old-race-swap-cost", oldRaceSwapCost);
        oldRaceSwapCostPerLevel = config.getDouble("classes.old-race-swap-cost-per-level", oldRaceSwapCostPerLevel);
        firstSwitchFreeRace = config.getBoolean("classes.first-switch-free-race", firstSwitchFreeRace);
        swapMasterFree = config.getBoolean("classes.swap-master-free", swapMasterFree);
        swapWithMasteriesHasFullCost = config.getBoolean("classes.swap-with-masteries-has-full-cost", swapWithMasteriesHasFullCost);
        numberOfMasteriesForFullCost = config.getInt("classes.number-of-masteries-for-full-cost", numberOfMasteriesForFullCost);
        lockAtHighestTier = config.getBoolean("classes.lock-at-highest-tier", lockAtHighestTier);
        lockPathTillMaster = config.getBoolean("classes.lock-path-till-master", lockPathTillMaster);
        resetExpOnClassChange = config.getBoolean("classes.reset-exp-on-class-change", resetExpOnClassChange);
        resetMasteryOnClassChange = config.getBoolean("classes.reset-mastery-on-class-change", resetMasteryOnClassChange);
        defaultMaxHealth = config.getDouble("classes.defaults.max-health", defaultMaxHealth);
        defaultHealthRegen = config.getInt("classes.defaults.health-regen", defaultHealthRegen);
        defaultMaxStamina = config.getDouble("classes.defaults.max-stamina", defaultMaxStamina);
        defaultStaminaRegen = config.getInt("classes.defaults.stamina-regen", defaultStaminaRegen);
        defaultMaxMana = config.getDouble("classes.defaults.max-mana", defaultMaxMana);
        defaultManaRegen = config.getInt("classes.defaults.mana-regen", defaultManaRegen);

        // Attributes
        allocationPointsPerLevel = config.getInt("attributes.allocation-points-per-level", allocationPointsPerLevel);
        initialAllocationPoints = config.getInt("attributes.initial-allocation-points", initialAllocationPoints);
        attributeAllocationCostPerLevel = config.getDouble("attributes.allocation-cost-per-level", attributeAllocationCostPerLevel);
        attributeResetCost = config.getDouble("attributes.reset-cost", attributeResetCost);
        usePercentileStrength = config.getBoolean("attributes.use-percentile-strength", usePercentileStrength);
        attackDamagePerStrength = config.getDouble("attributes.attack-damage-per-strength", attackDamagePerStrength);
        projectileDamagePerDexterity = config.getDouble("attributes.projectile-damage-per-dexterity", projectileDamagePerDexterity);
        speedIncreasePerDexterity = config.getDouble("attributes.speed-increase-per-dexterity", speedIncreasePerDexterity);
        healthPerConstitution = config.getDouble("attributes.health-per-constitution", healthPerConstitution);
        magicResistPerConstitution = config.getDouble("attributes.magic-resist-per-constitution", magicResistPerConstitution);
        shieldPerConstitution = config.getDouble("attributes.shield-per-constitution", shieldPerConstitution);
        shieldRegenerationPerEndurance = config.getInt("attributes.shield-regeneration-per-endurance", shieldRegenerationPerEndurance);
        staminaPerEndurance = config.getInt("attributes.stamina-per-endurance", staminaPerEndurance);
        staminaRegenerationPerEndurance = config.getInt("attributes.stamina-regeneration-per-endurance", staminaRegenerationPerEndurance);
        enableCarryWeightPerEndurance = config.getBoolean("attributes.enable-carry-weight-per-endurance", enableCarryWeightPerEndurance);
        carryWeightPerEndurance = config.getDouble("attributes.carry-weight-per-endurance", carryWeightPerEndurance);
        manaPerIntellect = config.getInt("attributes.mana-per-intellect", manaPerIntellect);
        manaRegenerationPerWisdom = config.getDouble("attributes.mana-regeneration-per-wisdom", manaRegenerationPerWisdom);

        // Health and food
        oneHealthBar = config.getBoolean("health.one-health-bar", oneHealthBar);
        healthPerBar = config.getDouble("health.health-per-bar", healthPerBar);
        enableHealthRegen = config.getBoolean("health.enable-health-regen", enableHealthRegen);
        displayEntityHealth = config.getBoolean("health.display-entity-health", displayEntityHealth);
        foodEnabled = config.getBoolean("food.enabled", foodEnabled);
        foodHealPercent = config.getDouble("food.heal-percent", foodHealPercent);
        potHealthPerTier = config.getDouble("potions.health-per-tier", potHealthPerTier);

        // Regeneration
        manaRegenInterval = config.getLong("mana.regen-interval", manaRegenInterval);
        staminaRegenInterval = config.getLong("stamina.regen-interval", staminaRegenInterval);

        // Combat and damage
        combatEnterMessage = color(config.getString("combat.enter-message", combatEnterMessage));
        combatExitMessage = color(config.getString("combat.exit-message", combatExitMessage));
        globalCooldown = config.getLong("skills.global-cooldown", globalCooldown);
        slowCasting = config.getBoolean("skills.slow-casting", slowCasting);
        noSprintWhileCasting = config.getBoolean("skills.no-sprint-while-casting", noSprintWhileCasting);
        noSprintWhileSlowedDefault = config.getBoolean("skills.no-sprint-while-slowed", noSprintWhileSlowedDefault);
        // When the section is absent the earlier map stays. When it is present the map is rebuilt
        // from scratch, so entries removed from the config disappear on reload.
        ConfigurationSection particles = config.getConfigurationSection("skills.casting-particles");
        if (particles != null) {
            castingParticles = new HashMap<>();
            for (String type : particles.getKeys(false)) {
                try {
                    // Key and value are upper-cased before the enum lookups, so lower-case names
                    // match. An unknown name on either side makes valueOf throw
                    // IllegalArgumentException, which is logged, and that one entry is skipped.
                    castingParticles.put(SkillType.valueOf(type.toUpperCase()), Animation.valueOf(particles.getString(type, "").toUpperCase()));
                } catch (IllegalArgumentException e) {
                    Heroes.log(Level.WARNING, "Invalid skill type or animation in skills.casting-particles: " + type);
                }
            }
        }
        noDamageTicks = config.getInt("damage.no-damage-ticks", noDamageTicks);
        // The config's double is narrowed to float, keeping only about seven significant digits.
        defaultKnockback = (float) config.getDouble("damage.default-knockback", defaultKnockback);
        considerWeaponSwingCooldownForDamage = config.getBoolean("damage.consider-weapon-swing-cooldown", considerWeaponSwingCooldownForDamage);
        notProficientModifer = config.getDouble("damage.not-proficient-modifier", notProficientModifer);
        useToolsInPermittedWeapons = config.getBoolean("damage.use-tools-in-permitted-weapons", useToolsInPermittedWeapons);
        showNotTrainedUseMessage = config.getBoolean("damage.show-not-trained-use-message", showNotTrainedUseMessage);
        notTrainedMessageIncludeRequiredClassLevels = config.getBoolean("damage.not-trained-message-include-required-class-levels", notTrainedMessageIncludeRequiredClassLevels);
        skillsCauseDamageToArmor = config.getBoolean("damage.skills-cause-damage-to-armor", skillsCauseDamageToArmor);
        pvpLevelRange = config.getInt("pvp.level-range", pvpLevelRange);
        minPvpLevel = config.getInt("pvp.min-level", minPvpLevel);

        // Armor mitigation
        mitigationEnabled = config.getBoolean("mitigation.enabled", mitigationEnabled);
        maximumDamageReduction = config.getDouble("mitigation.maximum-damage-reduction", maximumDamageReduction);
        perArmorDamageReduction = config.getDouble("mitigation.per-armor-damage-reduction-percent", perArmorDamageReduction);

        // Equipment
        allowHats = config.getBoolean("equipment.allow-hats", allowHats);
        hatsLevel = config.getInt("equipment.hats-level", hatsLevel);
        checkEquipmentWeight = config.getBoolean("equipment.check-weight", checkEquipmentWeight);
        ConfigurationSection weights = config.getConfigurationSection("equipment.weights");
        if (weights != null) {
            // A fresh map drops earlier weights. Names that matchMaterial cannot resolve are
            // logged and left out, and a weight that is not a number is stored as 0.0.
            equipmentWeightMap = new EnumMap<>(Material.class);
            for (String name : weights.getKeys(false)) {
                Material material = Material.matchMaterial(name);
                if (material == null) {
                    Heroes.log(Level.WARNING, "Unknown material in equipment.weights: " + name);
                    continue;
                }
                equipmentWeightMap.put(material, weights.getDouble(name, 0.0));
            }
        }

        // Stamina
        staminaBlockCost = config.getInt("stamina.block-cost", staminaBlockCost);
        failedShieldBlockCooldown = config.getDouble("stamina.failed-shield-block-cooldown", failedShieldBlockCooldown);
        staminaStopRegenOnBlock = config.getBoolean("stamina.stop-regen-on-block", staminaStopRegenOnBlock);
        staminaStopRegenOnBlockDuration = config.getLong("stamina.stop-regen-on-block-duration", staminaStopRegenOnBlockDuration);
        staminaSwingWeaponCost = config.getInt("stamina.swing-weapon-cost", staminaSwingWeaponCost);
        staminaStopRegenOnSwingWeapon = config.getBoolean("stamina.stop-regen-on-swing-weapon", staminaStopRegenOnSwingWeapon);
        staminaStopRegenOnSwingWeaponDuration = config.getLong("stamina.stop-regen-on-swing-weapon-duration", staminaStopRegenOnSwingWeaponDuration);
        staminaPerDamageTakenCost = config.getDouble("stamina.per-damage-taken-cost", staminaPerDamageTakenCost);
        staminaStopRegenOnDamageTaken = config.getBoolean("stamina.stop-regen-on-damage-taken", staminaStopRegenOnDamageTaken);
        staminaStopRegenOnDamageTakenDuration = config.getLong("stamina.stop-regen-on-damage-taken-duration", staminaStopRegenOnDamageTakenDuration);

        // Splash potions
        modifySplashPotionsEffectedEntitiesEnabled = config.getBoolean("potions.modify-splash-effected-entities", modifySplashPotionsEffectedEntitiesEnabled);
        modifySplashPotionsProtectThrower = config.getBoolean("potions.splash-protect-thrower", modifySplashPotionsProtectThrower);
        modifySplashPotionsProtectAllies = config.getBoolean("potions.splash-protect-allies", modifySplashPotionsProtectAllies);
        modifySplashPotionsAllyOnlyPositiveEffects = config.getBoolean("potions.splash-ally-only-positive-effects", modifySplashPotionsAllyOnlyPositiveEffects);

        // Monsters
        mobHealthDistanceModified = config.getBoolean("monsters.health-distance-modified.enabled", mobHealthDistanceModified);
        mobHealthModifier = config.getDouble("monsters.health-distance-modified.percent", mobHealthModifier);
        mobHealthDistanceModifiedUseMax = config.getBoolean("monsters.health-distance-modified.use-max", mobHealthDistanceModifiedUseMax);
        mobHealthDistanceModifiedMax = config.getDouble("monsters.health-distance-modified.max", mobHealthDistanceModifiedMax);
        mobExpDistanceModified = config.getBoolean("monsters.exp-distance-modified.enabled", mobExpDistanceModified);
        mobExpModifier = config.getDouble("monsters.exp-distance-modified.percent", mobExpModifier);
        mobExpDistanceModifiedUseMax = config.getBoolean("monsters.exp-distance-modified.use-max", mobExpDistanceModifiedUseMax);
        mobExpDistanceModifiedMax = config.getDouble("monsters.exp-distance-modified.max", mobExpDistanceModifiedMax);
        mobDamageDistanceModified = config.getBoolean("monsters.damage-distance-modified.enabled", mobDamageDistanceModified);
        mobDamageModifier = config.getDouble("monsters.damage-distance-modified.percent", mobDamageModifier);
        mobDamageDistanceModifiedUseMax = config.getBoolean("monsters.damage-distance-modified.use-max", mobDamageDistanceModifiedUseMax);
        mobDamageDistanceModifiedMax = config.getDouble("monsters.damage-distance-modified.max", mobDamageDistanceModifiedMax);

        // Death bonus
        deathBonusEnabled = config.getBoolean("death-bonus.enabled", deathBonusEnabled);
        deathBonusKillCount = config.getInt("death-bonus.kill-count", deathBonusKillCount);
        deathBonusKillExpiration = config.getLong("death-bonus.kill-expiration", deathBonusKillExpiration);
        deathBonusDuration = config.getLong("death-bonus.duration", deathBonusDuration);
        deathBonusCooldown = config.getLong("death-bonus.cooldown", deathBonusCooldown);
        victimDamage = config.getDouble("death-bonus.victim-damage", victimDamage);
        victimDamagePerKiller = config.getDouble("death-bonus.victim-damage-per-killer", victimDamagePerKiller);
        victimMitigation = config.getDouble("death-bonus.victim-mitigation", victimMitigation);
        victimMitigationPerKiller = config.getDouble("death-bonus.victim-mitigation-per-killer", victimMitigationPerKiller);
        victimSpeedBonus = config.getInt("death-bonus.victim-speed-bonus", victimSpeedBonus);
        // getStringList yields an empty list when nothing is there. The contains check keeps the
        // current list for an absent key instead of clearing it.
        if (config.contains("death-bonus.victim-commands")) {
            victimCommands = config.getStringList("death-bonus.victim-commands");
        }
        if (config.contains("death-bonus.offender-commands")) {
            offenderCommands = config.getStringList("death-bonus.offender-commands");
        }

        // Standard effects
        standardEffectBleedingMaxStacks = config.getInt("standard-effects.bleeding.max-stacks", standardEffectBleedingMaxStacks);
        standardEffectBleedingPeriod = config.getLong("standard-effects.bleeding.period", standardEffectBleedingPeriod);
        standardEffectBleedingDamagePerStack = config.getDouble("standard-effects.bleeding.damage-per-stack", standardEffectBleedingDamagePerStack);
        // Apply and remove texts go through color as well, so '&' codes from the config take
        // effect while $1 stays as written.
        standardEffectBleedingApplyText = color(config.getString("standard-effects.bleeding.apply-text", standardEffectBleedingApplyText));
        standardEffectBleedingRemoveText = color(config.getString("standard-effects.bleeding.remove-text", standardEffectBleedingRemoveText));
        standardEffectBleedingParticleCount = config.getInt("standard-effects.bleeding.particle-count", standardEffectBleedingParticleCount);

        // Custom durability
        customDurabilityEnabled = config.getBoolean("custom-durability.enabled", customDurabilityEnabled);
        showCustomDurabilityText = config.getBoolean("custom-durability.show-text", showCustomDurabilityText);
        syncWithMinecraftDurability = config.getBoolean("custom-durability.sync-with-minecraft-durability", syncWithMinecraftDurability);
        defaultCustomMaxDurability = config.getInt("custom-durability.default-max-durability", defaultCustomMaxDurability);
        // A null from getList keeps the earlier value, which is null by default. A list that is
        // present replaces it even if every entry is invalid, leaving an empty list.
        List<?> matchConfigs = config.getList("custom-durability.match-configs");
        if (matchConfigs != null) {
            durabilityMatchConfigs = new ArrayList<>();
            for (Object entry : matchConfigs) {
                // Entries are converted one by one, so a bad entry is logged and dropped without
                // losing the rest.
                DurabilityConfig durabilityConfig = toDurabilityConfig(entry);
                if (durabilityConfig == null) {
                    Heroes.log(Level.WARNING, "Invalid entry in custom-durability.match-configs: " + entry);
                } else {
                    durabilityMatchConfigs.add(durabilityConfig);
                }
            }
        }

        // Item rolls
        itemRollExpireSeconds = config.getInt("item-roll.expire-seconds", itemRollExpireSeconds);
        itemRollIncludeVictimName = config.getBoolean("item-roll.include-victim-name", itemRollIncludeVictimName);
        List<?> radius = config.getList("item-roll.nearby-entities-radius");
        if (radius != null) {
            // Whole and decimal numbers both pass as Number, so [10, 5.5, 10] becomes {10.0, 5.5,
            // 10.0}. A two-entry list or a quoted "10" logs the warning and keeps the old array.
            if (radius.size() == 3 && radius.stream().allMatch(value -> value instanceof Number)) {
                itemRollNearbyEntitiesRadius = radius.stream().mapToDouble(value -> ((Number) value).doubleValue()).toArray();
            } else {
                Heroes.log(Level.WARNING, "item-roll.nearby-entities-radius needs three numbers (x, y, z).");
            }
        }

        // Hero defaults
        defaultVerboseExp = config.getBoolean("defaults.verbose-exp", defaultVerboseExp);
        defaultVerboseMana = config.getBoolean("defaults.verbose-mana", defaultVerboseMana);
        defaultVerboseStamina = config.getBoolean("defaults.verbose-stamina", defaultVerboseStamina);
        defaultVerboseSkills = config.getBoolean("defaults.verbose-skills", defaultVerboseSkills);
    }

    /**
     * Total experience needed to reach a level: 0 for level 1 and below, then the curve. Levels
     * past maxLevel keep following the curve, so the span to the "next" level stays positive.
     */
    public static int getTotalExp(int level) {
        // Level 1 and below cost nothing. Without this guard, level 0 would give (-1)^2 * 100 =
        // 100 under the defaults, and a fractional power would give NaN.
        if (level <= 1) {
            return 0;
        }
        // With the defaults, level 2 totals 100, level 3 totals 400 and level 50 totals 240100. A
        // very steep curve is capped at Integer.MAX_VALUE before the cast.
        return (int) Math.min(Integer.MAX_VALUE, Math.floor(expBase * Math.pow(level - 1, expPower)));
    }

    /**
     * Experience between the previous level and this one, so getExp(level + 1) is the span of
     * the current level.
     */
    public static int getExp(int level) {
        if (level <= 1) {
            return 0;
        }
        // For example, level 3 gives 400 - 100 = 300 under the defaults, and level 2 gives 100.
        return getTotalExp(level) - getTotalExp(level - 1);
    }

    /**
     * Highest level whose total experience is at most exp, from 1 up to maxLevel.
     */
    public static int getLevel(double exp) {
        // The curve inverted gives the level directly; the loops only correct rounding.
        double estimate = Math.floor(Math.pow(Math.max(0.0, exp) / expBase, 1.0 / expPower)) + 1;
        // Clamped to the range 1 to maxLevel before the cast. A negative exp was already raised to
        // 0 above, which estimates level 1.
        int level = (int) Math.max(1, Math.min(maxLevel, estimate));
        // With the defaults, exp 250 gives sqrt(2.5) ≈ 1.58, so the estimate is 2; since total(3)
        // = 400 exceeds 250, the result stays 2. Exp 400 estimates 3, and total(3) = 400 is not
        // above it, so 3 holds. If pow lands just below a whole number, the second loop lifts the
        // level back up.
        while (level > 1 && getTotalExp(level) > exp) {
            level--;
        }
        // Capped at maxLevel, so any exp beyond maxExp still returns maxLevel.
        while (level < maxLevel && getTotalExp(level + 1) <= exp) {
            level++;
        }
        return level;
    }

    /**
     * Null passes through. Otherwise '&' followed by a colour or format code becomes the
     * section-sign form, so "&7" turns gray.
     */
    private static String color(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * An entry is a map with "matcher" ("name-match", "type-match") and "max-durability", as
     * DurabilityConfig serializes itself, or the deserialized object itself.
     */
    private static DurabilityConfig toDurabilityConfig(Object entry) {
        // A ready DurabilityConfig is used as is. Any other entry that is not a Map, including
        // null, falls through to a null result.
        if (entry instanceof DurabilityConfig) {
            return (DurabilityConfig) entry;
        }
        if (!(entry instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) entry;
        // Looked up with DurabilityConfig's own serialization keys, so the accepted map shape
        // follows that class.
        Object matcher = map.get(DurabilityConfig.MATCHER_SERIALIZATION_KEY);
        Object maxDurability = map.get(DurabilityConfig.MAX_DURABILITY_SERIALIZATION_KEY);
        // max-durability must be a number: "100" as a string is rejected, and 99.9 becomes 99
        // through intValue below.
        if (!(maxDurability instanceof Number)) {
            return null;
        }
        ComplexItemMatcher itemMatcher;
        // The matcher may be a ready ComplexItemMatcher or a map. In a map, a missing name or type
        // key becomes "" rather than null before the matcher is built.
        if (matcher instanceof ComplexItemMatcher) {
            itemMatcher = (ComplexItemMatcher) matcher;
        } else if (matcher instanceof Map) {
            Map<?, ?> matcherMap = (Map<?, ?>) matcher;
            Object name = matcherMap.get(ComplexItemMatcher.NAME_MATCH_SERIALIZATION_KEY);
            Object type = matcherMap.get(ComplexItemMatcher.TYPE_MATCH_SERIALIZATION_KEY);
            itemMatcher = new ComplexItemMatcher(name == null ? "" : name.toString(), type == null ? "" : type.toString());
        } else {
            return null;
        }
        return new DurabilityConfig(itemMatcher, ((Number) maxDurability).intValue());
    }

    private static int readSubVersion() {
        // Private and called only by the SUBVERSION initializer, so this runs once as the class
        // loads. When Bukkit.getServer() is null there is no version string, and the result is 0
        // instead of an exception.
        if (Bukkit.getServer() == null) {
            return 0;
        }
        Matcher matcher = Pattern.compile("\\(MC: 1[.]([0-9]+)").matcher(Bukkit.getServer().getVersion());
        // find searches anywhere in the version string, and a string without the "(MC: 1." prefix
        // gives 0 as well. The group holds digits only, so parseInt receives a plain number.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
