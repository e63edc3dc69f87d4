/*
 * Makes a monster a hero's summon for a limited time. On apply, the monster joins the hero's
 * summon list and picks a target at once; on each period it picks again if its current target is
 * missing, allied, dead or invisible. The hero also gets a persistent SummonLeashEffect, which
 * periodically teleports back any summon that has moved too far away or into another world. The
 * hero's getSummons list is the shared state: SummonEffect adds and removes entries, and the leash
 * walks through it. Removing a summon despawns the entity, and the leash is dropped once no summon
 * with this effect name remains.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicEffect;
import com.caltevik.heroes.characters.effects.PeriodicExpirableEffect;
import com.caltevik.heroes.characters.effects.common.interfaces.Summon;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SummonEffect extends PeriodicExpirableEffect implements Summon {

    public static final double DEFAULT_AGGRO_RADIUS = 14.0;
    /**
     * Default period passed to the periodic base class, so tickMonster re-checks the target once
     * per period.
     */
    public static final long DEFAULT_AGGRO_PERIOD = 1000;

    private final Hero summoner;
    private final double initialAggroRadius;
    private final double maxLeashDistance;

    public SummonEffect(Skill skill, long duration, Hero summoner, String expireText) {
        this(skill, duration, summoner, DEFAULT_AGGRO_RADIUS, expireText);
    }

    public SummonEffect(Skill skill, long duration, Hero summoner, double initialAggroRadius, String expireText) {
        this(skill, "Summon", duration, summoner, initialAggroRadius, expireText);
    }

    public SummonEffect(Skill skill, String name, long duration, Hero summoner, String expireText) {
        this(skill, name, duration, summoner, DEFAULT_AGGRO_RADIUS, expireText);
    }

    public SummonEffect(Skill skill, String name, long duration, Hero summoner, double initialAggroRadius, String expireText) {
        this(skill, name, DEFAULT_AGGRO_PERIOD, duration, summoner, initialAggroRadius, expireText,
            SummonLeashEffect.DEFAULT_MAX_LEASH_DISTANCE);
    }

    public SummonEffect(Skill skill, String name, long period, long duration, Hero summoner,
                        double initialAggroRadius, String expireText, double maxLeashDistance) {
        // The summoner's player is the applier and the apply text is null. summoner must not be
        // null, because getPlayer is called on it here.
        super(skill, name, summoner.getPlayer(), period, duration, null, expireText);

        this.summoner = summoner;
        this.initialAggroRadius = initialAggroRadius;
        this.maxLeashDistance = maxLeashDistance;
        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.SUMMON);
    }

    @Override
    public void applyToMonster(Monster monster) {
        super.applyToMonster(monster);
        // Add monster to summoner's list
        summoner.getSummons().add(monster);

        // Each application gives the summoner a new leash effect, with a fixed period of 1500 and
        // this effect's leash distance.
        SummonLeashEffect effect = new SummonLeashEffect(this.skill, 1500, this.maxLeashDistance);
        summoner.addEffect(effect);

        // Immediately pick a target for the monster
        aggroClosestEnemy(monster);

    }

    @Override
    public void tickMonster(Monster monster) {

        // The target is re-checked every period. A summon whose target died, turned invisible or
        // became an ally switches to the summoner's last combatant, or falls back to following the
        // summoner.
        aggroClosestEnemy(monster);

    }

    /**
     * Does nothing for heroes; the summoner's side is handled by SummonLeashEffect.
     */
    @Override
    public void tickHero(Hero hero) {

    }

    /**
     * Targets the summoner's last combatant if the current target is missing or invalid,
     * otherwise makes the monster follow its summoner
     *
     * @param monster to set target of
     */
    protected void aggroClosestEnemy(Monster monster) {
        Player summonerPlayer = summoner.getPlayer();
        LivingEntity currentTarget = monster.getCurrentTargetIfAble();
        // A valid current target is kept as it is. shouldClearTarget is only called for a non-null
        // target, which matches its @NotNull parameter.
        if (currentTarget == null || shouldClearTarget(currentTarget)) {
            LivingEntity last = summoner.getLastCombatant();
            if (last == null) {
                // If they don't have an appropriate last combatant, just try to follow their summoner
                monster.followTarget(summonerPlayer);
            } else {
                monster.setTargetIfAble(last);
            }
        }

    }

    /**
     * Returns true if the target is allied to the summoner, has zero or lower health, is dead, or
     * belongs to a character that has EffectType.INVIS. The cheap entity checks run before the
     * character manager lookup.
     */
    private boolean shouldClearTarget(@NotNull LivingEntity target) {
        if (summoner.isAlliedTo(target)) {
            return true;
        }
        if (target.getHealth() <= 0 || target.isDead()) {
            return true;
        }
        CharacterTemplate character = plugin.getCharacterManager().getCharacter(target);
        return character.hasEffectType(EffectType.INVIS);
    }

    /**
     * Remove this mob from the summoner
     *
     * @param monster to remove
     */
    @Override
    public void removeFromMonster(Monster monster) {
        super.removeFromMonster(monster);
        LivingEntity creature = monster.getEntity();
        // The monster leaves the list before the loop below, so it is not counted as a remaining
        // summon.
        summoner.getSummons().remove(monster);

        // Loads the creature's chunk if it is unloaded, so remove() is called while that chunk is
        // loaded.
        if (!creature.getWorld().getChunkAt(creature.getLocation()).isLoaded()) {
            creature.getWorld().loadChunk(creature.getWorld().getChunkAt(creature.getLocation()));
        }

        creature.remove();

        // Example: with two summons under this effect name, removing the first keeps the leash
        // because the second still has the effect. Removing the second leaves none, so the leash
        // goes. Summons under a different effect name do not keep the leash.
        for (Monster m : summoner.getSummons()) {
            if (m.hasEffect(this.name)) {
                return;
            }
        }

        // No summons with this effect remain, so drop the leash
        summoner.removeEffect(summoner.getEffect("SummonLeash"));
    }

    /**
     * Get the {@link Hero} that summoned this
     *
     * @return Returns this summon's summoner
     */
    @Override
    public Hero getSummoner() {
        return summoner;
    }

    /**
     * Non-static inner class applied to the summoner rather than to monsters. It checks every
     * monster in the hero's summon list, including summons from other SummonEffect instances.
     */
    public class SummonLeashEffect extends PeriodicEffect {

        public static final double DEFAULT_MAX_LEASH_DISTANCE = 75.0;

        private final double maxLeashDistance;
        private final double maxLeashDistanceSquared;

        public SummonLeashEffect(Skill skill, long period) {
            this(skill, period, DEFAULT_MAX_LEASH_DISTANCE);
        }

        public SummonLeashEffect(Skill skill, long period, double maxLeashDistance) {
            super(skill, "SummonLeash", null, period);
            // Marked persistent. As a PeriodicEffect it has no duration;
            // SummonEffect.removeFromMonster removes it when the last matching summon is gone.
            this.setPersistent(true);
            this.maxLeashDistance = maxLeashDistance;
            // Squared once here, so each check compares squared distances and needs no square
            // root. The default 75 gives 5625, so a summon 80 blocks away (6400) is pulled back.
            this.maxLeashDistanceSquared = maxLeashDistance * maxLeashDistance;

            // Since this is a Hero effect, we use tickHero instead
        }

        @Override
        public void tickHero(Hero hero) {
            super.tickHero(hero);

            for (Monster monster : hero.getSummons()) {
                leashIfNecessary(monster, hero);
            }
        }

        private void leashIfNecessary(Monster monster, Hero hero) {
            // Monster is too far away from their summoner, teleport to summoner
            Location loc = monster.getEntity().getLocation();
            Location heroLoc = hero.getPlayer().getLocation();
            // The world test comes first and short-circuits, because Bukkit's distanceSquared
            // throws IllegalArgumentException for locations in different worlds.
            if (!loc.getWorld().equals(heroLoc.getWorld()) || (loc.distanceSquared(heroLoc) > this.maxLeashDistanceSquared)) {
                monster.getEntity().teleport(heroLoc);
                // After the teleport, the summon is set to follow the hero's player.
                monster.followTarget(hero.getPlayer());
            }
        }
    }
}
