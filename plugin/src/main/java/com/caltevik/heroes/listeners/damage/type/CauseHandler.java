/*
 * Routes each environmental damage event for a character to a handler looked up by its damage
 * cause, and records the resulting damage and cause on heroes whose event was not stopped. The
 * constructor builds the whole table once. Most causes get a BasicHandler subclass set up with
 * resist effects and shared invulnerability causes, and some instances are reused across several
 * causes. Entity explosions and starvation get inline lambdas. Causes missing from the table pass
 * through with the event unchanged.
 */
package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.HeroDamageCause;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.Burning;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.EntityDamageHandler;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.listeners.damage.api.Handler;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Dispatches {@link EntityDamageEvent}s to a handler chosen by the damage cause.
 *
 * @see BasicHandler
 */
public class CauseHandler extends ChildHandler<EntityDamageEvent, CharacterTemplate> {

    /**
     * EnumMap keyed by cause. One handler instance may sit under several keys, since its only
     * state is the resist and shared-cause lists fixed in this constructor, while invulnerability
     * timestamps live per cause in entity metadata.
     */
    private final Map<DamageCause, Handler<EntityDamageEvent, CharacterTemplate>> causeHandlers;

    public CauseHandler(EntityDamageHandler parent) {
        super(null);
        causeHandlers = new EnumMap<>(DamageCause.class);
        // Flat handlers (isPercentBased false) use the configured environmental damage as is. A
        // configured value of 0 or below sets the event damage to 0, and no configured value
        // leaves the event damage unchanged.
        causeHandlers.put(DamageCause.CONTACT, new BasicCauseHandler(parent, false));
        causeHandlers.put(DamageCause.LIGHTNING, new BasicCauseHandler(parent, false).addResistType(EffectType.RESIST_LIGHTNING));
        causeHandlers.put(DamageCause.POISON, new BasicCauseHandler(parent, false).addResistType(EffectType.RESIST_POISON));
        causeHandlers.put(DamageCause.WITHER, new BasicCauseHandler(parent, false).addResistType(EffectType.RESIST_WITHER));
        // Percent handlers multiply the configured value by max health, so 0.1 with 20 max health
        // deals 2. This instance also serves STARVATION when food is disabled.
        BasicCauseHandler percentHandler = new BasicCauseHandler(parent, true);
        causeHandlers.put(DamageCause.MELTING, percentHandler);
        causeHandlers.put(DamageCause.SUFFOCATION, percentHandler);
        causeHandlers.put(DamageCause.VOID, percentHandler);
        causeHandlers.put(DamageCause.DROWNING, new BasicCauseHandler(parent, true).addResistType(EffectType.WATER_BREATHING));
        // Scaled handlers multiply the event's own damage by the configured value and by max
        // health: 4 damage, a value of 0.05 and 20 max health gives 4.
        causeHandlers.put(DamageCause.BLOCK_EXPLOSION, new ScaledCauseHandler(parent));
        // Any SAFEFALL effect cancels fall damage before the configured value is looked up.
        causeHandlers.put(DamageCause.FALL, new ScaledCauseHandler(parent).addResistType(EffectType.SAFEFALL));
        ScaledCauseHandler scaledHandler = new ScaledCauseHandler(parent);
        causeHandlers.put(DamageCause.FALLING_BLOCK, scaledHandler);
        causeHandlers.put(DamageCause.MAGIC, scaledHandler);
        causeHandlers.put(DamageCause.THORNS, scaledHandler);
        causeHandlers.put(DamageCause.FIRE_TICK, new FireTickHandler(parent));
        // Fire damage also stamps the FIRE_TICK flag, timed 51 ms later than its own, so burning
        // ticks inside the same invulnerability window are cancelled too.
        causeHandlers.put(DamageCause.FIRE, new BasicCauseHandler(parent, true).addResistType(EffectType.RESIST_FIRE).addSharedInvulnCause(DamageCause.FIRE_TICK));
        // Lava stamps both FIRE and FIRE_TICK, blocking all three fire causes for the entity's
        // maximum no-damage ticks times 50 ms. For 20 ticks that is 1000 ms, plus 51 ms for the
        // shared causes.
        causeHandlers.put(DamageCause.LAVA, new BasicCauseHandler(parent, true).addResistType(EffectType.RESIST_FIRE).addSharedInvulnCause(DamageCause.FIRE).addSharedInvulnCause(DamageCause.FIRE_TICK));
        causeHandlers.put(DamageCause.ENTITY_EXPLOSION, (Handler<EntityDamageEvent, CharacterTemplate>) (event, defender) -> {
            // Only the by-entity form carries a damager. Any other event for this cause falls
            // through with false and its damage unchanged.
            if (event instanceof EntityDamageByEntityEvent) {
                Entity damager = ((EntityDamageByEntityEvent) event).getDamager();

                // Only firework explosions are handled here
                if (!(damager instanceof Firework)) {
                    return false;
                }

                // If the target of the damage resists fireworks, negate the damage completely
                if (defender.hasEffectType(EffectType.RESIST_FIREWORK_EXPLOSION)) {
                    // Returning true here makes run skip recording the last damage cause.
                    event.setCancelled(true);
                    return true;
                }

                // If the firework is from a dispenser, use the configured firework item damage
                ItemMeta meta = ((Firework) damager).getFireworkMeta();
                // Only fireworks whose meta display name equals this marker get the configured
                // FIREWORK_ROCKET item damage. Other fireworks keep their damage.
                if (meta.hasDisplayName() && meta.getDisplayName().equals("Heroes$DispenserFirework")) {
                    Double damage = damageManager.getItemDamage(Material.FIREWORK_ROCKET);
                    if (damage != null) {
                        event.setDamage(damage);
                    }
                }
            }
            return false;
        });
        // Read once when the table is built. With food enabled every starvation event is
        // cancelled; otherwise starvation is handled like the other percent-based causes.
        causeHandlers.put(DamageCause.STARVATION, Heroes.properties.foodEnabled ? (Handler<EntityDamageEvent, CharacterTemplate>) (event, entity) -> {
            event.setCancelled(true);
            return true;
        } : percentHandler);
    }

