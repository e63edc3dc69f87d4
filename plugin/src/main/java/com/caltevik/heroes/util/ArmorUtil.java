package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.Hero;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class ArmorUtil {

    public static enum Enchant {

        PROTECTION(Enchantment.PROTECTION_ENVIRONMENTAL) {

            @Override
            public boolean appliesTo(DamageCause cause) {
                // General protection applies to every damage cause, including causes also covered
                // by a specialised enchant, so both can add up on one item.
                return true;
            }

        },
        FIRE_PROTECTION(Enchantment.PROTECTION_FIRE) {

            @Override
            public boolean appliesTo(DamageCause cause) {
                return cause == DamageCause.FIRE || cause == DamageCause.FIRE_TICK || cause == DamageCause.LAVA || cause == DamageCause.HOT_FLOOR;
            }

        },
        BLAST_PROTECTION(Enchantment.PROTECTION_EXPLOSIONS) {

            @Override
            public boolean appliesTo(DamageCause cause) {
                return cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_EXPLOSION;
            }

        },
        PROJECTILE_PROTECTION(Enchantment.PROTECTION_PROJECTILE) {

            @Override
            public boolean appliesTo(DamageCause cause) {
                return cause == DamageCause.PROJECTILE;
            }

        },
        FEATHER_FALLING(Enchantment.PROTECTION_FALL) {

            @Override
            public boolean appliesTo(DamageCause cause) {
                return cause == DamageCause.FALL;
            }
        };

        private static final Map<Enchantment, Enchant> enchantsByType = new HashMap<Enchantment, Enchant>();

        static {
            // The enum constants exist before this static block runs, so values() is complete
            // here. Each Bukkit enchantment maps to exactly one constant.
            for (Enchant enchant : values()) {
                enchantsByType.put(enchant.getEnchantment(), enchant);
            }
        }

        private final Enchantment enchantment;

        private Enchant(Enchantment enchantment) {
            this.enchantment = enchantment;
        }

        public Enchantment getEnchantment() {
            return enchantment;
        }

        /**
         * Determines whether the enchantment provides additional protection against the given {@link DamageCause}.
         *
         * @param cause the {@link DamageCause} to check
         * @return true to grant additional protection, false otherwise
         */
        public abstract boolean appliesTo(DamageCause cause);

        /**
         * Calculates the total mitigation of the given {@link DamageCause} by the given {@link ItemStack} using the given
         * {@link CharacterDamageManager}.
         *
         * @param dm the {@link CharacterDamageManager} that provides enchant protection values
         * @param cause the {@link DamageCause} to check
         * @param item the {@link ItemStack} to check
         * @return the total mitigation of the cause by the item
         */
        public static double getMitigation(CharacterDamageManager dm, DamageCause cause, ItemStack item) {
            if (item == null) return 0d;

            double protectionFactor = 0;
            for (Entry<Enchantment, Integer> enchantment : item.getEnchantments().entrySet()) {
                // Enchantments outside this enum, such as weapon enchantments, are ignored.
                if (!enchantsByType.containsKey(enchantment.getKey())) continue;
                Enchant enchant = enchantsByType.get(enchantment.getKey());
                if (!enchant.appliesTo(cause)) continue;

                Double enchantProtection = dm.getEnchantmentProtection(enchant.enchantment);
                // Enchantments without a configured protection value add nothing, even if they
                // apply to the cause.
                if (enchantProtection == null) continue;

                // The protection value is per enchantment level. For example, 0.04 per level on
                // Protection IV adds 0.16. The result is not capped here, and pieces are summed by
                // the equipment overload.
                protectionFactor += enchantProtection * enchantment.getValue();
            }
            return protectionFactor;
        }

        /**
         * Calculates the total mitigation of the given {@link DamageCause} by the armor in the given
         * {@link EntityEquipment} using the given {@link CharacterDamageManager}.
         *
         * @param dm the {@link CharacterDamageManager} that provides enchant protection values
         * @param cause the {@link DamageCause} to check
         * @param equipment the {@link EntityEquipment} to check
         * @return the total mitigation of the cause by the equipment
         */
        public static double getMitigation(CharacterDamageManager dm, DamageCause cause, EntityEquipment equipment) {
            // Only the four armor slots count; held items are not checked. An empty slot adds 0
            // through the null check on the item.
            return getMitigation(dm, cause, equipment.getHelmet()) + getMitigation(dm, cause, equipment.getChestplate()) + getMitigation(dm, cause, equipment.getLeggings()) + getMitigation(dm, cause, equipment.getBoots());
        }
    }

    public static enum DamageEnchant {

        SHARPNESS(Enchantment.DAMAGE_ALL) {

            @Override
            public boolean appliesTo(LivingEntity target) {
                return true;
            }

        },
        SMITE(Enchantment.DAMAGE_UNDEAD) {

            @Override
            public boolean appliesTo(LivingEntity target) {
                return UNDEAD.contains(target.getType().name());
            }

        },
        BANE_OF_ARTHROPODS(Enchantment.DAMAGE_ARTHROPODS) {

            @Override
            public boolean appliesTo(LivingEntity target) {
                return ARTHROPODS.contains(target.getType().name());
            }

        },
        FIRE_ASPECT(Enchantment.FIRE_ASPECT) {

            @Override
            public boolean appliesTo(LivingEntity target) {
                return !FIRE_IMMUNE.contains(target.getType().name()) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE);
            }
        };

        // Mobs are matched by name, as not every API version has them
        private static final Set<String> UNDEAD = Sets.newHashSet("DROWNED", "PIG_ZOMBIE", "ZOMBIFIED_PIGLIN", "ZOGLIN", "SKELETON", "STRAY", "ZOMBIE", "ZOMBIE_VILLAGER", "HUSK", "ZOMBIE_HORSE", "PHANTOM", "WITHER_SKELETON", "WITHER");
        private static final Set<String> ARTHROPODS = Sets.newHashSet("BEE", "CAVE_SPIDER", "SPIDER", "SILVERFISH", "ENDERMITE");
        private static final Set<String> FIRE_IMMUNE = Sets.newHashSet("STRIDER", "BLAZE", "WITHER_SKELETON", "WITHER");

        private final Enchantment enchantment;

        private DamageEnchant(Enchantment enchantment) {
            this.enchantment = enchantment;
        }

        /**
         * Determines whether the enchantment deals its extra damage to the given target.
         *
         * @param target the {@link LivingEntity} hit
         * @return true to add the enchantment's damage, false otherwise
         */
        public abstract boolean appliesTo(LivingEntity target);

        /**
         * Determines whether the given enchantment deals extra damage to the given target; enchantments that are not
         * damage enchantments never do.
         *
         * @param enchantment the {@link Enchantment} on the weapon
         * @param target the {@link LivingEntity} hit
         * @return true to add the enchantment's damage, false otherwise
         */
        public static boolean isApplicable(Enchantment enchantment, LivingEntity target) {
            for (DamageEnchant damageEnchant : values()) {
                if (damageEnchant.enchantment.equals(enchantment)) return damageEnchant.appliesTo(target);
            }
            return false;
        }
    }

    /**
     * Calculates the total mitigation of all enchantment protection on the given {@link LivingEntity} for the given
     * {@link DamageCause}.
     *
     * @param entity the {@link LivingEntity} to check
     * @param cause the {@link DamageCause} to check
     * @return the total mitigation of the cause by the entity's equipment
     */
    public static double getEnchantMitigation(LivingEntity entity, DamageCause cause) {
        // A null entity or missing equipment yields no mitigation rather than an error.
        if (entity == null) return 0d;

        EntityEquipment equipment = entity.getEquipment();
        if (equipment == null) return 0d;

        // Protection values come from the plugin-wide damage manager, so they are the same for
        // every entity.
        return Enchant.getMitigation(Heroes.getInstance().getDamageManager(), cause, equipment);
    }

    /**
     * Calculates the fraction of damage the armor points of the given {@link LivingEntity} mitigate, using the
     * {@link Heroes#properties global} reduction values.
     *
     * @param entity the {@link LivingEntity} to check
     * @return the mitigated fraction of the damage
     */
    public static double getArmourMitigationPercentage(LivingEntity entity) {
        AttributeInstance armorAttribute = entity.getAttribute(Attribute.GENERIC_ARMOR);
        double armorPoints = (armorAttribute != null) ? armorAttribute.getValue() : 0d;
        return Math.min(Heroes.properties.maximumDamageReduction, armorPoints * Heroes.properties.perArmorDamageReduction);
    }

    /** Identifies invalid custom mitigation values. */
    private static double INVALID_REDUCTION = -1;

    /**
     * Returns the results of {@link #getCustomArmorMitigation(Heroes, LivingEntity, EntityDamageEvent)}
     * calling {@link Heroes} automatically.
     *
     * @param defender the {@link LivingEntity} suffering damage
     * @param event the {@link EntityDamageEvent} holding the parameters of the damage
     * @return mitigation amount for base and block damage
     */
    public static double getCustomArmorMitigation(LivingEntity defender, EntityDamageEvent event) {
        return getCustomArmorMitigation(Heroes.getInstance(), defender, event);
    }

    /**
     * Returns the mitigation of the given damage as {@link #getCustomArmorMitigation(Heroes, LivingEntity, EntityDamageEvent)}
     * does for the damage of an event, calling {@link Heroes} automatically.
     *
     * @param defender the {@link LivingEntity} suffering damage
     * @param cause the {@link DamageCause} of the damage
     * @param damage the damage
     * @return mitigation amount for the damage
     */
    public static double getCustomArmorMitigation(LivingEntity defender, DamageCause cause, double damage) {
        return getCustomArmorMitigation(Heroes.getInstance(), defender, cause, damage, 0d);
    }

    /**
     * Returns the results of {@link #getCustomMitigation(LivingEntity, double, double, double, double)}
     * using the values specific to the defender if it is a {@link Player} or else globally defined values.
     * If neither of these values are available then 0 damage reduction is returned.
     * <p>
     * The returned value will be negative to act as a modifier to a Bukkit damage event.
     *
     * @param plugin the {@link Heroes} plugin
     * @param defender the {@link LivingEntity} suffering damage
     * @param event the {@link EntityDamageEvent} holding the parameters of the damage
     * @return mitigation amount for base and block damage
     */
    public static double getCustomArmorMitigation(Heroes plugin, LivingEntity defender, EntityDamageEvent event) {
        // The mitigation scales the sum of the BASE and BLOCKING modifier amounts taken from the
        // event.
        return getCustomArmorMitigation(plugin, defender, event.getCause(), event.getDamage(DamageModifier.BASE), event.getDamage(DamageModifier.BLOCKING));
    }

    private static double getCustomArmorMitigation(Heroes plugin, LivingEntity defender, DamageCause cause, double baseDamage, double blockDamage) {
        double maximumDamageReduction = INVALID_REDUCTION;
        double perArmorDamageReduction = INVALID_REDUCTION;

        if (defender instanceof Player) {
            // Only players are looked up as heroes. Other living entities can only receive the
            // global values.
            Hero hero = plugin.getCharacterManager().getHero((Player) defender);
            if (hero.hasMitigationDamageCause(cause)) {
                maximumDamageReduction = hero.getMaxDamageReduction();
                perArmorDamageReduction = hero.getPerArmorDamageReduction();
            }
        }
        // The global values are used only when the hero supplied nothing for this cause (both
        // values still the sentinel) and the cause is on the global list. A hero covering the
        // cause always keeps its own values.
        if (maximumDamageReduction == INVALID_REDUCTION && perArmorDamageReduction == INVALID_REDUCTION && isGlobalMitigationOverrideApplicableTo(cause)) {
            maximumDamageReduction = Heroes.properties.maximumDamageReduction;
            perArmorDamageReduction = Heroes.properties.perArmorDamageReduction;
        }
        // Neither the hero nor the global settings cover this cause, so armor is left to vanilla
        // handling and no extra reduction is made.
        if (maximumDamageReduction == INVALID_REDUCTION && perArmorDamageReduction == INVALID_REDUCTION) {
            return 0d;
        }

        return -1d * getCustomMitigation(defender, maximumDamageReduction, perArmorDamageReduction, baseDamage, blockDamage);
    }

    /**
     * Determines which {@link DamageCause}s use the {@link Heroes#properties global mitigation override} values
     * by default.
     *
     * @param cause the {@link DamageCause} to check
     * @return true if the global override applies to the cause, false otherwise
     */
    public static boolean isGlobalMitigationOverrideApplicableTo(DamageCause cause) {
        // Causes not listed here, such as fall damage, get the global override only if a hero
        // configures them itself.
        switch (cause) {
        case BLOCK_EXPLOSION:
        case CONTACT:
        case ENTITY_ATTACK:
        case ENTITY_EXPLOSION:
        case ENTITY_SWEEP_ATTACK:
        case FALLING_BLOCK:
        case FIRE:
        case HOT_FLOOR:
        case LAVA:
        case LIGHTNING:
        case PROJECTILE:
            return true;
        default:
            return false;
        }
    }

    /**
     * Calculates the mitigation of the defender's armor. The value will be negative to represent a
     * modifier to a Bukkit damage event. If the defender doesn't have generic armor available then 0 damage
     * reduction is returned.
     * <p>
     * Delegates to {@link #getCustomMitigation(LivingEntity, double, double, double, double)} with no block damage.
     *
     * @param defender the {@link LivingEntity} to suffering damage
     * @param maximumDamageReduction the maximum percent damage reduction
     * @param perArmorDamageReduction the percent damage reduction per armor point
     * @param baseDamage the base damage
     * @return modifier for the base damage
     */
    private static double getCustomMitigation(LivingEntity defender, double maximumDamageReduction, double perArmorDamageReduction, double baseDamage) {
        return getCustomMitigation(defender, maximumDamageReduction, perArmorDamageReduction, baseDamage, 0d);
    }

    /**
     * Calculates the mitigation of the defender's armor. The value will be negative to represent a
     * modifier to a Bukkit damage event. If the defender doesn't have generic armor available then 0 damage
     * reduction is returned.
     *
     * @param defender the {@link LivingEntity} to suffering damage
     * @param maximumDamageReduction the maximum percent damage reduction
     * @param perArmorDamageReduction the percent damage reduction per armor point
     * @param baseDamage the base damage
     * @param blockDamage the blocking damage
     * @return modifier for the base and blocking damage
     */
    private static double getCustomMitigation(LivingEntity defender, double maximumDamageReduction, double perArmorDamageReduction, double baseDamage, double blockDamage) {
        AttributeInstance armorAttribute = defender.getAttribute(Attribute.GENERIC_ARMOR);
        double armorPoints = (armorAttribute != null) ? armorAttribute.getValue() : 0d;
        // With no armor attribute or zero armor points there is nothing to scale, so no reduction
        // is made whatever the configured values are.
        if (armorPoints == 0d) return 0d;

        // The per-point reduction is capped by the maximum. For example, 20 armor points at 0.04
        // each gives 0.8, capped to 0.6 by a maximum of 0.6. With 10 base damage and 0 block
        // damage, this returns -6.
        double mitigationPercent = Math.min(maximumDamageReduction, armorPoints * perArmorDamageReduction);
        return mitigationPercent * -1d * (baseDamage + blockDamage);
    }

}
