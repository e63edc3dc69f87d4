/*
 * Backs a Monster with a MythicMobs ActiveMob, taking its damage from the mob and leaving the
 * entity's health unchanged. Targeting and interrupts go through MythicMobs' threat table, target
 * and aura registry instead of Bukkit's Mob API. tryRefresh rebinds the stored ActiveMob and tells
 * the caller when the mob is no longer active. Following a player is done by a periodic effect
 * that walks the mob toward that player until it has a target.
 */
package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicEffect;
import com.caltevik.heroes.util.translation.Translate;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.auras.AuraRegistry;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class MythicMonster extends Monster {
    private ActiveMob mob;

    public MythicMonster(Heroes plugin, LivingEntity monster, ActiveMob mob, CreatureSpawnEvent.SpawnReason reason) {
        // -1 for health skips the max-health rescale in Monster; -1 experience is stored as it is.
        super(plugin, monster, reason, -1, mob.getDamage(), -1);
        this.mob = mob;
    }

    /**
     * Refreshes current {@link ActiveMob}
     * @param mythic the MythicMobs instance to look the mob up in
     * @return {@code true} if mob has to be removed
     */
    public boolean tryRefresh(MythicBukkit mythic) {
        Optional<ActiveMob> optional = mythic.getMobManager().getActiveMob(getEntity().getUniqueId());
        if( optional.isPresent() ) {
            this.mob = optional.get();
            return false;
        }
        return true;
    }

    @Override
    public boolean interrupt() {
        final AuraRegistry registry = mob.getAuraRegistry();
        // A cast in progress is marked by the "#casting" aura; removing all of those stops it, and
        // the interrupt is broadcast unless the monster has SILENT_ACTIONS.
        if(registry.hasAura("#casting")) {
            mob.getAuraRegistry().removeAll("#casting");
            if (!hasEffectType(EffectType.SILENT_ACTIONS)) {
                Translate.broadcast(plugin, getEntity().getLocation(), Translate.get("chat.mob-interrupt"), mob.getDisplayName());
            }
            return true;
        }
        return false;
    }

    @Override
    public void setTargetIfAble(LivingEntity newTarget) {
        final AbstractEntity entity = BukkitAdapter.adapt(newTarget);
        // With a threat table the new target is taunted onto it; otherwise it is set as the target
        // directly.
        if( mob.hasThreatTable() ) {
            mob.getThreatTable().Taunt(entity);
        } else {
            mob.setTarget(entity);
        }
    }

    @Override
    public void clearTarget() {
        mob.resetTarget();
    }

    /**
     * Unlike the base class, which targets the player, this adds a FollowEffect that steers the
     * mob until it picks a target.
     */
    public void followTarget(Player target) {
        final Effect effect = new FollowEffect(plugin, target);
        addEffect(effect);
    }

    public LivingEntity getCurrentTargetIfAble() {
        // The top threat holder when there is a threat table, otherwise the mob's new target; null
        // when neither exists.
        final AbstractEntity entity = mob.hasThreatTable() ? mob.getThreatTable().getTopThreatHolder() : mob.getNewTarget();
        if( entity == null ) return null;
        return (LivingEntity) entity.getBukkitEntity();
    }

    public class FollowEffect extends PeriodicEffect {
        public FollowEffect(Heroes plugin, Player applier) {
            super(null, plugin, "MythicFollowEffect", applier, 1000L, null, null);
        }

        @Override
        public void tickMonster(Monster monster) {
            final LivingEntity target = monster.getCurrentTargetIfAble();
            // With no target the mob is sent toward the applier's current location at speed 1.0;
            // once a target exists, the effect schedules its own removal one tick later instead of
            // removing itself during its own tick.
            if( target == null ) {
                MythicBukkit.inst().getVolatileCodeHandler().getAIHandler().navigateToLocation(MythicMonster.this.mob.getEntity(),
                        BukkitAdapter.adapt(getApplier().getLocation()), 1.0 );
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, () -> monster.tryRemoveEffect("MythicFollowEffect"), 1 );
            }
        }
    }
}
