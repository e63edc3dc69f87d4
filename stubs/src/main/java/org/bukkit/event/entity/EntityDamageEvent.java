// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final DamageCause cause;
    private final Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        this(damagee, cause, Map.of(DamageModifier.BASE, damage));
    }

    public EntityDamageEvent(Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        super(damagee);
        this.cause = cause;
        this.modifiers.putAll(modifiers);
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    /**
     * Only BASE changes here, and any BLOCKING value stays as it was; in Bukkit, setting the
     * damage also recomputes each other applicable modifier from the new base.
     */
    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
    }

    public double getDamage(DamageModifier type) {
        Double value = modifiers.get(type);
        return value == null ? 0 : value;
    }

    public void setDamage(DamageModifier type, double damage) {
        if (!modifiers.containsKey(type)) {
            throw new UnsupportedOperationException(type + " is not applicable to " + getEntity());
        }
        modifiers.put(type, damage);
    }

    public boolean isApplicable(DamageModifier type) {
        return modifiers.containsKey(type);
    }

    // What is left after every modifier: the damage the entity takes.
    public final double getFinalDamage() {
        double total = 0;
        for (double value : modifiers.values()) {
            total += value;
        }
        return total;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum DamageModifier {
        BASE,
        BLOCKING
    }

    public enum DamageCause {
        CONTACT,
        ENTITY_ATTACK,
        ENTITY_SWEEP_ATTACK,
        PROJECTILE,
        SUFFOCATION,
        FALL,
        FIRE,
        FIRE_TICK,
        MELTING,
        LAVA,
        DROWNING,
        BLOCK_EXPLOSION,
        ENTITY_EXPLOSION,
        VOID,
        LIGHTNING,
        SUICIDE,
        STARVATION,
        POISON,
        MAGIC,
        WITHER,
        FALLING_BLOCK,
        THORNS,
        DRAGON_BREATH,
        CUSTOM,
        FLY_INTO_WALL,
        HOT_FLOOR,
        CRAMMING,
        DRYOUT
    }
}
