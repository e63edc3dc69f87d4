/*
 * Tracks which living entities a hero is fighting, with one timed record per opponent, and fires
 * the enter and leave combat events and messages as the set of opponents fills up and empties.
 * Each record is a FutureTask queued on the shared delay-based runner, and running it drops that
 * opponent from the map. When the opponent is a player, the public enter, refresh and leave
 * methods repeat the change on that player's own CombatEffect through private force methods. The
 * force methods do not call back, so the mirroring stops after one hop.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.BlockingRunner;
import com.caltevik.heroes.api.events.HeroEnterCombatEvent;
import com.caltevik.heroes.api.events.HeroLeaveCombatEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class CombatEffect extends Effect {

    /**
     * This field hides the protected Effect.hero, which caches the applier's hero; here it is the
     * hero whose combat state this effect holds.
     */
    private final Hero hero;
    /**
     * Holds one record per opponent, and whether it is empty decides whether the hero counts as in
     * combat. It is a concurrent map because record actions remove entries from it.
     */
    private final Map<LivingEntity, CombatRecord> combatMap = new ConcurrentHashMap<>();
    /**
     * Holds the opponent most recently entered or refreshed through enterCombatWith or
     * forceEnterCombatWith. It is cleared when that opponent's record times out or combat with it
     * ends.
     */
    private final AtomicReference<LivingEntity> lastCombatant = new AtomicReference<>(null);

    /**
     * Holds records in a DelayQueue, which orders them by compareTo and releases one only once its
     * getDelay has reached zero or below.
     */
    public static final BlockingRunner<CombatRecord> COMBAT_RUNNER = new BlockingRunner<>(new DelayQueue<>());
    /**
     * Maps an opponent to the CombatEffect that last entered combat with it. A later put for the
     * same entity replaces the earlier owner.
     */
    public static final Map<LivingEntity, CombatEffect> TRACKED_ENTITIES = new ConcurrentHashMap<>();

    public CombatEffect(Heroes plugin, Hero hero) {
        // There is no skill, and the applier is the tracked hero's own player.
        super(plugin, null, "Combat", hero.getPlayer());
        this.hero = hero;
    }

    /**
     * Combat is held in the map rather than as potions, so applying sets no apply time and sends
     * no message.
     */
    @Override
    public void applyToHero(Hero hero) {}

    @Override
    public void applyToMonster(Monster entity) {}

    public boolean isInCombat() {
        return !this.combatMap.isEmpty();
    }

    public boolean isInCombatWith(LivingEntity target) {
        return this.combatMap.containsKey(target);
    }

    public CombatReason getReason(LivingEntity target) {
        CombatRecord record = this.combatMap.get(target);
        // No record gives CUSTOM, so callers cannot tell "no combat" apart from a custom reason.
        if (record == null)
            return CombatReason.CUSTOM;

        return record.reason;
    }

    @Deprecated
    public void enterCombatWith(LivingEntity target, CombatReason reason) {
        this.enterCombatWith(target, reason, reason);
    }

    public void enterCombatWith(LivingEntity target, CombatReason reason, CombatReason targetReason) {
        // The enter event and message go out only on the first opponent. With no opponents,
        // hitting A fires them, and hitting B afterwards does not.
        if (this.combatMap.isEmpty()) {
            Bukkit.getPluginManager().callEvent(new HeroEnterCombatEvent(this.hero, target, reason));
            Translate.message(this.hero.getPlayer(), "hero.enter-combat");
        }

        CombatRecord record = this.combatMap.get(target);
        if (record == null) {
            // A new opponent gets a fresh record, which is queued to expire after
            // Properties.combatTime and registered as tracked.
            record = this.createCombatRecord(target, reason);
            this.combatMap.put(target, record);
            COMBAT_RUNNER.queue(record);

            TRACKED_ENTITIES.put(target, this);
            // Try to enter combat if it's a player
            if (target instanceof Player) {
                // The other player enters combat with this hero using targetReason. Because the
                // call goes through the private force method, it does not come back here.
                this.plugin.getCharacterManager().getHero((Player) target).getCombatEffect().forceEnterCombatWith(
                        this.hero.getPlayer(), targetReason);
            }
        } else if (!record.isCancelled()) {
            record.refresh();
            if (target instanceof Player) {
                this.plugin.getCharacterManager().getHero((Player) target).getCombatEffect().forceRefreshCombat(
                        this.hero.getPlayer());
            }
        }
        this.lastCombatant.set(target);
    }

    public CombatRecord createCombatRecord(LivingEntity target, CombatReason reason) {
        // Returns the record without storing or queuing it, so callers must put it in combatMap
        // and queue it themselves.
        return new CombatRecord(() -> {
            // This only acts if the target was still mapped, so an opponent already removed by a
            // leave method produces no second leave event.
            if (this.combatMap.remove(target) != null) {
                if (target.equals(this.lastCombatant.get()))
                    this.lastCombatant.set(null);
                if (this.combatMap.isEmpty())
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Heroes.getInstance(), () -> {
                        Bukkit.getPluginManager().callEvent(new HeroLeaveCombatEvent(this.hero, LeaveCombatReason.TIMED));
                        Translate.message(this.hero.getPlayer(), "hero.exit-combat");
                    });
            }
        }, target, reason, Properties.combatTime);

    }

    /**
     * Called on the other side's effect by enterCombatWith. Unlike that method, it replaces any
     * existing record instead of refreshing it.
     */
    private void forceEnterCombatWith(Player target, CombatReason reason) {
        if (this.combatMap.isEmpty()) {
            Bukkit.getPluginManager().callEvent(new HeroEnterCombatEvent(this.hero, target, reason));
            Translate.message(this.hero.getPlayer(), "hero.enter-combat");
        }

        // The old record is cancelled before it is replaced. Otherwise its action, once expired,
        // would remove the new record, since the action removes whatever is mapped to the target.
        CombatRecord record = this.combatMap.remove(target);
        if (record != null)
            record.cancel(false);
        record = this.createCombatRecord(target, reason);
        this.combatMap.put(target, record);
        COMBAT_RUNNER.queue(record);
        TRACKED_ENTITIES.put(target, this);
        this.lastCombatant.set(target);
    }

    /**
     * Restarts the combat timer with every current opponent, on this side only.
     */
    public void reset() {
        this.combatMap.values().forEach(record -> {
            // Cancelled records are skipped, since they will not run anyway.
            if (!record.isCancelled())
                record.refresh();
        });
    }

    /**
     * Returns true if refresh was successful, false otherwise
     */
    public boolean tryRefreshCombatWith(LivingEntity target) {
        CombatRecord record = this.combatMap.get(target);
        if (record == null)
            return false;

        if (!record.isCancelled()) {
            record.refresh();
            // The opponent player's side is refreshed too, through the force method, which does
            // not mirror back.
            if (target instanceof Player) {
                this.plugin.getCharacterManager().getHero((Player) target).getCombatEffect().forceRefreshCombat(
                        this.hero.getPlayer());
            }
            return true;
        }
        return false;
    }

    /**
     * Refreshes only this side. It does nothing if there is no record or the record is cancelled.
     */
    private void forceRefreshCombat(Player target) {
        CombatRecord record = this.combatMap.get(target);
        if (record == null)
            return;

        if (!record.isCancelled())
            record.refresh();
    }

    private void forceLeaveCombat(LivingEntity target, LeaveCombatReason reason) {
        // Returns quietly when there is no record, so leaving twice or leaving an unknown target
        // fires no event.
        if (this.combatMap.isEmpty())
            return;

        CombatRecord record = this.combatMap.remove(target);
        if (record == null)
            return;

        TRACKED_ENTITIES.remove(target);
        // Cancelling stops the queued action from running later and firing a TIMED leave event.
        if (!record.isCancelled())
            record.cancel(false);

        LivingEntity lastEntity = this.lastCombatant.get();
        if (lastEntity != null && lastEntity.equals(target))
            this.lastCombatant.set(null);
        // The leave event uses the given reason, and only once the last opponent is gone.
        if (!this.isInCombat()) {
            Bukkit.getPluginManager().callEvent(new HeroLeaveCombatEvent(this.hero, reason));
            Translate.message(this.hero.getPlayer(), "hero.exit-combat");
        }
    }

    public void leaveCombatFrom(LeaveCombatReason leaveReason, LeaveCombatReason targetReason) {
        // This event fires before any record is touched, even when the map is already empty. No
        // exit message is sent on this path.
        Bukkit.getServer().getPluginManager().callEvent(new HeroLeaveCombatEvent(this.hero, leaveReason));
        // Player opponents drop this hero with targetReason, for example TARGET_DEATH. Every
        // record is then untracked and cancelled before the map is cleared.
        this.combatMap.values().forEach(record -> {
            if (record.getEntity() instanceof Player)
                this.plugin.getCharacterManager().getHero((Player) record.getEntity()).getCombatEffect().forceLeaveCombat(
                        this.hero.getPlayer(), targetReason);

            CombatEffect.TRACKED_ENTITIES.remove(record.getEntity());
            record.cancel(false);
        });
        this.lastCombatant.set(null);
        this.combatMap.clear();
    }

    @Deprecated
    public void leaveCombatWith(Hero hero, LivingEntity target, LeaveCombatReason reason) {
        this.leaveCombatWith(target, reason);
    }

    /**
     * Drops the target here first, then drops this hero on the target player's side, both with the
     * same reason.
     */
    public void leaveCombatWith(LivingEntity target, LeaveCombatReason reason) {
        this.forceLeaveCombat(target, reason);
        if (target instanceof Player) {
            this.plugin.getCharacterManager().getHero((Player) target).getCombatEffect().forceLeaveCombat(
                    this.hero.getPlayer(), reason);
        }
    }

    @Deprecated
    public void leaveCombatFromDeath(Hero hero) {
        this.leaveCombatFrom(LeaveCombatReason.DEATH, LeaveCombatReason.TARGET_DEATH);
    }

    @Deprecated
    public void leaveCombatFromLogout(Hero hero) {
        this.leaveCombatFrom(LeaveCombatReason.LOGOUT, LeaveCombatReason.TARGET_LOGOUT);
    }

    public Map<LivingEntity, CombatReason> getCombatants() {
        final Map<LivingEntity, CombatReason> map = new HashMap<>();
        // The result is a snapshot copy built from the records, so later combat changes do not
        // show in it.
        this.combatMap.values().forEach(record -> map.put(record.entity, record.reason));
        return Collections.unmodifiableMap(map);
    }

    @Deprecated
    public void clearCombatants() {

    }

    @Deprecated
    public void leaveCombatFromSuicide(Hero hero) {
        this.leaveCombatFrom(LeaveCombatReason.SUICIDE, LeaveCombatReason.TARGET_DEATH);
    }

    public enum CombatReason {
        DAMAGED_BY_MOB,
        DAMAGED_BY_PLAYER,
        ATTACKED_MOB,
        ATTACKED_PLAYER,
        BENEFIT_DEFENDER,
        BENEFIT_ATTACKER,
        CUSTOM,
    }

    public enum LeaveCombatReason {
        DEATH,
        SUICIDE,
        ERROR,
        TIMED,
        LOGOUT,
        KICK,
        TARGET_DEATH,
        TARGET_LOGOUT,
        CUSTOM,
    }

    @Deprecated
    public long getTimeLeft() {
        // It reports 0 whatever the records hold.
        return 0;
    }

    @Nullable
    public LivingEntity getLastCombatant() {
        return this.lastCombatant.get();
    }

    /**
     * A FutureTask whose Delayed side is driven by an expiry time in epoch milliseconds. This lets
     * a DelayQueue hold it until expiry, and lets cancel stop its action.
     */
    public static class CombatRecord extends FutureTask<Void> implements Delayed {

        private final LivingEntity entity;
        private final CombatReason reason;
        /**
         * The value is atomic so refresh can change it while the queue reads it through getDelay
         * and compareTo.
         */
        private AtomicLong expireTime;

        public CombatRecord(Runnable action, LivingEntity entity, CombatReason reason, long delay) {
            // A Void task with a null result, so running it just runs the action.
            super(action, null);
            this.entity = entity;
            this.reason = reason;
            this.expireTime = new AtomicLong(System.currentTimeMillis() + delay);
        }

        public CombatReason getReason() {
            return this.reason;
        }

        public LivingEntity getEntity() {
            return this.entity;
        }

        /**
         * Sets expiry to now plus the current Properties.combatTime. The delay passed at
         * construction is not reused. The queue orders a record only as it is added, so a queued
         * record is taken out and added again around the change.
         */
        public void refresh() {
            // The remove result records whether the record was queued, so a record that has
            // already left the queue is not queued again.
            boolean queued = COMBAT_RUNNER.remove(this);
            this.expireTime.getAndSet(System.currentTimeMillis() + Properties.combatTime);
            if (queued)
                COMBAT_RUNNER.queue(this);
        }

        @Override
        public long getDelay(@NotNull TimeUnit unit) {
            // The remaining time is converted from milliseconds into the requested unit. Expiry
            // 2500 ms ahead gives 2 for SECONDS, and zero or less means the queue may release it.
            return unit.convert(this.expireTime.get() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(@NotNull Delayed o) {
            CombatRecord that = (CombatRecord) o;
            // An earlier expiry sorts first. Expiry 5000 against 8000 gives -3000, so the first
            // record comes out of the queue first.
            return (int) (this.expireTime.get() - that.expireTime.get());
        }
    }

}
