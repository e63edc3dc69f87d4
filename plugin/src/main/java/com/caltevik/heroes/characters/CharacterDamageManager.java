package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillUseInfo;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.scaling.Scaling;
import com.caltevik.heroes.characters.skill.Skill;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;

/**
 * Works out the damage Heroes deals in place of vanilla damage: weapon and projectile damage from
 * the hero's classes, and the environmental, item, enchantment and creature values of
 * config.yml. It also remembers which entities are being hit by a skill, so
 * the damage listeners hand those hits to the skill path.
 */
public class CharacterDamageManager {

    /**
     * Both flags are set only by load.
     */
    private boolean monsterDamageOverridden;
    private boolean creeperDamageOverridden;
    private final Map<DamageCause, Double> environmentalDamages = new EnumMap<>(DamageCause.class);
    private final Map<Material, Double> itemDamages = new EnumMap<>(Material.class);
    private final Map<ProjectileType, Double> projectileDamages = new EnumMap<>(ProjectileType.class);
    /**
     * Enchantment is not an enum, so these two use HashMap rather than EnumMap.
     */
    private final Map<Enchantment, Double> enchantmentDamages = new HashMap<>();
    private final Map<Enchantment, Double> enchantmentProtections = new HashMap<>();

    /**
     * Entities marked as the target of a skill's damage, keyed by entity id. A mark is removed
     * once the damage event that follows it has been handled.
     */
    private final Map<UUID, SkillUseInfo> spellTargets = new ConcurrentHashMap<>();
    /**
     * Skills a hero is casting through a MythicMobs script, keyed by the hero's entity id, until
     * the script's first hit turns the use into a spell target.
     */
    private final Map<UUID, SkillUseInfo> scriptSkillUses = new ConcurrentHashMap<>();

    public CharacterDamageManager(Heroes plugin) {
        // The settings are read once here; load may be called again later.
        load(plugin.getConfig());
    }

    /**
     * Reads the damage settings of config.yml; without them nothing is overridden and vanilla
     * damage stays. Keys: damage.override-monster-damage and damage.override-creeper-damage
     * (booleans); damage.environmental (damage cause names), damage.items (material names),
     * damage.projectiles (projectile type names), damage.enchantments and
     * damage.enchantment-protection (enchantment names), monsters.damage and monsters.health
     * (entity type names), each a map of name to number. Unknown names are logged and skipped.
     */
    public void load(ConfigurationSection config) {
        // The maps are not cleared first. On a second load, entries dropped from the config keep
        // their earlier values, and entries still present are overwritten.
        monsterDamageOverridden = config.getBoolean("damage.override-monster-damage", false);
        creeperDamageOverridden = config.getBoolean("damage.override-creeper-damage", false);
        // valueOf throws IllegalArgumentException for an unknown name, which loadValues catches.
        // matchMaterial and matchProjectile return null instead.
        loadValues(config, "damage.environmental", environmentalDamages, name -> DamageCause.valueOf(name.toUpperCase()));
        loadValues(config, "damage.items", itemDamages, Material::matchMaterial);
        loadValues(config, "damage.projectiles", projectileDamages, ProjectileType::matchProjectile);
        loadValues(config, "damage.enchantments", enchantmentDamages, name -> Enchantment.getByName(name.toUpperCase()));
        loadValues(config, "damage.enchantment-protection", enchantmentProtections, name -> Enchantment.getByName(name.toUpperCase()));
        // These fill MonsterProvider's static maps rather than fields of this manager.
        loadValues(config, "monsters.damage", MonsterProvider.creatureDamage, name -> EntityType.valueOf(name.toUpperCase()));
        loadValues(config, "monsters.health", MonsterProvider.creatureHealth, name -> EntityType.valueOf(name.toUpperCase()));
    }

