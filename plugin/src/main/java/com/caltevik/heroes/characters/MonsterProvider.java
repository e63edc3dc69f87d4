/*
 * Builds the Monster wrapper for a living entity and then runs each registered step on it. The
 * static maps hold per-type health, damage and experience that Monster's public constructor reads.
 * Each add method appends one step that scales a stat by distance from world spawn; a step only
 * affects monsters provided after it is added, and adding the same one twice applies it twice.
 * provide picks a MythicMonster when MythicMobs support is on and the entity is an active mythic
 * mob, and a plain Monster otherwise.
 */
package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.Properties;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class MonsterProvider {
    public static final Map<EntityType, Double> creatureHealth = new EnumMap<>(EntityType.class);
    public static final Map<EntityType, Double> creatureDamage = new EnumMap<>(EntityType.class);
    public static final Map<EntityType, Double> creatureExperience = new EnumMap<>(EntityType.class);
    private static final List<Consumer<Monster>> providers = new ArrayList<>();

    public static boolean isMythicMobsEnabled = false;

    public static void addHealthDistanceModify() {
        providers.add(monster -> {
            double maxHealth = monster.getMaxHealth();

            Properties props = Heroes.properties;
            double percent = 1 + (props.mobHealthModifier / 100.0D);
            // Grows by the configured percentage for every 100 blocks: a modifier of 10 at a
            // distance of 300 gives 1.1^3 = 1.331, so 20 health becomes ceil(26.62) = 27.
            double modifier = ( Math.pow(percent, monster.getDistanceFromCentre() / 100.0D) ) + 0;

            maxHealth = Math.ceil(maxHealth * modifier);

            // The cap applies only when its use-max flag is on.
            if (props.mobHealthDistanceModifiedUseMax && maxHealth > props.mobHealthDistanceModifiedMax)
                maxHealth = props.mobHealthDistanceModifiedMax;

            // Health is set to the full new max, so the earlier health ratio is not kept. An
            // IllegalArgumentException is logged with a hint about spigot.yml's max-health limit
            // and then rethrown, so provide fails for this entity.
            try {
                monster.getEntity().getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
                monster.getEntity().setHealth(maxHealth);
            } catch (IllegalArgumentException e) {
                String endingString = props.mobHealthDistanceModified
                        ? ", likely to account for increased mob health from Heroes's \"mob-health-distance-modified\" option."
                        : ".";
                Heroes.log(Level.SEVERE, "Update spigot.yml config option \"settings.attribute.maxHealth.max\" to greater than " + maxHealth + endingString);
                throw e;
            }
        });
    }

    public static void addExpDistanceModify() {
        providers.add(monster -> {
            Properties props = Heroes.properties;
            double percent = 1 + (props.mobExpModifier / 100.0D);
            double modifier = ( Math.pow(percent, monster.getDistanceFromCentre() / 100.0D) ) + 0;

            // Rounds up and then truncates to int, so the stored experience is always whole: 15
            // with a modifier of 1.21 becomes 19.
            double experience = (int) Math.ceil(monster.getExperience() * modifier);

            if ( props.mobExpDistanceModifiedUseMax &&  experience > props.mobExpDistanceModifiedMax)
                experience = props.mobExpDistanceModifiedMax;

            monster.setExperience(experience);
        });
    }

    public static void addDamageDistanceModify() {
        providers.add(monster -> {
            Properties props = Heroes.properties;
            double percent = 1 + (props.mobDamageModifier / 100.0D);
            double modifier = ( Math.pow(percent, monster.getDistanceFromCentre() / 100.0D) ) + 0;

            double damage = Math.ceil(monster.getDamage() * modifier);

            if ( props.mobDamageDistanceModifiedUseMax && damage > props.mobDamageDistanceModifiedMax)
                damage = props.mobDamageDistanceModifiedMax;

            // setDamage also updates the entity's attack-damage attribute when it has one.
            monster.setDamage(damage);
        });
    }

    @NotNull
    public static Monster provide(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        final Monster monster;
        if(isMythicMobsEnabled) {
            // When no active mythic mob exists for this UUID, the plain Monster built by orElse is
            // used.
            monster = MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId())
                    .map(activeMob -> (Monster) new MythicMonster(Heroes.getInstance(), entity, activeMob, reason))
                    .orElse(new Monster(Heroes.getInstance(), entity, reason));
        } else {
            monster = new Monster(Heroes.getInstance(), entity, reason);
        }
        // Steps run in the order they were added, on plain and mythic monsters alike.
        providers.forEach(provider -> provider.accept(monster));
        return monster;
    }
    
    @NotNull
    public static Monster provide(LivingEntity entity) {
        // Entities provided without a reason are recorded as DEFAULT.
        return provide(entity, CreatureSpawnEvent.SpawnReason.DEFAULT);
    }
}
