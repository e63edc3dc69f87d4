/*
 * Entry point for all entity damage: maps the damaged entity to its character, cancelling the
 * event for dead or invulnerable targets, then passes it to a by-entity branch and a cause-based
 * branch. run fires CharacterDamageEvent, applies invulnerability-tick damage rules, strips
 * breakable root and invisibility effects and schedules UI refreshes. A task repeating every tick
 * clears leftover invulnerability ticks for entities queued through queueInvulnTick.
 */
package com.caltevik.heroes.listeners.damage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.CharacterDamageEvent;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.listeners.damage.api.ParentHandler;
import com.caltevik.heroes.listeners.damage.api.TransformerHandler;
import com.caltevik.heroes.listeners.damage.type.CauseHandler;
import com.caltevik.heroes.ui.EntityHealthDisplay;
import com.caltevik.heroes.util.Pair;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.entity.ComplexEntityPart;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public final class EntityDamageHandler extends ParentHandler<EntityDamageEvent, CharacterTemplate> {

    private final InvulnTickChecker invulnChecker;

    public EntityDamageHandler(Heroes plugin) {
        super(null);
        this.setFunction(event -> {
            final Entity entity = event.getEntity();
            LivingEntity target;
            if (entity instanceof LivingEntity) {
                target = ((LivingEntity) entity);
            } else if (entity instanceof ComplexEntityPart) {
                // A complex entity part, such as a multi-part boss segment, is resolved to its
                // parent living entity so damage lands on the whole creature.
                target = (LivingEntity) ((ComplexEntityPart) entity).getParent();
            } else return null;

            if (target.getHealth() <= 0.0D || target.isDead()) {
                event.setCancelled(true);
                return null;
            }

            CharacterTemplate character = characterManager.getCharacter(target);
            if (character.hasEffectType(EffectType.INVULNERABILITY)) {
                event.setCancelled(true);
                return null;
            }
            return character;
        });

        invulnChecker = new InvulnTickChecker();
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, invulnChecker, 1, 1);

        // Only by-entity events reach EntityDamageByEntityHandler, wrapped as (event, (defender,
        // null)) so that handler can fill in the attacker; other events transform to null.
        add(() -> new TransformerHandler<>(new EntityDamageByEntityHandler(this), (event, entity) -> {
            if (event instanceof EntityDamageByEntityEvent) {
                return new Pair<>((EntityDamageByEntityEvent) event, new Pair<>(entity, null));
            }
            return null;
        }));
        add(() -> new CauseHandler(this));

        init(plugin);
    }

    public void queueInvulnTick(LivingEntity entity, EntityDamageEvent event) {
        invulnChecker.queue.add(new Pair<>(entity, event));
    }

    @Override
    protected boolean run(EntityDamageEvent event, CharacterTemplate defender) {
        if (event.isCancelled())
            return true;

        LivingEntity entity = defender.getEntity();
        CharacterDamageEvent damageEvent = new CharacterDamageEvent(entity, event.getCause(), event.getDamage());

        Bukkit.getPluginManager().callEvent(damageEvent);
        if (damageEvent.isCancelled()) {
            event.setCancelled(true);
            return true;
        }
        event.setDamage(damageEvent.getDamage());
        // Mirrors the game's invulnerability window: while more than half the window remains, only
        // damage above the last hit applies. With max 20, 15 ticks left and last damage 4, a 6 hit
        // deals 2 and a 3 hit is cancelled; the window then restarts at max.
        if (entity.getNoDamageTicks() > entity.getMaximumNoDamageTicks() / 2) {
            if (event.getDamage() < entity.getLastDamage()) {
                event.setCancelled(true);
                return true;
            }
            event.setDamage(event.getDamage() - entity.getLastDamage());
            entity.setNoDamageTicks(entity.getMaximumNoDamageTicks());
        }

        if (defender instanceof Hero) {
            Hero defenderHero = (Hero) defender;

            // Root and invisibility effects break on damage unless also typed UNBREAKABLE.
            for (Effect effect : defenderHero.getEffects()) {
                if (effect.isType(EffectType.ROOT) || effect.isType(EffectType.INVIS)) {
                    if (!effect.isType(EffectType.UNBREAKABLE)) {
                        defenderHero.removeEffect(effect);
                    }
                }
            }

            defenderHero.tryRemoveEffect(EntityDamageByEntityHandler.FOOD_HEAL_EFFECT);

            final long time = System.currentTimeMillis();
            // Visual and party refreshes are scheduled only when more than 150 ms have passed
            // since the previous hit, so rapid hits trigger at most one repaint per burst; the
            // timestamp is updated on every hit.
            if (time - defenderHero.getLastDamageTaken() > 150) {
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                    if (!defenderHero.getPlayer().isDead()) {
                        defenderHero.renderVisualComponents();
                    }

                    if (defenderHero.getParty() != null) {
                        defenderHero.getParty().update();
                    }
                });
            }
            defenderHero.setLastDamageTaken(time);
        }

        if (Heroes.properties.displayEntityHealth) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> EntityHealthDisplay.render(defender.getEntity()));
        }
        // Returns false after a successful pass, while early exits for cancellation return true.
        return false;
    }

    private static class InvulnTickChecker implements Runnable {

        /**
         * Concurrent queue, so entries can be added while run drains it.
         */
        private final Queue<Pair<LivingEntity, EntityDamageEvent>> queue;

        InvulnTickChecker() {
            queue = new ConcurrentLinkedQueue<>();
        }

        @Override
        public void run() {
            while (!queue.isEmpty()) {
                // must poll every iteration, as this queue is thread safe and may be updated dynamically
                Pair<LivingEntity, EntityDamageEvent> pair = queue.poll();
                if (pair == null || pair.getLeft() == null) continue;
                LivingEntity entity = pair.getLeft();
                EntityDamageEvent event = pair.getRight();

                if (event.isCancelled()) continue;

                // Only entities whose tick count still sits at its maximum are reset to zero,
                // letting the next hit land immediately; cancelled events are skipped.
                if (entity.getNoDamageTicks() == entity.getMaximumNoDamageTicks()) {
                    entity.setNoDamageTicks(0);
                }
            }
        }
    }
}
