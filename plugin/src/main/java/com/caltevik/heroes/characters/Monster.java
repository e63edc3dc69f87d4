/*
 * Wraps a living entity as a combat character that carries its damage, experience, spawn reason
 * and spawn point. The public constructor reads per-type health, damage and experience from
 * MonsterProvider's maps, falling back to -1 for health and experience and to the entity's
 * attack-damage attribute (or 1.0) for damage, then trims damage for small slimes. The protected
 * constructor applies a new max health while keeping the entity's current health ratio. All
 * targeting methods go through one private helper, and the distance from world spawn is computed
 * once and cached for MonsterProvider's distance scaling.
 */
package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.annotation.NotThreadSafe;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.Summon;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Mob;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.util.Vector;

public class Monster extends CharacterTemplate {

    protected double damage;
    protected double experience;
    protected CreatureSpawnEvent.SpawnReason spawnReason;
    protected final Location spawnPoint;
    /**
     * Stays null until the first getDistanceFromCentre call and is cached from then on; the cache
     * stays valid because spawnPoint is final.
     */
    protected Double distanceFromCentre = null;

    public Monster(Heroes plugin, LivingEntity monster, CreatureSpawnEvent.SpawnReason reason) {
        // A health of -1 tells the protected constructor to leave max health alone; experience of
        // -1 is stored as it is.
        this(plugin, monster, reason,
                MonsterProvider.creatureHealth.getOrDefault(monster.getType(), -1.0),
                MonsterProvider.creatureDamage.getOrDefault(monster.getType(),
                        Optional.ofNullable(monster.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE))
                                .map(AttributeInstance::getValue).orElse(1.0)),
                MonsterProvider.creatureExperience.getOrDefault(monster.getType(), -1.0));

