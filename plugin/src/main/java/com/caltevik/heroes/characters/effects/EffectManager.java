package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

/**
 * Drives the effects that change over time: expiring, periodic and stacking ones. Every server
 * tick it removes expired effects, drops expired stacks and ticks the periodic effects that are
 * due. Additions and removals are queued and take hold at the start of the next pass, so effects
 * may add or remove effects while they tick.
 */
public class EffectManager implements Runnable {

    private final Set<ManagedEffect> managedEffects = new HashSet<>();
    private final Set<ManagedEffect> pendingAdditions = ConcurrentHashMap.newKeySet();
    private final Set<ManagedEffect> pendingRemovals = ConcurrentHashMap.newKeySet();

    public EffectManager(Heroes plugin) {
        // Runs on the main server thread once every tick, with the first pass one tick after
        // construction.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, 1, 1);
    }

    /**
     * Only expiring, periodic and stacking effects are managed; CharacterTemplate queues only
     * those for removal.
     */
    public void manageEffect(CharacterTemplate character, Effect effect) {
        if (effect instanceof Expirable || effect instanceof Periodic || effect instanceof ManagedStack) {
            ManagedEffect managedEffect = new ManagedEffect(character, effect);
            // Replaces a same-named effect queued earlier in this tick.
            this.pendingAdditions.remove(managedEffect);
            this.pendingAdditions.add(managedEffect);
        }
    }

    public void queueForRemoval(CharacterTemplate character, Effect effect) {
        ManagedEffect managedEffect = new ManagedEffect(character, effect);
        // An effect queued and then removed within the same tick is dropped from the queue and
        // never runs.
        this.pendingAdditions.remove(managedEffect);
        this.pendingRemovals.add(managedEffect);
    }

    @Override
    public void run() {
        // Removals go first, so an effect replaced by a same-named one (equal as a ManagedEffect)
        // leaves and its successor comes in.
        for (ManagedEffect managedEffect : this.pendingRemovals) {
            // The pending sets are concurrent key sets, so removing from them while iterating does
            // not throw, and entries queued meanwhile are kept for this or a later pass.
            this.pendingRemovals.remove(managedEffect);
            this.managedEffects.remove(managedEffect);
        }
        for (ManagedEffect managedEffect : this.pendingAdditions) {
            this.pendingAdditions.remove(managedEffect);
            // HashSet.add keeps an existing equal element, so the old entry is removed first to
            // make the new effect object the stored one.
            this.managedEffects.remove(managedEffect);
            this.managedEffects.add(managedEffect);
        }

        // managedEffects changes only at the top of run, so this loop never modifies the set it
        // iterates.
        for (ManagedEffect managedEffect : this.managedEffects) {
            final CharacterTemplate character = managedEffect.character;
            final Effect effect = managedEffect.effect;

            // Skips an effect that an earlier tick in this pass removed or replaced.
            if (character.getEffect(effect.getName()) != effect) {
                continue;
            }
            // The entity died, despawned or logged out: the effect is dropped without running
            // its removal.
            if (!character.isEntityValid()) {
                character.manualRemoveEffect(effect);
                continue;
            }
            // An expired effect is removed before its periodic tick, so it gets no final tick on
            // the pass it expires.
            if (effect instanceof Expirable && ((Expirable) effect).isExpired()) {
                character.removeEffect(effect);
                continue;
            }
            if (effect instanceof ManagedStack) {
                ((ManagedStack) effect).removeExpiredStacks();
                // Dropping the last stack can remove the effect, so it is checked again before
                // ticking.
                if (character.getEffect(effect.getName()) != effect) {
                    continue;
                }
            }
            if (effect instanceof Periodic && ((Periodic) effect).isReady()) {
                ((Periodic) effect).tick(character);
            }
        }
    }
}
