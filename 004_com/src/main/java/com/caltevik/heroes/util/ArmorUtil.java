package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.Hero;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.util.NMSHacks;

public class ArmorUtil {

	public enum Enchant {
		PROTECTION(Enchantment.PROTECTION_ENVIRONMENTAL) {
			@Override
			public boolean appliesTo(DamageCause cause) {
				return true;
			}
		},
		FIRE_PROTECTION(Enchantment.PROTECTION_FIRE) {
			@Override
			public boolean appliesTo(DamageCause cause) {
				return (cause == DamageCause.FIRE || cause == DamageCause.FIRE_TICK
						|| cause == DamageCause.LAVA || cause == DamageCause.HOT_FLOOR);
			}
		},
		BLAST_PROTECTION(Enchantment.PROTECTION_EXPLOSIONS) {
			@Override
			public boolean appliesTo(DamageCause cause) {
				return (cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_EXPLOSION);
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
		/**
		 * Enum constants are built before this map exists, so the constructor cannot register into
		 * it. The static block below fills it.
		 */
		private final static Map<Enchantment, Enchant> enchantsByType = new HashMap<>();
		private final Enchantment enchantment;

		Enchant(Enchantment enchantment) {
			this.enchantment = enchantment;
		}

		public Enchantment getEnchantment() {
			return enchantment;
		}

		public abstract boolean appliesTo(DamageCause cause);

		/**
		 * Each matching enchantment adds its configured per-level value times its level. For
		 * example, 0.04 × level 3 gives 0.12. Enchantments with no configured value add nothing.
		 * The sum is not capped.
		 */
		public static double getMitigation(CharacterDamageManager dm, DamageCause cause, ItemStack item) {
			if (item == null)
				return 0.0;

			double protectionFactor = 0.0;
			for (Map.Entry<Enchantment, Integer> enchantment : item.getEnchantments().entrySet()) {
				if (enchantsByType.containsKey(enchantment.getKey())) {
					Enchant enchant = enchantsByType.get(enchantment.getKey());
					if (enchant.appliesTo(cause)) {
						Double enchantProtection = dm.getEnchantmentProtection(enchant.enchantment);
						if (enchantProtection != null)
							protectionFactor += enchantProtection * enchantment.getValue();
					}
				}
			}
			return protectionFactor;
		}

		/**
		 * Only the four armour slots count. Held items are ignored.
		 */
		public static double getMitigation(CharacterDamageManager dm, DamageCause cause, EntityEquipment equipment) {
			return getMitigation(dm, cause, equipment.getHelmet()) + getMitigation(dm, cause, equipment.getChestplate()) + getMitigation(dm, cause, equipment.getLeggings()) + getMitigation(dm, cause, equipment.getBoots());
		}

		static {
			for (Enchant enchant : Enchant.values())
				enchantsByType.put(enchant.getEnchantment(), enchant);
		}
	}

	/**
	 * A null entity or null equipment means no enchantment mitigation.
	 */
	public static double getEnchantMitigation(LivingEntity entity, DamageCause cause) {
		if (entity == null)
			return 0;
		EntityEquipment equipment = entity.getEquipment();
		if (equipment == null)
			return 0;

		return Enchant.getMitigation(Heroes.getInstance().getDamageManager(), cause, equipment);
	}

	private static double INVALID_REDUCTION = -1.0;

	public static double getCustomArmorMitigation(LivingEntity defender, EntityDamageEvent event) {
		return getCustomArmorMitigation(Heroes.getInstance(), defender, event);
	}

	/**
	 * Returns a positive amount of damage to remove, or 0 when no reduction values apply.
	 */
	public static double getCustomArmorMitigation(Heroes plugin, LivingEntity defender, EntityDamageEvent event) {
		double maximumDamageReduction = INVALID_REDUCTION;
		double perArmorDamageReduction = INVALID_REDUCTION;

		if (defender instanceof Player) {
			Hero hero = plugin.getCharacterManager().getHero((Player) defender);

			// Hero-specific reduction values take precedence. They apply only to causes the hero
			// has registered.
			if (hero.hasMitigationDamageCause(event.getCause())) {
				maximumDamageReduction = hero.getMaxDamageReduction();
				perArmorDamageReduction = hero.getPerArmorDamageReduction();
			}
		}

		// The global values fill in only when no hero values were taken, and only for the causes
		// listed below. A real value equal to the -1 sentinel would be read as unset.
		if (maximumDamageReduction == INVALID_REDUCTION && perArmorDamageReduction == INVALID_REDUCTION && isGlobalMitigationOverrideApplicableTo(event.getCause())) {
			maximumDamageReduction = Heroes.properties.maximumDamageReduction;
			perArmorDamageReduction = Heroes.properties.perArmorDamageReduction;
		}

		if (maximumDamageReduction == INVALID_REDUCTION && perArmorDamageReduction == INVALID_REDUCTION) {
			return 0.;
		}
		// Bukkit normally reports the blocking modifier as zero or negative, so base plus blocking
		// is the damage left after a shield block.
		double baseDamage = event.getDamage(DamageModifier.BASE);
		double blockDamage = event.getDamage(DamageModifier.BLOCKING);
		// getCustomMitigation returns a negative amount, so the sign is flipped here.
		return -1. * getCustomMitigation(defender, maximumDamageReduction, perArmorDamageReduction, baseDamage, blockDamage);
	}

	/**
	 * Returns true if a given {@link DamageCause} is applicable to global mitigation
	 *
	 * @param cause - The {@link DamageCause} of the Attack
	 * @return - true if applicable, otherwise false.
	 */
	public static boolean isGlobalMitigationOverrideApplicableTo(DamageCause cause) {
		// Causes not listed, such as FALL, get no global mitigation. Hero-specific values can
		// still apply to them.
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
	 * Used to calculate a custom mitigation amount, based off a defender's armor points, and reduction values.
	 *
	 * @param defender                The entity that will be defending the attack
	 * @param maximumDamageReduction  - The maximum amount of damage reduction percentage
	 * @param perArmorDamageReduction - Damage reduction per armor point
	 * @param baseDamage              - The BASE DamageModifer value from the event. (Just pass in event.getDamage(DamageModifer.BASE)
	 * @return - The damage that should be negated.
	 */
	private static double getCustomMitigation(LivingEntity defender, double maximumDamageReduction, double perArmorDamageReduction, double baseDamage) {
		return getCustomMitigation(defender, maximumDamageReduction, perArmorDamageReduction, baseDamage, 0.0d);
	}

	/**
	 * Used to calculate a custom mitigation amount, based off a defender's armor points, and reduction values.
	 *
	 * @param defender                The entity that will be defending the attack
	 * @param maximumDamageReduction  - The maximum amount of damage reduction percentage
	 * @param perArmorDamageReduction - Damage reduction per armor point
	 * @param baseDamage              - The BASE DamageModifer value from the event. (Just pass in event.getDamage(DamageModifer.BASE)
	 * @param blockDamage             - The BLOCKING DamageModifer value from the event.
	 * @return - The damage that should be negated.
	 */
	private static double getCustomMitigation(LivingEntity defender, double maximumDamageReduction,
	                                          double perArmorDamageReduction, double baseDamage, double blockDamage) {
		// No armour means no reduction, whatever the configured values.
		double armorPoints = NMSHacks.getAttributeValue(defender, CraftAttribute.ARMOR);
		if (armorPoints == 0.0) {
			return 0.0;
		}
		// Get the lesser value between the player's armor reduction OR the maximum allowable damage reduction
		double mitigationPercent = Math.min(maximumDamageReduction, (armorPoints * perArmorDamageReduction));
		// For example, 20 armour at 0.04 per point gives 0.8, capped at a maximum of 0.6. With
		// base 10 and blocking −4, the result is 0.6 × −6 = −3.6.
		return mitigationPercent * -(baseDamage + blockDamage);
	}
}