    private static <K> void loadValues(ConfigurationSection section, String path, Map<K, Double> values, Function<String, K> matcher) {
        ConfigurationSection valuesSection = section.getConfigurationSection(path);
        if (valuesSection == null) {
            return;
        }
        // Only the direct children of the section; nested keys are not walked.
        for (String name : valuesSection.getKeys(false)) {
            K key;
            try {
                key = matcher.apply(name);
            } catch (IllegalArgumentException e) {
                key = null;
            }
            // A quoted number such as "5" or a nested section is rejected. An integer is accepted
            // and widened by getDouble.
            if (key == null || !(valuesSection.get(name) instanceof Number)) {
                Heroes.log(Level.WARNING, "Invalid " + path + " entry (" + name + ")");
                continue;
            }
            values.put(key, valuesSection.getDouble(name));
        }
    }

    public boolean isMonsterDamageOverriden() {
        return monsterDamageOverridden;
    }

    public boolean isCreeperDamageOverridden() {
        return creeperDamageOverridden;
    }

    /**
     * Null when no damage is configured for the cause, in which case the vanilla damage stays.
     */
    public Double getEnvironmentalDamage(DamageCause cause) {
        return environmentalDamages.get(cause);
    }

    /**
     * The configured damage of an item used by no hero (e.g. a dispensed firework), or null.
     */
    public Double getItemDamage(Material material) {
        return itemDamages.get(material);
    }

    /**
     * Damage per enchantment level; 0 when not configured.
     */
    public Double getEnchantmentDamage(Enchantment enchantment) {
        // Unlike the other getters, this never returns null for a missing entry.
        return enchantmentDamages.getOrDefault(enchantment, 0.0D);
    }

    /**
     * Protection per enchantment level, or null when not configured.
     */
    public Double getEnchantmentProtection(Enchantment enchantment) {
        return enchantmentProtections.get(enchantment);
    }

    /**
     * The highest damage any of the hero's classes gives the material, scaled for the hero. Without
     * a class value the configured item damage is used, and without that the hero's vanilla attack
     * damage (what the held item would deal anyway).
     */
    public double getMeleeDamage(Hero hero, Material material) {
        // Null means no class sets the material, which is kept apart from a class value of 0. Any
        // class value, even 0, beats the configured item damage, which is only a fallback.
        Double damage = null;
        for (HeroClass heroClass : getClasses(hero)) {
            Scaling scaling = heroClass.getItemDamage(material);
            if (scaling != null) {
                double scaled = scaling.getScaled(hero);
                if (damage == null || scaled > damage) {
                    damage = scaled;
                }
            }
        }
        if (damage == null) {
            damage = itemDamages.get(material);
        }
        if (damage == null) {
            AttributeInstance attackDamage = hero.getPlayer().getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            // 1.0 when the player has no attack damage attribute.
            damage = attackDamage != null ? attackDamage.getValue() : 1.0D;
        }
        return damage;
    }

    /**
     * The multiplier of the first of the hero's classes (primary, profession, race) that sets one
     * for the material, at the hero's level in that class; 1 when none does.
     */
    public double getMeleeMultiplier(Hero hero, Material material, boolean pvp) {
        // The first class that sets a multiplier wins, not the highest; class order therefore
        // decides.
        for (HeroClass heroClass : getClasses(hero)) {
            Double multiplier = heroClass.getItemDamageMultiplier(material, pvp, hero.getHeroLevel(heroClass));
            if (multiplier != null) {
                return multiplier;
            }
        }
        return 1.0D;
    }

    /**
     * The highest damage any of the hero's classes gives the projectile, scaled for the hero, else
     * the configured projectile damage, else 0.
     */
    public double getProjectileDamage(Hero hero, ProjectileType type) {
        Double damage = null;
        for (HeroClass heroClass : getClasses(hero)) {
            Scaling scaling = heroClass.getProjectileDamage(type);
            if (scaling != null) {
                double scaled = scaling.getScaled(hero);
                if (damage == null || scaled > damage) {
                    damage = scaled;
                }
            }
        }
        if (damage == null) {
            // A projectile set by neither a class nor the config deals 0.
            damage = projectileDamages.getOrDefault(type, 0.0D);
        }
        return damage;
    }

