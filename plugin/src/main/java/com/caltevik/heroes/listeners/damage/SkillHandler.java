/*
 * Adjusts an entity-on-entity hit when the damage manager lists the defender as a spell target.
 * The gate set in the constructor lets ChildHandler.handle call run only for such defenders. run
 * cancels the event if the defender resists the skill or if a listener cancels the fired
 * SkillDamageEvent. Otherwise it applies armor and enchantment mitigation unless the skill pierces
 * armor, applies magic resistance for heroes, and records the cause. Every path through run
 * returns true, so a ParentHandler stops trying later siblings once this handler has run.
 */
package com.caltevik.heroes.listeners.damage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.HeroSkillDamageCause;
import com.caltevik.heroes.api.SkillUseInfo;
import com.caltevik.heroes.api.events.SkillDamageEvent;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.CustomNameManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.ArmorUtil;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class SkillHandler extends ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    /**
     * Maps each resistance effect to the skill property it blocks; checkResistance is its only
     * reader.
     */
    private final Map<EffectType, SkillType> resistanceMap;

    public SkillHandler() {
        // The gate reads the inherited damageManager, which cannot be referenced in the super call
        // and is only assigned inside the super constructor, so the gate is installed afterwards.
        super(null);
        setFunction((event, pair) -> damageManager.isSpellTarget(pair.getLeft().getEntity()));

        resistanceMap = new HashMap<>();
        resistanceMap.put(EffectType.RESIST_FIRE, SkillType.ABILITY_PROPERTY_FIRE);
        resistanceMap.put(EffectType.RESIST_DARK, SkillType.ABILITY_PROPERTY_DARK);
        resistanceMap.put(EffectType.RESIST_ICE, SkillType.ABILITY_PROPERTY_ICE);
        resistanceMap.put(EffectType.RESIST_LIGHT, SkillType.ABILITY_PROPERTY_LIGHT);
        resistanceMap.put(EffectType.RESIST_LIGHTNING, SkillType.ABILITY_PROPERTY_LIGHTNING);
        resistanceMap.put(EffectType.RESIST_POISON, SkillType.ABILITY_PROPERTY_POISON);
    }

    @Override
    public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
        CharacterTemplate defenderCharacter = pair.getLeft();
        EntityDamageEvent.DamageCause cause = event.getCause();
        // Only melee and projectile hits count as direct; this choice selects the vanilla armor
        // paths below and skips magic resistance.
        boolean isDirect = cause == EntityDamageEvent.DamageCause.ENTITY_ATTACK || cause == EntityDamageEvent.DamageCause.PROJECTILE;
        double damage = event.getDamage();

        if (isDirect && damage == 0) {
            // direct attacks with no damage need no further handling
            return true;
        }

        LivingEntity entity = defenderCharacter.getEntity();
        // The gate already confirmed isSpellTarget for this entity, which this lookup relies on.
        SkillUseInfo skillInfo = damageManager.getSpellTargetInfo(entity);
        Skill skill = skillInfo.getSkill();

        // A resisted skill cancels the whole hit. Under SILENT_ACTIONS only a player defender is
        // told, privately; otherwise the message is broadcast at the defender's location.
        if (checkResistance(defenderCharacter, skill)) {
            if (defenderCharacter.hasEffectType(EffectType.SILENT_ACTIONS)) {
                if (entity instanceof Player) {
                    Translate.message(entity, "skill.resisted", CustomNameManager.getName(entity), skill.getName());
                }
            } else {
                Translate.broadcast(plugin, entity.getLocation(), Translate.get("skill.resisted"),
                        CustomNameManager.getName(entity), skill.getName());
            }
            event.setCancelled(true);
            return true;
        }

        // Fired before any mitigation, so listeners see and may replace the raw damage.
        SkillDamageEvent skillDamageEvent = new SkillDamageEvent(defenderCharacter, damage, skillInfo);
        plugin.getServer().getPluginManager().callEvent(skillDamageEvent);
        if (skillDamageEvent.isCancelled()) {
            event.setCancelled(true);
            return true;
        }
        damage = skillDamageEvent.getDamage();

        boolean isPiercing = skill.isType(SkillType.ARMOR_PIERCING);
        if (!isPiercing) {
            // The two vanilla-armor branches are split on mitigationEnabled, so a direct hit gets
            // getPostArmorDamage at most once.
            if (!Heroes.properties.mitigationEnabled && isDirect) {
                // Clear mitigation from normal attacks
                damage = NMSHandler.getInterface().getPostArmorDamage(entity, damage);
            }

            // Apply custom mitigation
            if (Heroes.properties.mitigationEnabled && ArmorUtil.isGlobalMitigationOverrideApplicableTo(cause)) {
                // Custom mitigation returns an amount to subtract, not a factor.
                damage -= ArmorUtil.getCustomArmorMitigation(entity, cause, damage);
                // Handle vanilla armor + settings
            } else if (isDirect && Heroes.properties.mitigationEnabled) {
                damage = NMSHandler.getInterface().getPostArmorDamage(entity, damage);
            }

            double enchantMitigation = ArmorUtil.getEnchantMitigation(entity, cause);
            // Enchant mitigation is a fraction: 0.2 turns 10 damage into 8.
            damage = damage * (1 - enchantMitigation);
        }

        if (defenderCharacter instanceof Hero) {
            Hero heroDefender = (Hero) defenderCharacter;
            if (!isDirect && !isPiercing) {
                // Magic resistance is also a fraction, used only for indirect, non-piercing hits:
                // 0.25 turns 8 into 6.
                damage = damage * (1 - heroDefender.getMagicResistsValue());
            }

            heroDefender.setLastDamageCause(new HeroSkillDamageCause(damage, cause, skillInfo.getCharacter().getEntity(), skill));

            if (Heroes.properties.skillsCauseDamageToArmor) {
                // Each skill hit costs one durability on every non-null armor piece whose material
                // name is in Util.armors.
                for (ItemStack armorPiece : heroDefender.getPlayer().getInventory().getArmorContents()) {
                    if (armorPiece != null && Util.armors.contains(armorPiece.getType().name())) {
                        Util.manuallyDamageItemDurability(heroDefender.getPlayer(), armorPiece, 1);
                    }
                }
            }
        }

        event.setDamage(damage);
        return true;
    }


    /**
     * True when any resistance effect the character has maps to a property of the skill. For
     * example, RESIST_FIRE against an ABILITY_PROPERTY_FIRE skill gives true; a character with no
     * mapped effects gives false.
     */
    private boolean checkResistance(CharacterTemplate character, Skill skill) {
        return resistanceMap.keySet().stream()
                .filter(character::hasEffectType)
                .map(resistanceMap::get)
                .anyMatch(skill::isType);
    }
}
