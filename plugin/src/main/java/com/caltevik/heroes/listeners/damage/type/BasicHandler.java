package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.EntityDamageHandler;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

/**
 * Abstract handler for basic entity damage events. Checks invulnerability ticks and resistances,
 * then applies the configured environmental damage.
 *
 * @param <T> {@link EntityDamageEvent} class type
 * @param <R> the handled object type
 */
public abstract class BasicHandler<T extends EntityDamageEvent, R> extends ChildHandler<T, R> {

    /**
     * Set at construction, never read again; used only to queue the invulnerability tick after
     * damage is applied.
     */
    private final EntityDamageHandler handler;
    private final boolean isPercentBased;
    /**
     * A hit is cancelled if the target has any one of these, and the list order does not matter.
     */
    private final List<EffectType> resists;
    /**
     * The target is also marked invulnerable to these causes when this handler applies damage.
     */
    private final List<DamageCause> sharedInvulnCauses;

    /**
     * @param handler owning handler. used for invoking {@link EntityDamageHandler#queueInvulnTick}
     * @param isPercentBased if true the configured damage is treated as a fraction of the entity's max health, otherwise it is used as is
     */
    public BasicHandler(EntityDamageHandler handler, boolean isPercentBased) {
        super(null);
        this.handler = handler;
        this.isPercentBased = isPercentBased;
        this.resists = new ArrayList<>();
        this.sharedInvulnCauses = new ArrayList<>();
    }

    /**
     * Adds an {@link EffectType} to check. <strong>Note: This is not implicitly a modifier.</strong><br>
     * The event is cancelled and returns true if the {@link LivingEntity} has ANY of the invoking effect types.
     *
     * @param type the effect type
     * @return this object
     */
    public BasicHandler<T, R> addResistType(EffectType type) {
        resists.add(type);
        return this;
    }

    /**
     * Adds a {@link DamageCause} with a shared invulnerability tick.
     *
     * @param cause the damage cause
     * @return this object
     */
    public BasicHandler<T, R> addSharedInvulnCause(DamageCause cause) {
        sharedInvulnCauses.add(cause);
        return this;
    }

    /**
     * @return the base {@link LivingEntity} from the (probable) {@link com.caltevik.heroes.characters.CharacterTemplate} object
     */
    public abstract LivingEntity getLivingEntity(R object);

    /**
     * Returns true only when the event was cancelled. A changed damage value still returns false.
     */
    @Override
    public boolean run(@NotNull T event, @NotNull R object) {
        LivingEntity entity = getLivingEntity(object);
        DamageCause cause = event.getCause();
        // invuln tick for environmental
        if (isInvulnToCause(entity, cause)) {
            event.setCancelled(true);
            return true;
        }
        // cancel if the entity has any of the resist effects
        if (resists.size() > 0) {
            // The character is looked up only when there is at least one resist type to test.
            CharacterTemplate character = plugin.getCharacterManager().getCharacter(entity);
            if (resists.stream()
                    .anyMatch(character::hasEffectType)) {
                event.setCancelled(true);
                return true;
            }
        }
        // With no configured damage (null), the event damage is left as is and no invulnerability
        // tick starts.
        Double damage = damageManager.getEnvironmentalDamage(cause);
        if (damage != null) {
            if (damage > 0.0D) {
                // apply the configured damage and start the invulnerability tick
                event.setDamage(getDamage(event, entity, damage));
                addInvulnFlags(event, entity);
                handler.queueInvulnTick(entity, event);
            } else {
                // Zero or negative configured damage removes the hit but starts no invulnerability
                // window.
                event.setDamage(0);
            }
        }
        return false;
    }

    /**
     * Gets the damage from the given parameters.
     *
     * @param event generic event
     * @param entity {@link LivingEntity} target
     * @param damage the damage value
     * @return the real damage based on parameters
     */
    public double getDamage(T event, LivingEntity entity, double damage) {
        // Example: configured 0.05 with max health 20 gives 1.0; with isPercentBased false, 0.05
        // is used as is.
        return isPercentBased ? damage * entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() : damage;
    }

    /**
     * Adds invulnerability to the event's {@link DamageCause} and the shared causes.
     *
     * @param targetLE the damaged entity
     */
    private void addInvulnFlags(T event, LivingEntity targetLE) {
        long currentTime = System.currentTimeMillis();
        // The timestamp in milliseconds is what isInvulnToCause later compares against.
        targetLE.setMetadata(getInvulnFlagFor(event.getCause()), new FixedMetadataValue(plugin, currentTime));
        for (EntityDamageEvent.DamageCause otherCause : sharedInvulnCauses) {
            // Shared causes are stamped 51 ms later, just over one 50 ms tick, so their window
            // ends slightly after the event's own cause.
            targetLE.setMetadata(getInvulnFlagFor(otherCause), new FixedMetadataValue(plugin, currentTime + 51));
        }
    }

    /**
     * @param target the entity to check
     * @param cause the damage cause
     *
     * @return true if the {@link LivingEntity} is invulnerable to the given {@link DamageCause}
     */
    private boolean isInvulnToCause(LivingEntity target, DamageCause cause) {
        String flag = getInvulnFlagFor(cause);
        if (target.hasMetadata(flag)) {
            List<MetadataValue> metaData = target.getMetadata(flag);
            if (!metaData.isEmpty()) {
                // The window is the maximum no-damage ticks at 50 ms per tick. Example: 20 ticks
                // gives 1000 ms after the stamp.
                if (metaData.get(0).asLong() + (target.getMaximumNoDamageTicks() * 50L) >= System.currentTimeMillis()) {
                    return true;
                } else {
                    // An expired flag is removed, so later checks fail at hasMetadata without
                    // reading the value.
                    target.removeMetadata(flag, plugin);
                }
            }
        }
        return false;
    }

    /**
     * @param cause the {@link DamageCause}
     * @return the metadata flag for the given damage cause
     */
    protected String getInvulnFlagFor(DamageCause cause) {
        // Example: FIRE gives "FIRE-TickInvuln". Every handler builds the same key for a cause, so
        // the flags are shared between handlers.
        return cause.name() + "-TickInvuln";
    }

    /**
     * Special basic damage handler. Scales the event's damage by the configured percent and {@link Attribute#GENERIC_MAX_HEALTH}
     *
     * @param <T> see {@link BasicHandler}
     * @param <R> see {@link BasicHandler}
     */
    public static abstract class ScaledHandler<T extends EntityDamageEvent, R> extends BasicHandler<T, R> {

        public ScaledHandler(EntityDamageHandler parent) {
            super(parent, true);
        }

        @Override
        public double getDamage(T event, LivingEntity entity, double percent) {
            // Scales the incoming event damage rather than replacing it. Example: 4 × 0.05 × max
            // health 20 = 4.0.
            return event.getDamage() * percent * entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        }

    }

}
