/*
 * Tracks the state that the plugin keeps for one living entity: its active effects keyed by name,
 * its keyed max-health bonuses and the last three kinds of damage cause, which are forgotten once
 * combat time passes. Effects come in through addEffect, which checks any same-named effect with
 * isEffectMorePowerful, then fires EffectAddEvent, registers the effect with the effect manager,
 * stores it and applies it. Removal fires EffectRemoveEvent and queues timed, periodic or stacking
 * effects with the manager. All the duration helpers lead into one setEffectDuration and all the
 * stack helpers into one addEffectStacks, and either can build the effect on first use. Healing
 * goes through a CharacterRegainHealthEvent that listeners can cancel, and its delta is capped at
 * max health.
 */
package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.CharacterDamageCause;
import com.caltevik.heroes.api.CharacterDamagedByCharacterCause;
import com.caltevik.heroes.api.CharacterDamagedByHeroCause;
import com.caltevik.heroes.api.annotation.ThreadSafe;
import com.caltevik.heroes.api.events.CharacterRegainHealthEvent;
import com.caltevik.heroes.api.events.EffectAddEvent;
import com.caltevik.heroes.api.events.EffectRemoveEvent;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.Expirable;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.effects.ManagedStack;
import com.caltevik.heroes.characters.effects.Periodic;
import com.caltevik.heroes.characters.effects.PeriodicDamageEffect;
import com.caltevik.heroes.characters.effects.common.interfaces.Burning;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.util.Properties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public abstract class CharacterTemplate {

    /**
     * Keys are lower-cased effect names, so each name holds at most one effect and every lookup
     * ignores case.
     */
    private final Map<String, Effect> effects = new HashMap<>();

    protected final Heroes plugin;
    protected final LivingEntity lEntity;
    /**
     * Maps each bonus key to the amount it added to max health; it is a concurrent map, and its
     * removal methods are marked ThreadSafe.
     */
    protected Map<String, Double> healthMap = new ConcurrentHashMap<>();
    protected final String name;
    protected CharacterDamageCause lastDamageCause = null;
    protected CharacterDamagedByCharacterCause lastDamageByCharacterCause = null;
    protected CharacterDamagedByHeroCause lastDamageByHeroCause = null;

    public CharacterTemplate(Heroes plugin, LivingEntity entity, @Nullable String name) {
        this.plugin = plugin;
        this.lEntity = entity;
        // A null name falls back to the entity type's name.
        this.name = name != null ? name : entity.getType().getName();
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Effect getEffect(String name) {
        // The name is lower-cased here, so callers may pass any case; a null name throws
        // NullPointerException.
        return effects.get(name.toLowerCase());
    }

    public Set<Effect> getEffects() {
        // Returns a copy, so callers such as clearEffects can remove effects while they loop over
        // the result.
        return new HashSet<>(effects.values());
    }

    public void addEffect(Effect effect) {
        Effect previousEffect = getEffect(effect.getName());
        if (previousEffect != null) {

            // A weaker effect is dropped here without any event or manager call;
            // isEffectMorePowerful may still have extended an old Burning effect in place.
            if (!isEffectMorePowerful(effect, previousEffect)) {
                return;
            }

            // The old effect's remove text is cleared before it is removed, so being replaced is
            // not shown as an ordinary removal.
            previousEffect.setRemoveText(null);
            removeEffect(previousEffect);

        }

        EffectAddEvent event = new EffectAddEvent(this, effect);
        plugin.getServer().getPluginManager().callEvent(event);

        // The order is manager, then map, then apply, so during apply the effect is already found
        // by hasEffect and getEffect.
        this.plugin.getEffectManager().manageEffect(this, effect);
        effects.put(effect.getName().toLowerCase(), effect);
        effect.apply(this);
    }

    public long getRemainingEffectDuration(String name) {
        Effect effect = getEffect(name.toLowerCase());
        // Zero when the effect is missing or has no expiry.
        return effect instanceof Expirable ? ((Expirable) effect).getRemainingTime() : 0;
    }

    /**
     * Core duration logic: when the effect is missing and a builder is given, a new effect is
     * built and added with its own duration and durationFunction is not used; with no builder the
     * result is null. An existing effect without Expirable throws. Otherwise the function maps the
     * remaining time to a new one, and an unchanged value does nothing at all.
     */
    public <T extends Effect & Expirable> Effect setEffectDuration(String name, Skill skill, Player applier, Function<Long, Long> durationFunction, Supplier<T> effectBuilder) {
        Effect effect = getEffect(name.toLowerCase());
        if (effect == null) {
            if (effectBuilder != null) {
                effect = effectBuilder.get();
                addEffect(effect);
            }
        } else {
            if (!(effect instanceof Expirable)) {
                throw new IllegalStateException("Can not set the duration of non expirable effect `" + name + "`!");
            }
            Expirable expirable = (Expirable) effect;

            // Example: with 4000 remaining, subtracting 1500 gives 2500 and adding 1500 gives
            // 5500.
            long newDuration = durationFunction.apply(expirable.getRemainingTime());
            if (newDuration != expirable.getRemainingTime()) {
                if (newDuration > 0) {
                    // A shortened duration keeps the effect's own skill and applier; a lengthened
                    // one hands both to the new caller, so 5500 in the example records the new
                    // applier.
                    if (newDuration < expirable.getRemainingTime()) {
                        skill = effect.getSkill();
                        applier = effect.getApplier();
                    }

                    expirable.setDuration(newDuration);

                    effect.setSkill(skill);
                    effect.setApplier(applier);
                } else {
                    // A result of zero or less removes the effect, yet the removed effect is still
                    // returned.
                    removeEffect(effect);
                }
            }
        }
        return effect;
    }

    public Effect setEffectDuration(String name, Skill skill, Player applier, Function<Long, Long> durationFunction) {
        return setEffectDuration(name, skill, applier, durationFunction, null);
    }

    public <T extends Effect & Expirable> Effect setEffectDuration(String name, Skill skill, Player applier, long duration, boolean keepLongerDuration, Supplier<T> effectBuilder) {
        // Example: 8000 remaining and a duration of 5000 with keepLongerDuration keeps 8000, so
        // nothing changes; without the flag the result is 5000, a shortening, so the old applier
        // stays.
        return setEffectDuration(name, skill, applier, (currentRemaining -> {
            if (keepLongerDuration && currentRemaining > duration)
                return currentRemaining;

            return duration;
        }), effectBuilder);
    }

    public <T extends Effect & Expirable> Effect setEffectDuration(String name, Skill skill, Player applier, long duration, Supplier<T> effectBuilder) {
        return setEffectDuration(name, skill, applier, duration, false, effectBuilder);
    }

    public <T extends Effect & Expirable> Effect addEffectDuration(String name, Skill skill, Player applier, long amount, Supplier<T> effectBuilder) {
        // An amount of zero or less changes nothing and builds nothing, and returns the current
        // effect, which may be null.
        if (amount <= 0) {
            return getEffect(name);
        }
        return setEffectDuration(name, skill, applier, (currentRemaining -> {
            return currentRemaining + amount;
        }), effectBuilder);
    }

    /**
     * No builder is passed, so only an existing effect is shortened; 1000 remaining minus 1000
     * gives 0 and removes it.
     */
    public Effect subtractEffectDuration(String name, Skill skill, Player applier, long amount) {
        if (amount <= 0) {
            return getEffect(name);
        }
        return setEffectDuration(name, skill, applier, (currentRemaining -> {
            return currentRemaining - amount;
        }), null);
    }

    /**
     * Same as the builder form above, but a missing effect is not created and the result is null.
     */
    public Effect setEffectDuration(String name, Skill skill, Player applier, long duration, boolean keepLongerDuration) {
        return setEffectDuration(name, skill, applier, (currentRemaining -> {
            if (keepLongerDuration && currentRemaining > duration)
                return currentRemaining;

            return duration;
        }), null);
    }

    public Effect setEffectDuration(String name, Skill skill, Player applier, long duration) {
        return setEffectDuration(name, skill, applier, duration, false, null);
    }

    /**
     * With no builder, only an existing effect is lengthened.
     */
    public Effect addEffectDuration(String name, Skill skill, Player applier, long amount) {
        if (amount <= 0) {
            return getEffect(name);
        }
        return setEffectDuration(name, skill, applier, (currentRemaining -> {
            return currentRemaining + amount;
        }), null);
    }

    public int getEffectStackCount(String name) {
        Effect effect = getEffect(name.toLowerCase());
        // Zero when the effect is missing or does not stack.
        return effect instanceof ManagedStack ? ((ManagedStack) effect).getStackCount() : 0;
    }

    /**
     * Finds or builds a stacking effect, then returns whatever its addStacks reports. A built
     * effect is added through addEffect before any stacks go on it. With no builder and no effect,
     * the result is 0; an existing effect without ManagedStack throws.
     */
    public <T extends Effect & ManagedStack> int addEffectStacks(String name, Skill skill, Player applier, long duration, int amount, Supplier<T> effectBuilder) {
        Effect effect = getEffect(name.toLowerCase());
        ManagedStack stackingEffect;
        if (effect == null) {
            if (effectBuilder != null) {
                final T createdEffect = effectBuilder.get();
                stackingEffect = createdEffect;
                addEffect(createdEffect);
            } else {
                return 0;
            }
        } else {
            if (!(effect instanceof ManagedStack)) {
                throw new IllegalStateException("Can not apply effect stacks to non stacking effect `" + name + "`!");
            }
            stackingEffect = (ManagedStack) effect;
        }

        return stackingEffect.addStacks(skill, applier, duration, amount);
    }

    public <T extends Effect & ManagedStack> boolean addEffectStack(String name, Skill skill, Player applier, long duration, Supplier<T> effectBuilder) {
        // True only when addStacks reports exactly 1.
        return addEffectStacks(name, skill, applier, duration, 1, effectBuilder) == 1;
    }

    public int addEffectStacks(String name, Skill skill, Player applier, long duration, int amount) {
        return addEffectStacks(name, skill, applier, duration, amount, null);
    }

    public boolean addEffectStack(String name, Skill skill, Player applier, long duration) {
        return addEffectStack(name, skill, applier, duration, null);
    }

    public boolean removeEffectStack(String name) {
        // True only when removeStacks reports exactly 1; missing or non-stacking effects give 0
        // and so false.
        return removeEffectStacks(name, 1) == 1;
    }

    public int removeEffectStacks(String name, int amount) {
        Effect effect = getEffect(name.toLowerCase());
        return effect instanceof ManagedStack ? ((ManagedStack) effect).removeStacks(amount) : 0;
    }

    public int removeAllEffectStacks(String name) {
        Effect effect = getEffect(name.toLowerCase());
        return effect instanceof ManagedStack ? ((ManagedStack) effect).removeAllStacks() : 0;
    }

    /**
     * Only the first matching pair of kinds decides, in this order: stacks, periodic damage,
     * burning, expirable, so an effect that is both stacking and periodic damage is judged only by
     * stacks. Ties go to the new effect in every branch except Burning.
     */
    private boolean isEffectMorePowerful(Effect effect, Effect previousEffect) {
        boolean newEffectMorePowerful = false;

        if (effect instanceof ManagedStack && previousEffect instanceof ManagedStack) {
            ManagedStack actualEffect = (ManagedStack) effect;
            ManagedStack previousActualEffect = (ManagedStack) previousEffect;
            if (previousActualEffect.getStackCount() <= actualEffect.getStackCount()) {
                newEffectMorePowerful = true;
            }
        } else if (effect instanceof PeriodicDamageEffect && previousEffect instanceof PeriodicDamageEffect) {
            PeriodicDamageEffect actualEffect = (PeriodicDamageEffect) effect;
            PeriodicDamageEffect previousActualEffect = (PeriodicDamageEffect) previousEffect;

            // Example: old tick damage 4 with 3000 left against new tick damage 3 lasting 5000
            // fails on damage, but wins because 3000 is at most 5000.
            if (previousActualEffect.getTickDamage() <= actualEffect.getTickDamage()) {
                newEffectMorePowerful = true;
            } else if (previousActualEffect.getRemainingTime() <= actualEffect.getDuration()) {
                newEffectMorePowerful = true;
            }
        } else if (effect instanceof Burning && previousEffect instanceof Burning) {
            Burning actualEffect = (Burning) effect;
            Burning previousActualEffect = (Burning) previousEffect;
            // A weaker or equal new burn does not replace the old one; instead its full duration
            // is added to the old effect in place.
            if (previousActualEffect.getDamageMultiplier() < actualEffect.getDamageMultiplier()) {
                newEffectMorePowerful = true;
            } else {
                previousActualEffect.addDuration(actualEffect.getDuration());
            }
        } else if (effect instanceof ExpirableEffect && previousEffect instanceof ExpirableEffect) {
            ExpirableEffect actualEffect = (ExpirableEffect) effect;
            ExpirableEffect previousActualEffect = (ExpirableEffect) previousEffect;
            // The new effect's full duration is compared with the old effect's remaining time.
            if (previousActualEffect.getRemainingTime() <= actualEffect.getDuration()) {
                newEffectMorePowerful = true;
            }
        }


        // Fallback for effects not yet judged stronger: the new one wins if any potion type in
        // both sets has a higher amplifier in the new one, e.g. Speed amplifier 0 before and 1
        // now; a null or empty set on either side skips this check.
        if (!newEffectMorePowerful) {
            final Set<PotionEffect> previousPotionEffects = previousEffect.getPotionEffects();
            final Set<PotionEffect> newPotionEffects = effect.getPotionEffects();

            if (previousPotionEffects != null && previousPotionEffects.size() > 0 && newPotionEffects != null && newPotionEffects.size() > 0) {
                for (PotionEffect previousPotionEffect : previousPotionEffects) {
                    for (PotionEffect newPotionEffect : newPotionEffects) {
                        if (previousPotionEffect.getType() == newPotionEffect.getType() && previousPotionEffect.getAmplifier() < newPotionEffect.getAmplifier()) {
                            newEffectMorePowerful = true;
                            break;
                        }
                    }

                    // Leaves the outer loop too once a stronger potion has been found.
                    if (newEffectMorePowerful) {
                        break;
                    }
                }
            }
        }

        return newEffectMorePowerful;

    }


    public boolean isEntityValid() {
        return lEntity.isValid();
    }

    /**
     * Each subclass decides what counts as an ally for the given entity.
     */
    public abstract boolean isAlliedTo(LivingEntity lEntity);

    @Nullable
    public CharacterDamageCause getLastCombatDamageCause() {
        // Causes expire lazily: they are cleared when read more than Properties.combatTime
        // milliseconds after the damage, e.g. with 10000 a read 10001 ms later returns null.
        if (lastDamageCause != null && System.currentTimeMillis() - lastDamageCause.getTimeOfDamage() > Properties.combatTime) {
            setLastDamageCause(null);
        }
        return lastDamageCause;
    }

    public void setLastDamageCause(CharacterDamageCause lastDamageCause) {
        this.lastDamageCause = lastDamageCause;
    }

    @Nullable
    public CharacterDamagedByCharacterCause getLastCombatDamageCauseByCharacter() {
        // Same combat-time expiry as the general cause, tracked on its own.
        if (lastDamageByCharacterCause != null
                && System.currentTimeMillis() - lastDamageByCharacterCause.getTimeOfDamage() > Properties.combatTime) {
            setLastDamageByCharacterCause(null);
        }
        return lastDamageByCharacterCause;
    }

    public void setLastDamageByCharacterCause(CharacterDamagedByCharacterCause lastDamageByCharacterCause) {
        this.lastDamageByCharacterCause = lastDamageByCharacterCause;
    }

    @Nullable
    public CharacterDamagedByHeroCause getLastCombatDamageCauseByHero() {
        // Same combat-time expiry again, kept apart from the other two causes.
        if (lastDamageByHeroCause != null
                && System.currentTimeMillis() - lastDamageByHeroCause.getTimeOfDamage() > Properties.combatTime) {
            setLastDamageByHeroCause(null);
        }
        return lastDamageByHeroCause;
    }

    public void setLastDamageByHeroCause(CharacterDamagedByHeroCause lastDamageByHeroCause) {
        this.lastDamageByHeroCause = lastDamageByHeroCause;
    }

    public boolean hasEffect(String name) {
        return effects.containsKey(name.toLowerCase());
    }

    /**
     * Scans every active effect and stops at the first one of the given type.
     */
    public boolean hasEffectType(EffectType type) {
        for (Effect effect : this.effects.values()) {
            if (effect.isType(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is ignored. Only expirable, periodic and stacking effects are queued with the manager.
     * effect.remove runs while the effect is still in the map, and the map entry goes last.
     */
    public void removeEffect(Effect effect) {

        if (effect != null) {

            EffectRemoveEvent event = new EffectRemoveEvent(this, effect);
            plugin.getServer().getPluginManager().callEvent(event);

            if (effect instanceof Expirable || effect instanceof Periodic || effect instanceof ManagedStack) {
                this.plugin.getEffectManager().queueForRemoval(this, effect);
            }

            effect.remove(this);
            effects.remove(effect.getName().toLowerCase());
        }
    }

    /**
     * Like removeEffect, but effect.remove is never called, so the effect's own teardown does not
     * run; only the event, the manager queueing and the map removal happen.
     */
    public void manualRemoveEffect(Effect effect) {

        if (effect != null) {

            EffectRemoveEvent event = new EffectRemoveEvent(this, effect);
            plugin.getServer().getPluginManager().callEvent(event);

            if (effect instanceof Expirable || effect instanceof Periodic || effect instanceof ManagedStack) {
                this.plugin.getEffectManager().queueForRemoval(this, effect);
            }

            effects.remove(effect.getName().toLowerCase());
        }
    }

    /**
     * Removes the effect with this name, looked up case-insensitively. False when there is none.
     */
    public boolean tryRemoveEffect(String name) {
        Effect effect = getEffect(name);
        if (effect == null) {
            return false;
        }
        // Goes through removeEffect, so the event, queueing and teardown all happen.
        removeEffect(effect);
        return true;
    }

    public void clearEffects() {
        // By default internal effects are kept.
        clearEffects(true);
    }

    public void clearEffects(boolean skipInternal) {
        // getEffects returns a copy, so removeEffect can change the map while this loop runs.
        for (Effect effect : getEffects()) {
            if (skipInternal && effect.isType(EffectType.INTERNAL)) {
                continue;
            }
            removeEffect(effect);
        }
    }

    /**
     * Same as clearEffects(boolean), but each removed effect is made silent first, so no removal
     * text is shown.
     */
    public void silentClearEffects(boolean skipInternal) {
        for (Effect effect : getEffects()) {
            if (skipInternal && effect.isType(EffectType.INTERNAL)) {
                continue;
            }
            effect.setSilent(true);
            removeEffect(effect);
        }
    }

    public LivingEntity getEntity() {
        return lEntity;
    }

    public UUID getUUID() {
        return lEntity.getUniqueId();
    }

    public double getHealth() {
        return lEntity.getHealth();
    }

    public double getMaxHealth() {
        return lEntity.getMaxHealth();
    }


    public boolean addMaxHealth(String key, double health) {
        // A bonus is refused when health is below 1 or the key is already used, so an existing
        // bonus is never overwritten.
        if (lEntity.getHealth() < 1) {
            return false;
        }
        if (healthMap.containsKey(key)) {
            return false;
        }

        healthMap.put(key, health);
        // Max health is raised before health, since Bukkit's setHealth rejects values above the
        // maximum; e.g. 20 of 20 with a bonus of 10 becomes 30 of 30.
        lEntity.setMaxHealth(lEntity.getMaxHealth() + health);
        lEntity.setHealth(health + lEntity.getHealth());
        return true;
    }

    @Deprecated
    public boolean addMaxHealth(String key, int health) {
        // The int form widens to double and delegates.
        return addMaxHealth(key, (double)health);
    }

    @ThreadSafe
    /**
     * Remove the max hp bonus stored under the given key.  If the target is not dead, and health - removed
     * is less than 1, the target's health will be set to 1, leaving them with 1 health.
     *
     * @param key Key the health bonus was added under.
     * @return whether or not the target was adjusted.
     */
    public boolean removeMaxHealth(String key) {
        Double old = healthMap.remove(key);
        if(old != null) {
            // We want to correctly handle dead entities
            // The case we need to make sure we catch is a value so low that health - old <= 0
            // In that case we MUST set the health to something > 0 so we don't acidentally kill
            // the player or what ever entity this happens too.
            double currentHealth = lEntity.getHealth();
            // Example: 25 of 30 health minus a bonus of 10 gives 15 of 20, while 5 of 30 would
            // give -5 and is raised to 1.
            double newHealth = lEntity.getHealth() - old;
            if (currentHealth > 0 && newHealth < 1)
                newHealth = 1;
            // An entity at zero health is not healed back; only its max health is lowered.
            if(lEntity.getHealth() != 0)
                lEntity.setHealth(newHealth);
            lEntity.setMaxHealth(lEntity.getMaxHealth() - old);
            return true;
        }
        return false;
    }


    @ThreadSafe
    public void clearHealthBonuses() {
        // Removes every bonus and subtracts their sum from both health and max health. Unlike
        // removeMaxHealth, the result is floored at 0, not 1; e.g. 25 of 40 with two bonuses of 10
        // ends at 5 of 20.
        double current = lEntity.getHealth();
        double minus = 0;
        for (Iterator<Map.Entry<String, Double>> iter = healthMap.entrySet().iterator(); iter
                .hasNext();) {
            Double value = iter.next().getValue();
            iter.remove();
            current -= value;
            minus += value;
        }
        if (lEntity.getHealth() != 0)
            lEntity.setHealth(current < 0 ? 0 : current);
        lEntity.setMaxHealth(lEntity.getMaxHealth() - minus);
    }

    public void heal(double amount) {
        double current = lEntity.getHealth();
        double max = lEntity.getMaxHealth();

        // Dead entities and entities at zero health or less are never healed.
        if (lEntity.isDead() || current <= 0) {
            return;
        }

        // The result is capped at max health, e.g. 18 of 20 healed by 5 ends at 20.
        if (current + amount > max) {
            lEntity.setHealth(max);
        } else {
            lEntity.setHealth(current + amount);
        }
    }

    public boolean tryHeal(double amount) {
        // These overloads default the healer to this character, the skill to null and
        // bypassSelfHealReduction to false.
        return tryHeal(this, null, amount, false);
    }

    public boolean tryHeal(double amount, boolean bypassSelfHealReduction) {
        return tryHeal(this, null, amount, bypassSelfHealReduction);
    }

    public boolean tryHeal(Skill skill, double amount) {
        return tryHeal(this, skill, amount, false);
    }

    public boolean tryHeal(Skill skill, double amount, boolean bypassSelfHealReduction) {
        return tryHeal(this, skill, amount, bypassSelfHealReduction);
    }

    public boolean tryHeal(CharacterTemplate healer, Skill skill, double amount) {
        return tryHeal(healer, skill, amount, false);
    }

    public boolean tryHeal(CharacterTemplate healer, Skill skill, double amount, boolean bypassSelfHealReduction) {
        // Listeners can cancel the event or change its delta; only an uncancelled, positive delta
        // is applied through heal.
        CharacterRegainHealthEvent event = getRegainHealthEvent(healer, amount, skill, bypassSelfHealReduction);
        plugin.getServer().getPluginManager().callEvent(event);

        if (!event.isCancelled() && event.getDelta() > 0) {
            heal(event.getDelta());
            return true;
        } else if (healer instanceof Hero) {
            healer.getEntity().sendMessage("    " + ChatComponents.GENERIC_SKILL + "Your target had their healing prevented!");
            return false;
        } else {
            return false;
        }
    }

    /**
     * A protected, non-final hook, so a subclass can build the event differently.
     */
    protected CharacterRegainHealthEvent getRegainHealthEvent(CharacterTemplate healer, double amount, Skill skill, boolean bypassSelfHealReduction) {
        return new CharacterRegainHealthEvent(this, amount, skill, healer, bypassSelfHealReduction);
    }

    @Override
    public int hashCode() {
        // Hashes by the entity's UUID, matching equals.
        return lEntity.getUniqueId().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Any two characters for the same entity UUID are equal, whatever their subclasses.
        if (other instanceof CharacterTemplate) {
            return ((CharacterTemplate) other).lEntity.getUniqueId().equals(this.lEntity
                    .getUniqueId());
        }
        return false;
    }

    public double loadOrCreateAttrib(ICharacterAttribute attribute, double val) {
        // The value is passed to the attribute together with this character's entity, and the
        // attribute's result is returned as is.
        return attribute.loadOrCreate(lEntity, val);
    }
}