    /**
     * Like {@link #getMeleeMultiplier(Hero, Material, boolean)}, for projectiles.
     */
    public double getProjectileMultiplier(Hero hero, ProjectileType type, boolean pvp) {
        for (HeroClass heroClass : getClasses(hero)) {
            Double multiplier = heroClass.getProjectileDamageMultiplier(type, pvp, hero.getHeroLevel(heroClass));
            if (multiplier != null) {
                return multiplier;
            }
        }
        return 1.0D;
    }

    /**
     * Primary class first, then profession and race when the hero has them.
     */
    private static List<HeroClass> getClasses(Hero hero) {
        List<HeroClass> classes = new ArrayList<>(3);
        classes.add(hero.getHeroClass());
        if (hero.getSecondaryClass() != null) {
            classes.add(hero.getSecondaryClass());
        }
        if (hero.getRaceClass() != null) {
            classes.add(hero.getRaceClass());
        }
        return classes;
    }

    // ================================ Spell targets ================================

    /**
     * Marks the entity as about to be damaged by the character's skill.
     */
    public void addSpellTarget(Entity target, CharacterTemplate character, Skill skill) {
        // A later mark on the same target replaces the earlier one, so one skill use is held per
        // target.
        spellTargets.put(target.getUniqueId(), new SkillUseInfo(character, skill));
    }

    public boolean isSpellTarget(Entity entity) {
        return spellTargets.containsKey(entity.getUniqueId());
    }

    public SkillUseInfo getSpellTargetInfo(Entity entity) {
        return spellTargets.get(entity.getUniqueId());
    }

    public void removeSpellTarget(Entity entity) {
        spellTargets.remove(entity.getUniqueId());
    }

    /**
     * Records that the hero is casting the skill through a MythicMobs script.
     */
    public void addScriptSkillUse(Hero hero, Skill skill) {
        // Keyed by the player id, so a second script cast by the same hero replaces the first.
        scriptSkillUses.put(hero.getPlayer().getUniqueId(), new SkillUseInfo(hero, skill));
    }

    public Optional<SkillUseInfo> getScriptSkillInfo(UUID casterId) {
        return Optional.ofNullable(scriptSkillUses.get(casterId));
    }

    public void removeScriptSkillUsage(UUID casterId) {
        scriptSkillUses.remove(casterId);
    }

    /**
     * The projectiles whose damage classes and the config set.
     */
    public enum ProjectileType {
        ARROW,
        CROSSBOW_ARROW,
        CROSSBOW_FIREWORK_ROCKET,
        EGG,
        FIREWORK_ROCKET,
        SNOWBALL,
        TRIDENT;

        /**
         * Case-insensitive, with dashes or spaces for underscores ("crossbow-arrow"); null when no
         * type matches.
         */
        public static ProjectileType matchProjectile(String name) {
            // For example " Crossbow Arrow " becomes "CROSSBOW_ARROW" and matches. Only the ends
            // are trimmed.
            String normalized = name.trim().toUpperCase().replace('-', '_').replace(' ', '_');
            for (ProjectileType type : values()) {
                if (type.name().equals(normalized)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The weapon a hero holds in the main hand, with its reach (blocks), armour penetration (a
     * fraction of the damage) and knockback strength.
     */
    public static class EquippedWeaponStats {
        private final ItemStack weapon;
        private final float reach;
        private final float penetration;
        private final float knockback;

        public EquippedWeaponStats(ItemStack weapon, float reach, float penetration, float knockback) {
            this.weapon = weapon;
            this.reach = reach;
            this.penetration = penetration;
            this.knockback = knockback;
        }

        public ItemStack getWeapon() {
            return weapon;
        }

        public float getReach() {
            return reach;
        }

        public float getReachSquared() {
            // For example, a reach of 3.5 gives 12.25. Callers can compare it with squared
            // distances and skip a square root.
            return reach * reach;
        }

        public float getPenetration() {
            return penetration;
        }

        public float getKnockback() {
            return knockback;
        }
    }
}
