/*
 * Resolves who dealt entity-on-entity damage and runs the combat rules that depend on both sides.
 * The function turns the (defender, null) pair supplied by EntityDamageByEntityHandler's parent
 * into (defender, attacker), taking the attacker from a living damager, a projectile's living
 * shooter or a tagged firework's owner. Child steps are added in order: script-skill tagging,
 * skill-or-cause dispatch, PvP level limits, death-bonus scaling and three stamina rules, each
 * step gated by a config or plugin condition. run then puts both sides into combat and points idle
 * summons at the opponent.
 */
package com.caltevik.heroes.listeners.damage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillUseInfo;
import com.caltevik.heroes.api.events.HeroEnterCombatEvent;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.CombatEffect.CombatReason;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.effects.internal.DeathBonusEffect;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.listeners.damage.api.ChoiceHandler;
import com.caltevik.heroes.listeners.damage.api.Handler;
import com.caltevik.heroes.listeners.damage.api.ParentHandler;
import com.caltevik.heroes.listeners.damage.type.ExplosionHandler;
import com.caltevik.heroes.listeners.damage.type.MythicDamageHandler;
import com.caltevik.heroes.listeners.damage.type.PhysicalHandler;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.translation.Translate;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.projectiles.ProjectileSource;

public class EntityDamageByEntityHandler extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    public static final String FOOD_HEAL_EFFECT = "FoodHeal";

    public EntityDamageByEntityHandler(EntityDamageHandler handler) {
        super(null);

        // Whatever damager shape matches, the defender stays on the left and the resolved attacker
        // character goes on the right; a damager that is none of these, or a projectile or
        // firework without a living owner, yields null.
        setFunction((event, pair) -> {
            final Entity damager = event.getDamager();
            if (damager instanceof LivingEntity) {
                return new Pair<>(pair.getLeft(), characterManager.getCharacter((LivingEntity) damager));
            } else if (damager instanceof Projectile) {
                ProjectileSource pShooter = ((Projectile) damager).getShooter();
                if (pShooter instanceof LivingEntity) {
                    return new Pair<>(pair.getLeft(), characterManager.getCharacter((LivingEntity) pShooter));
                }
            } else if (damager instanceof Firework) {
                // Fireworks carry no shooter of their own, so the owner is read from this metadata
                // entry, and only its first value is used when it is a LivingEntity.
                List<MetadataValue> list = damager.getMetadata("Heroes$FireworkCrossbowOwner");
                if (list != null && !list.isEmpty() && list.get(0).value() instanceof LivingEntity) {
                    return new Pair<>(pair.getLeft(), characterManager.getCharacter((LivingEntity) list.get(0).value()));
                }
            }
            return null;
        });

        // Consumes the caster's pending script-skill use and marks the defender as a spell target
        // of that skill; it is added before the choice step below, which tests isSpellTarget, and
        // always returns false.
        add(heroes -> heroes.getSkillManager().isScriptSkillsEnabled(), () -> (event, pair) -> {
            final CharacterTemplate caster = pair.getRight();
            final UUID uuid = caster.getEntity().getUniqueId();
            final Optional<SkillUseInfo> info = damageManager.getScriptSkillInfo(uuid);
            if (info.isPresent()) {
                damageManager.removeScriptSkillUsage(uuid);
                damageManager.addSpellTarget(pair.getLeft().getEntity(), caster, info.get().getSkill());
            }
            return false;
        });

        // Spell targets go to SkillHandler; all other hits go to the nested parent, which adds the
        // MythicMobs handler only when that plugin is loaded and then the cause-based handler.
        add(() -> new ChoiceHandler<>(event -> damageManager.isSpellTarget(event.getEntity()), new SkillHandler(),
                new ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>>(null) {
                    @Override
                    public void init(Heroes plugin) {
                        add(heroes -> heroes.getServer().getPluginManager().getPlugin("MythicMobs") != null, MythicDamageHandler::new);
                        add(() -> new DamageCauseHandler(handler));
                        super.init(plugin);
                    }

                    @Override
                    protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, CharacterTemplate> value) {
                        return false;
                    }
                }));

        // Hero-versus-hero hits are cancelled when the level gap exceeds pvpLevelRange or either
        // side is below minPvpLevel; for example, with range 5, attacker 20 and defender 12 give a
        // gap of 8, so the attacker is told and the hit is cancelled.
        add(h -> Heroes.properties.pvpLevelRange != -1 || Heroes.properties.minPvpLevel != -1, () -> (event, pair) -> {
            if (pair.getLeft() instanceof Hero && pair.getRight() instanceof Hero) {
                final Hero attacker = (Hero) pair.getRight();
                final int attackerLevel = attacker.getTieredLevel(false);
                final int defenderLevel = ((Hero) pair.getLeft()).getTieredLevel(false);
                if (Heroes.properties.pvpLevelRange != -1
                        && Math.abs(attackerLevel - defenderLevel) > Heroes.properties.pvpLevelRange) {
                    Translate.message(attacker, "hero.outside-pvp-range");
                    event.setCancelled(true);
                    return true;
                }

                // The defender is tested before the attacker, so when both are under the minimum
                // only the target-too-low message is sent.
                if (defenderLevel < Heroes.properties.minPvpLevel) {
                    Translate.message(attacker, "hero.target-low-level-pvp");
                    event.setCancelled(true);
                    return true;
                }

                if (attackerLevel < Heroes.properties.minPvpLevel) {
                    Translate.message(attacker, "hero.low-level-pvp");
                    event.setCancelled(true);
                    return true;
                }
            }
            return false;
        });

        // Scales damage between a hero and the hero recorded as their killer in a death-bonus
        // effect.
        add(h -> Heroes.properties.deathBonusEnabled, () -> (event, pair) -> {
            if (pair.getLeft() instanceof Hero && pair.getRight() instanceof Hero) {
                Hero defender = (Hero) pair.getLeft();
                Hero attacker = (Hero) pair.getRight();
                DeathBonusEffect effect = (DeathBonusEffect) defender.getEffect("Heroes-DeathBonusEffect");
                // The defender's effect wins: with mitigation 0.25, 8 damage from the killer
                // becomes 6. If the defender has the effect but this attacker is not the killer,
                // the attacker's own effect is never checked.
                if (effect != null) {
                    if (!effect.isKiller(attacker.getPlayer())) {
                        return false;
                    }
                    event.setDamage(event.getDamage() * (1 - effect.getMitigationBonus()));
                } else {
                    effect = (DeathBonusEffect) attacker.getEffect("Heroes-DeathBonusEffect");
                    if (effect == null) {
                        return false;
                    }
                    if (!effect.isKiller(defender.getPlayer())) {
                        return false;
                    }
                    // The attacker's effect applies only when the defender is their killer: with
                    // multiplier 1.5, 8 damage becomes 12.
                    event.setDamage(event.getDamage() * effect.getDamageMultiplier());
                }
            }
            return false;
        });

        // Blocking costs stamina for melee, projectile and explosion hits; the event is never
        // cancelled here, so damage itself is left to the game's blocking.
        add(h -> Heroes.properties.staminaBlockCost > 0, () -> (event, pair) -> {
            DamageCause cause = event.getCause();
            if ((cause == DamageCause.ENTITY_ATTACK
                    || cause == DamageCause.ENTITY_SWEEP_ATTACK
                    || cause == DamageCause.PROJECTILE
                    || cause == DamageCause.ENTITY_EXPLOSION
                    || cause == DamageCause.BLOCK_EXPLOSION)
                    && pair.getLeft() instanceof Hero) {
                final Hero defender = (Hero) pair.getLeft();
                final Player player = defender.getPlayer();
                if (player.isBlocking()) {
                    final int newStamina = defender.getStamina() - Heroes.properties.staminaBlockCost;
                    // Stamina is spent only if some would remain, e.g. 10 stamina with cost 10
                    // gives 0, so nothing is deducted and the shield is put on cooldown instead.
                    if (newStamina > 0) {
                        defender.setStamina(newStamina);
                    } else {
                        Translate.message(player, "hero.stamina.fatigue-shield");
                        player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 1.0f);
                        // Cooldown is configured in milliseconds and converted to 20-per-second
                        // ticks: 1500 ms gives 30 ticks.
                        player.setCooldown(Material.SHIELD, (int) (Heroes.properties.failedShieldBlockCooldown / 1000.0 * 20.0));
                    }
                    if (Heroes.properties.staminaStopRegenOnBlock) {
                        // Regeneration is paused whenever the defender blocks, whether or not the
                        // block was paid for.
                        defender.addEffect(new ExpirableEffect(null, Heroes.getInstance(), "StaminaRegenCancel", player,
                                Heroes.properties.staminaStopRegenOnBlockDuration));
                    }
                }
            }
            return false;
        });

        // Melee swings cost the attacking hero stamina; a swing that would leave stamina below
        // zero is cancelled, while one landing exactly on zero goes through (5 stamina, cost 5
        // leaves 0).
        add(h -> Heroes.properties.staminaSwingWeaponCost > 0, () -> (event, pair) -> {
            DamageCause cause = event.getCause();
            if (cause == DamageCause.ENTITY_ATTACK || cause == DamageCause.ENTITY_SWEEP_ATTACK) {
                if (!(pair.getRight() instanceof Hero)) {
                    return false;
                }

                Hero hero = (Hero) pair.getRight();
                int changedStamina = hero.getStamina() - Heroes.properties.staminaSwingWeaponCost;
                if (changedStamina < 0) {
                    event.setCancelled(true);
                    Translate.message(hero.getPlayer(), "hero.stamina.fatigue-weapon");
                    return true;
                }

                hero.setStamina(changedStamina);
                if (Heroes.properties.staminaStopRegenOnSwingWeapon) {
                    hero.addEffect(new ExpirableEffect(null, Heroes.getInstance(), "StaminaRegenCancel", hero.getPlayer(),
                            Heroes.properties.staminaStopRegenOnSwingWeaponDuration));
                }
            }
            return false;
        });


        // Taking damage costs stamina proportional to the damage, rounded up: a rate of 0.5 and 3
        // damage costs 2.
        add(h -> Heroes.properties.staminaPerDamageTakenCost > 0, () -> (event, pair) -> {
            if (pair.getLeft() instanceof Hero) {
                final Hero defender = (Hero) pair.getLeft();
                // The cost is deducted without a floor check, so the value passed to setStamina
                // may be negative.
                final int staminaCost = (int) Math.ceil(Heroes.properties.staminaPerDamageTakenCost * event.getDamage());
                if (staminaCost != 0) {
                    defender.setStamina(defender.getStamina() - staminaCost);
                }
                if (Heroes.properties.staminaStopRegenOnDamageTaken) {
                    defender.addEffect(new ExpirableEffect(null, Heroes.getInstance(), "StaminaRegenCancel",
                            defender.getPlayer(), Heroes.properties.staminaStopRegenOnDamageTakenDuration));
                }
            }
            return false;
        });

        init(plugin);
    }

    @Override
    protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, CharacterTemplate> pair) {
        CharacterTemplate attacker = pair.getRight();
        CharacterTemplate defender = pair.getLeft();
        if (attacker instanceof Hero) {
            // Any pending food-heal effect is removed from the attacker, and from the defender
            // below.
            attacker.tryRemoveEffect(FOOD_HEAL_EFFECT);
            final Hero hero = (Hero) attacker;
            // HeroEnterCombatEvent is fired only on a new pairing and before enterCombatWith; a
            // repeat hit just refreshes the combat timer.
            if (hero.isInCombatWith(defender.getEntity())) {
                hero.refreshCombat();
            } else {
                CombatReason reason = defender instanceof Hero ? CombatReason.ATTACKED_PLAYER : CombatReason.ATTACKED_MOB;
                plugin.getServer().getPluginManager().callEvent(new HeroEnterCombatEvent(hero, defender.getEntity(), reason));
                hero.enterCombatWith(defender.getEntity(), reason);
            }

            hero.getSummons().forEach(summon -> {
                // Summons with no enemy yet are sent at the opponent unless that opponent is
                // invisible.
                if (!summon.hasEnemyTarget() && !defender.hasEffectType(EffectType.INVIS)) {
                    summon.setTargetIfAble(defender.getEntity());
                }
            });
        }

        if (defender instanceof Hero) {
            defender.tryRemoveEffect(FOOD_HEAL_EFFECT);
            final Hero hero = (Hero) defender;
            if (hero.isInCombatWith(attacker.getEntity())) {
                hero.refreshCombat();
            } else {
                CombatReason reason = attacker instanceof Hero ? CombatReason.DAMAGED_BY_PLAYER : CombatReason.DAMAGED_BY_MOB;
                plugin.getServer().getPluginManager().callEvent(new HeroEnterCombatEvent(hero, attacker.getEntity(), reason));
                hero.enterCombatWith(attacker.getEntity(), reason);
            }
            hero.getSummons().forEach(summon -> {
                if (!summon.hasEnemyTarget() && !attacker.hasEffectType(EffectType.INVIS)) {
                    summon.setTargetIfAble(attacker.getEntity());
                }
            });
        }
        return true;
    }

    /**
     * Dispatches by damage cause after the constructor's check, which cancels the event and
     * returns false when the attacker is stunned.
     */
    private static class DamageCauseHandler extends ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

        /**
         * ENTITY_ATTACK, ENTITY_SWEEP_ATTACK and PROJECTILE share one PhysicalHandler instance;
         * ENTITY_EXPLOSION gets an ExplosionHandler that holds the top-level damage handler.
         */
        private final Map<DamageCause, Handler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>>> causeHandlers = new EnumMap<>(DamageCause.class);

        public DamageCauseHandler(EntityDamageHandler handler) {
            super((event, pair) -> {
                if (pair.getRight().hasEffectType(EffectType.STUN)) {
                    event.setCancelled(true);
                    return false;
                }
                return true;
            });

            PhysicalHandler physicalHandler = new PhysicalHandler();
            causeHandlers.put(DamageCause.ENTITY_ATTACK, physicalHandler);
            causeHandlers.put(DamageCause.ENTITY_SWEEP_ATTACK, physicalHandler);
            causeHandlers.put(DamageCause.PROJECTILE, physicalHandler);
            causeHandlers.put(DamageCause.ENTITY_EXPLOSION, new ExplosionHandler(handler));
        }

        @Override
        public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
            final Handler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> handler = causeHandlers.get(event.getCause());
            // Causes with no entry, such as BLOCK_EXPLOSION, return false without handling.
            return handler != null && handler.handle(event, pair);
        }
    }
}