    @Override
    public boolean run(@NotNull EntityDamageEvent event, @NotNull CharacterTemplate entity) {
        // No handler for the cause means the event is left as is and no damage cause is recorded.
        Handler<EntityDamageEvent, CharacterTemplate> handler = causeHandlers.get(event.getCause());
        if (handler != null) {
            // A true result means the sub-handler cancelled or fully took over the event. The
            // hero's last damage cause is only updated for events still going ahead, using the
            // damage as adjusted by the handler.
            if (handler.handle(event, entity)) {
                return true;
            } else if (entity instanceof Hero) {
                ((Hero) entity).setLastDamageCause(new HeroDamageCause(event.getDamage(), event.getCause()));
            }
        }

        return false;
    }

    /**
     * Fire-tick handler that resists RESIST_FIRE. Instead of scaling by max health, it multiplies
     * the configured damage by every Burning effect on the character.
     */
    private static class FireTickHandler extends BasicCauseHandler {
        public FireTickHandler(EntityDamageHandler handler) {
            super(handler, false);
            this.addResistType(EffectType.RESIST_FIRE);
        }

        @Override
        public double getDamage(EntityDamageEvent event, LivingEntity entity, double damage) {
            CharacterTemplate target = plugin.getCharacterManager().getCharacter(entity);
            // Multipliers compound: a configured 1.0 with Burning effects of 2 and 1.5 yields 3.
            for (Effect effect : target.getEffects()) {
                if (effect instanceof Burning) {
                    damage *= ((Burning) effect).getDamageMultiplier();
                }
            }
            return damage;
        }
    }

    /**
     * Binds the generic BasicHandler to characters by unwrapping the character's entity, which is
     * used for max health, metadata and effect lookups.
     */
    private static class BasicCauseHandler extends BasicHandler<EntityDamageEvent, CharacterTemplate> {
        public BasicCauseHandler(EntityDamageHandler handler, boolean isPercentBased) {
            super(handler, isPercentBased);
        }

        @Override
        public LivingEntity getLivingEntity(CharacterTemplate entity) {
            return entity.getEntity();
        }
    }

    /**
     * Same entity unwrapping for the scaled variant.
     */
    private static class ScaledCauseHandler extends BasicHandler.ScaledHandler<EntityDamageEvent, CharacterTemplate> {

        public ScaledCauseHandler(EntityDamageHandler parent) {
            super(parent);
        }

        @Override
        public LivingEntity getLivingEntity(CharacterTemplate entity) {
            return entity.getEntity();
        }

    }

}