        // Runs after the protected constructor, so only the damage field changes, not the
        // attribute. Size 1 magma cubes and size 2 slimes keep two thirds of their damage (6
        // becomes 4); other size 1 slimes deal 0.
        if (monster instanceof Slime) {
            Slime slime = (Slime) monster;
            if (slime.getSize() == 1) {
                if (slime instanceof MagmaCube) {
                    damage = damage - (damage / 3);
                } else {
                    damage = 0;
                }
            } else if (slime.getSize() == 2) {
                damage = damage - (damage / 3);
            }
        }
    }

    protected Monster(Heroes plugin, LivingEntity monster, CreatureSpawnEvent.SpawnReason reason,
                      double health, double damage, double experience) {
        super(plugin, monster, null);

        // -1 is the marker for "no configured health" from the public constructor and from
        // MythicMonster.
        if (health != -1) {
            AttributeInstance maxHealth = monster.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            // The ratio must be read before the base value changes: at 10 of 20 health with a new
            // max of 40, the ratio is 0.5 and health becomes 20.
            double ratio = monster.getHealth() / maxHealth.getValue();

            maxHealth.setBaseValue(health);
            monster.setHealth(ratio * maxHealth.getValue());
        }
        this.spawnReason = reason;
        // Captured when the wrapper is created, so it is the entity's position at that moment;
        // getDistanceFromCentre depends on it.
        this.spawnPoint = monster.getLocation();
        this.damage = damage;
        this.experience = experience;

        monster.setMaximumNoDamageTicks(Heroes.properties.noDamageTicks);
    }

    public void setExperience(double experience) {
        this.experience = experience;
    }

    public double getDistanceFromCentre() {
        if ( distanceFromCentre == null ) {
            Vector location =  this.spawnPoint.toVector();
            Vector centre = this.getEntity().getWorld().getSpawnLocation().toVector();

            double distance = location.distance(centre);

            // Rounds down to whole hundreds: a distance of 257.3 gives 200.0, so scaling steps
            // only once every 100 blocks.
            this.distanceFromCentre = distance - ( distance % 100 /* round down to a multiple of 100 */);
        }
        return this.distanceFromCentre;
    }

    /**
     * A plain monster casts nothing, so there is nothing to interrupt; MythicMonster overrides
     * this.
     *
     * @return whether a cast was stopped
     */
    public boolean interrupt() {
        return false;
    }

    public boolean isSummonedMob() {
        return this.hasEffectType(EffectType.SUMMON);
    }

    public Hero getSummoner() {
        // Returns the summoner from the first SUMMON-type effect that implements Summon, or null
        // when there is none.
        for (Effect effect : this.getEffects()) {
            if (effect.isType(EffectType.SUMMON)) {
                if(effect instanceof Summon) {
                    return ((Summon) effect).getSummoner();
                }
            }
        }
        return null;
    }

    /**
     * The monster is allied to its own entity; beyond that only a summoned monster has allies, and
     * they are exactly those of its summoner.
     */
    public boolean isAlliedTo(LivingEntity e) {
        if(e == null) return false;
        if( e.equals( getEntity() ) ) return true;

        if( !( this.isSummonedMob() ) ) return false;

        Hero ownerHero = this.getSummoner();
        if( ownerHero == null ) return false;

        return ownerHero.isAlliedTo(e);
    }

    public LivingEntity getCurrentTargetIfAble() {
        if (this.getEntity() instanceof Mob) {
            Mob mobSummon = (Mob) this.getEntity();
            return mobSummon.getTarget();
        }
        return null;
    }

    /**
     * Any target counts as an enemy unless this is a summoned monster aiming at its own summoner;
     * a summoned monster whose summoner can't be found treats every target as an enemy.
     */
    public boolean hasEnemyTarget() {
        LivingEntity target = this.getCurrentTargetIfAble();
        if ( target == null ) return false;
        if ( this.isSummonedMob() ) {
            Hero summoner = this.getSummoner();
            return summoner == null || !target.getUniqueId().equals(summoner.getUUID());
        }
        return true;
    }
    
    /**
     * Sets the target and angers wolves and pig zombies; clearTarget calms them and drops the
     * target, and followTarget sets the target without anger.
     */
    public void setTargetIfAble(LivingEntity newTarget) {
        this.setTargetAndAnger(newTarget, true);
    }

    public void clearTarget() {
        this.setTargetAndAnger(null, false);
    }

    public void followTarget(Player target) {
        this.setTargetAndAnger(target, false);
    }
    
    private void setTargetAndAnger(LivingEntity target, boolean anger) {
        if (lEntity instanceof Wolf) {
            Wolf wolf = (Wolf) lEntity;
            wolf.setAngry(anger);
        } else if (lEntity instanceof PigZombie) {
            PigZombie pigZombie = (PigZombie) lEntity;
            pigZombie.setAngry(anger);
        }
        // A separate if rather than an else, because wolves and pig zombies are also Mob and need
        // the target as well as the anger flag.
        if (lEntity instanceof Mob) {
            Mob mob = (Mob)lEntity;
            mob.setTarget(target);
        }
    }
    
    @Deprecated
    public void setTargetIfAble(LivingEntity newTarget, boolean anger) {
        this.setTargetAndAnger(newTarget, anger);
    }

    @NotThreadSafe
    public boolean setMaxHealth(double health) {
        AttributeInstance maxHealthAttribute = lEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Only applies while the entity is at full health
        if (lEntity.getHealth() != maxHealthAttribute.getValue() || health <= 0)
            return false;
        maxHealthAttribute.setBaseValue(health);
        lEntity.setHealth(health);
        return true;
    }

    @Deprecated
    @NotThreadSafe
    public boolean setMaxHealth(int health) {
        return setMaxHealth((double) health);
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
        // The field always changes, and the attribute only when the entity has one, so getDamage
        // can differ from what the entity itself deals.
        AttributeInstance instance = lEntity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (instance != null)
            instance.setBaseValue(damage);
    }

    @Deprecated
    public void setDamage(int damage) {
        this.setDamage((double)damage);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Matches an equal LivingEntity, that entity's UUID, or another Monster whose entity has
        // the same UUID.
        if (other instanceof LivingEntity) {
            return this.lEntity.equals(other);
        }

        if (other instanceof UUID) {
            return this.lEntity.getUniqueId().equals(other);
        }

        if (other instanceof Monster) {
            return this.lEntity.getUniqueId().equals(((Monster) other).lEntity.getUniqueId());
        }

        return false;
    }

    public double getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public CreatureSpawnEvent.SpawnReason getSpawnReason() {
        // A null spawn reason is reported as NATURAL.
        return spawnReason == null ? CreatureSpawnEvent.SpawnReason.NATURAL : spawnReason;
    }

    public void setSpawnReason(CreatureSpawnEvent.SpawnReason reason) {
        this.spawnReason = reason;
    }

    public Location getSpawnPoint() {
        return spawnPoint;
    }
}
