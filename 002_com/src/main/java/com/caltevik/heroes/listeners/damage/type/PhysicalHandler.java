/*
 * Computes physical damage for entity-on-entity hits between Heroes characters and replaces the
 * vanilla damage on the Bukkit event. run receives the defender (left) and the attacker (right),
 * and it cancels hits between allies. It then passes the pair to one of two ParentHandler chains,
 * one for Hero attackers and one for Monster attackers. Each chain registers steps with add,
 * several of them gated by plugin properties, which set or scale the event's damage, fire a Heroes
 * damage event that listeners may cancel or change, and apply armour and enchantment mitigation.
 * After the chain, a Hero defender records the remaining damage and cause as its last damage
 * cause.
 */
package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.HeroAttackDamageCause;
import com.caltevik.heroes.api.events.HeroesDamageEvent;
import com.caltevik.heroes.api.events.ProjectileDamageEvent;
import com.caltevik.heroes.api.events.WeaponDamageEvent;
import com.caltevik.heroes.characters.CharacterDamageManager.ProjectileType;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.listeners.damage.api.ChoiceHandler;
import com.caltevik.heroes.listeners.damage.api.ParentHandler;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.ArmorUtil;
import com.caltevik.heroes.util.ArmorUtil.DamageEnchant;
import com.caltevik.heroes.util.EquipmentUtil;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.RegionUtil;
import com.caltevik.heroes.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

import static com.caltevik.heroes.util.ArmorUtil.getArmourMitigationPercentage;
import static com.caltevik.heroes.util.ArmorUtil.getEnchantMitigation;

public class PhysicalHandler extends ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    /**
     * Maps projectiles that carry no bow metadata to their damage-table type; entity types absent
     * here get no Heroes projectile damage.
     */
    private final Map<EntityType, ProjectileType> projectileMatches = new HashMap<>();
    private final PlayerAttackerCase playerCase;
    private final MonsterAttackerCase monsterCase;

    public PhysicalHandler() {
        // The test handed to the parent is false when the event deals zero damage.
        super((e, pair) -> e.getDamage() != 0);

        projectileMatches.put(EntityType.EGG, ProjectileType.EGG);
        projectileMatches.put(EntityType.SNOWBALL, ProjectileType.SNOWBALL);
        projectileMatches.put(EntityType.TRIDENT, ProjectileType.TRIDENT);
        projectileMatches.put(EntityType.FIREWORK, ProjectileType.FIREWORK_ROCKET);

        playerCase = new PlayerAttackerCase();
        monsterCase = new MonsterAttackerCase();
    }

    @Override
    public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
        CharacterTemplate defender = pair.getLeft();
        CharacterTemplate attacker = pair.getRight();
        // Allies can never hurt each other: the hit is cancelled and true is returned before any
        // damage is computed.
        if (attacker.isAlliedTo(defender.getEntity())) {
            event.setCancelled(true);
            return true;
        }

        boolean result = false;
        if (attacker instanceof Hero) {
            result = playerCase.handle(event, new Pair<>(defender, (Hero) attacker));
            // Recorded after the chain, so the cause carries the damage left on the event once the
            // chain's steps have adjusted it, even if the event was cancelled.
            if (defender instanceof Hero) {
                ((Hero) defender).setLastDamageCause(new HeroAttackDamageCause(event.getDamage(), event.getCause(), pair.getRight().getEntity()));
            }
        } else if (attacker instanceof Monster) {
            result = monsterCase.handle(event, new Pair<>(defender, (Monster) attacker));
            if (defender instanceof Hero) {
                ((Hero) defender).setLastDamageCause(new HeroAttackDamageCause(event.getDamage(), event.getCause(), pair.getRight().getEntity()));
            }
        }
        // Stays false when the attacker is neither a Hero nor a Monster, and the event is then
        // left unchanged.
        return result;
    }

    /**
     * Step chain for monster attackers; each step returns true only when it cancels the event.
     */
    private static class MonsterAttackerCase extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Monster>> {

        public MonsterAttackerCase() {
            super(null);

            // When monster damage is overridden, the configured per-monster damage replaces the
            // vanilla value, so later steps scale the configured value.
            add(h -> damageManager.isMonsterDamageOverriden(), () -> (event, pair) -> {
                event.setDamage(pair.getRight().getDamage());
                return false;
            });

            add(() -> (event, pair) -> {
               Monster m = pair.getRight();
                HeroesDamageEvent e;
               // Projectile and melee hits raise different Heroes event types so listeners can
               // tell them apart; a cancelling listener cancels the Bukkit event, otherwise its
               // possibly changed damage is written back.
               if ( event.getDamager() instanceof Projectile) {
                   e = new ProjectileDamageEvent(m, pair.getLeft(), event);
               } else {
                   e = new WeaponDamageEvent(m, pair.getLeft(), event);
               }
               plugin.getServer().getPluginManager().callEvent(e);
               if (e.isCancelled()) {
                   event.setCancelled(true);
                   return true;
               }
               event.setDamage(e.getDamage());
               return false;
            });

            add(h -> Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                EntityDamageEvent.DamageCause cause = event.getCause();
                double damage = event.getDamage();
                LivingEntity entity = pair.getLeft().getEntity();

                // Armour reduces damage only for causes that the global override covers, while
                // enchantment mitigation is applied for every cause. Example: 10 damage, armour
                // 0.4 and enchant 0.25 gives 10 × 0.6 × 0.75 = 4.5.
                if (ArmorUtil.isGlobalMitigationOverrideApplicableTo(cause)) {
                    damage *= (1.0 - getArmourMitigationPercentage(entity));
                }

                event.setDamage(damage * (1.0 - getEnchantMitigation(entity, cause)));
                return false;
            });

            add(() -> (event, pair) -> {
                LivingEntity defender = pair.getLeft().getEntity();
                Monster m = pair.getRight();
                // A summoned mob may never hurt its own summoner. When its summoner is not in
                // combat with the defender, the mob also may not hit if either entity stands in a
                // no-PvP region; in that case its target is cleared as well.
                if (m.isSummonedMob()) {
                    if (m.getSummoner().getUUID().equals(defender.getUniqueId())) {
                        event.setCancelled(true);
                        return true;
                    } else if (!(m.getSummoner().isInCombatWith(defender)) && (RegionUtil.IsNoPvPRegion(defender) || RegionUtil.IsNoPvPRegion(m.getEntity()))) {
                        m.clearTarget();
                        event.setCancelled(true);
                        return true;
                    }
                }
                return false;
            });

            // The chain is initialised only after every step is registered.
            init(plugin);
        }

        @Override
        protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, Monster> value) {
            // Reports whether the event ended up cancelled, whether a step or earlier code
            // cancelled it.
            return event.isCancelled();
        }
    }

    /**
     * Step chain for Hero attackers; the steps read and rewrite the event's damage in turn, so the
     * proficiency and mitigation steps scale the base damage set by the projectile or melee step.
     */
    private class PlayerAttackerCase extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Hero>> {

        public PlayerAttackerCase() {
            super(null);

            add(h -> Heroes.properties.useExperimentalFeatures, () -> new ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Hero>>(null) {
                @Override
                public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, Hero> pair) {
                    // Projectiles skip the reach check, which only concerns melee.
                    if ((event.getDamager() instanceof Projectile)) {
                        return false;
                    }
                    Hero h = pair.getRight();
                    // Cancel melee hits from beyond the player's configured reach
                    float reach = Heroes.properties.getReachForPlayer(h.getPlayer());
                    // Only reaches below 3 are enforced, and they are compared as squared
                    // distances. Example: reach 2.5 allows 6.25; a target 3 blocks away (9) is
                    // cancelled.
                    if (reach < 3 && h.getPlayer().getLocation().distanceSquared(event.getEntity().getLocation()) > reach * reach) {
                        event.setCancelled(true);
                        return true;
                    }
                    return false;
                }
            });

            add(h -> Heroes.properties.useToolsInPermittedWeapons, () -> (event, pair) -> {
                Hero h = pair.getRight();
                Player p = h.getPlayer();

                ItemStack itemStack = p.getInventory().getItemInMainHand();
                Material mainHand = itemStack.getType();

                // Bare hands always pass this check. A weapon that no class of the hero permits is
                // moved out of the held slot with Util.moveItem, and the hit is cancelled.
                if ((mainHand == Material.AIR || Util.isWeapon(mainHand))) {
                    if (!h.isAllowedByAnyClass(mainHand) && mainHand != Material.AIR) {
                        if (Heroes.properties.showNotTrainedUseMessage) {
                            p.sendMessage(EquipmentUtil.getAreNotTrainedItemUseMessage(h, mainHand, false, false));
                        }
                        Util.moveItem(h, p.getInventory().getHeldItemSlot(), itemStack);
                        event.setCancelled(true);
                        return true;
                    }
                }
                return false;
            });

            // Splits on whether the damager is a projectile: the first branch casts it to
            // Projectile and prices ranged hits, and the second prices melee hits from the
            // main-hand item.
            add(() -> new ChoiceHandler<>(
                    event -> event.getDamager() instanceof Projectile,
                    (event, pair) -> {
                        Hero h = pair.getRight();
                        Projectile projectile = (Projectile) event.getDamager();
                        double damage = 0;
                        ProjectileType pType = null;

                        // Bow-fired projectiles carry the firing ItemStack as metadata, and its
                        // material name picks the projectile type; a crossbow firing a firework
                        // rocket is priced separately from its arrows.
                        if (projectile.hasMetadata("hero-fired-bow")) {
                            ItemStack metaBow = (ItemStack) projectile.getMetadata("hero-fired-bow").get(0).value();
                            String bowType = metaBow.getType().name();

                            if (bowType.equalsIgnoreCase("bow")) {
                                pType = ProjectileType.ARROW;
                            } else if (bowType.equalsIgnoreCase("crossbow")) {
                                pType = projectile.getType() == EntityType.FIREWORK ? ProjectileType.CROSSBOW_FIREWORK_ROCKET : ProjectileType.CROSSBOW_ARROW;
                            }

                            int arrowDamageEnchantLevel = metaBow.getEnchantmentLevel(Enchantment.ARROW_DAMAGE);

                            // Power levels add flat damage before the multiplier, so they are
                            // scaled along with the base projectile damage.
                            if (arrowDamageEnchantLevel > 0) {
                                damage += (arrowDamageEnchantLevel * damageManager.getEnchantmentDamage(Enchantment.ARROW_DAMAGE));
                            }
                        } else {
                            pType = projectileMatches.get(projectile.getType());
                        }

                        // With no known type, such as a bow item that is neither bow nor crossbow
                        // or an unmapped entity type, the vanilla damage stays and no Heroes event
                        // is fired.
                        if (pType == null) {
                            return false;
                        }

                        damage += damageManager.getProjectileDamage(h, pType);
                        damage *= damageManager.getProjectileMultiplier(h, pType, event.getEntity() instanceof Player);

                        // Draw force defaults to full strength when no force metadata is present.
                        // Example: Power 2 at 0.5 per level gives 1; plus base 6 that is 7; times
                        // multiplier 1.5 that is 10.5; at force 0.5 the hit deals 5.25.
                        float bowForceMultiplier = 1f;
                        if (projectile.hasMetadata("hero-fired-bow-force")) {
                            bowForceMultiplier = (float) projectile.getMetadata("hero-fired-bow-force").get(0).value();
                        }

                        event.setDamage(bowForceMultiplier * damage);

                        ProjectileDamageEvent heroesEvent = new ProjectileDamageEvent(h, pair.getLeft(), event);
                        plugin.getServer().getPluginManager().callEvent(heroesEvent);
                        if (heroesEvent.isCancelled()) {
                            event.setCancelled(true);
                            return true;
                        }
                        event.setDamage(heroesEvent.getDamage());
                        return false;
                    },
                    (event, pair) -> {
                        Hero h = pair.getRight();
                        LivingEntity defender = (LivingEntity) event.getEntity();
                        double damage = 0;
                        ItemStack inHand = h.getPlayer().getInventory().getItemInMainHand();

                        if (inHand.getType() != Material.AIR) {
                            // Only enchantments that DamageEnchant judges applicable to this
                            // defender add damage, each as per-level damage times its level; an
                            // empty hand adds none.
                            for (Entry<Enchantment, Integer> entry : inHand.getEnchantments().entrySet()) {
                                if (DamageEnchant.isApplicable(entry.getKey(), defender)) {
                                    damage += damageManager.getEnchantmentDamage(entry.getKey()) * entry.getValue();
                                }
                            }
                        }

                        Material mat = inHand.getType();

                        // Example: Sharpness 3 at 1.25 per level gives 3.75, and melee damage 7
                        // raises it to 10.75. The melee multiplier then scales that, and so does
                        // the swing-cooldown multiplier from the NMS layer when it is enabled.
                        damage += damageManager.getMeleeDamage(h, mat);
                        damage *= damageManager.getMeleeMultiplier(h, mat, defender instanceof Player);
                        if (Heroes.properties.considerWeaponSwingCooldownForDamage) {
                            damage *= NMSHandler.getInterface().getCooldownDamageMultiplier(h.getPlayer());
                        }

                        event.setDamage(damage);

                        // Listeners may cancel the hit or replace its damage; a replacement
                        // becomes the event damage that the later steps scale.
                        WeaponDamageEvent heroesEvent = new WeaponDamageEvent(h, pair.getLeft(), event);
                        plugin.getServer().getPluginManager().callEvent(heroesEvent);
                        if (heroesEvent.isCancelled()) {
                            event.setCancelled(true);
                            return true;
                        }
                        event.setDamage(heroesEvent.getDamage());
                        return false;
                    }));


            // Active only when the tool step above is off. Instead of removing an unpermitted
            // weapon, this step scales the damage by notProficientModifer, and an empty hand is
            // scaled too if no class permits it. Example: 8 damage with modifier 0.5 becomes 4.
            add(h -> !Heroes.properties.useToolsInPermittedWeapons, () -> (event, pair) -> {
                Hero h = pair.getRight();
                Player p = h.getPlayer();
                Material mainHand = p.getInventory().getItemInMainHand().getType();

                if ((mainHand == Material.AIR || Util.isWeapon(mainHand))) {
                    if (!h.isAllowedByAnyClass(mainHand)) {
                        event.setDamage(event.getDamage() * Heroes.properties.notProficientModifer);
                    }
                }
                return false;
            });

            // Penetration shrinks armour mitigation in proportion before it is applied. Example:
            // 10 damage, armour 0.4 and penetration 0.25 give an effective mitigation of 0.3 and 7
            // damage; enchant mitigation 0.1 then leaves 6.3.
            add(h -> Heroes.properties.useExperimentalFeatures && Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                Hero attacker = pair.getRight();
                LivingEntity entity = (pair.getLeft()).getEntity();
                float penetration = Heroes.properties.getPenetrationForPlayer(attacker.getPlayer());
                double mitigation = getArmourMitigationPercentage(entity);

                double damage = event.getDamage() * (1.0 - mitigation * (1.0f - penetration))
                        * (1.0 - getEnchantMitigation(entity, event.getCause()));
                event.setDamage(damage);
                return false;
            });

            // Without mitigation, penetration instead raises the damage directly: 10 damage with
            // penetration 0.25 becomes 12.5.
            add(h -> Heroes.properties.useExperimentalFeatures && !Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                Hero attacker = pair.getRight();
                float penetration = Heroes.properties.getPenetrationForPlayer(attacker.getPlayer());
                double damage = event.getDamage();
                event.setDamage(damage + (damage * penetration));
                return false;
            });

            // Plain mitigation without penetration; unlike the monster chain, it applies armour
            // for every cause. Example: 10 × (1 − 0.4) × (1 − 0.1) = 5.4.
            add(h -> !Heroes.properties.useExperimentalFeatures && Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                LivingEntity entity = (pair.getLeft()).getEntity();
                double damage = event.getDamage() * (1 - getArmourMitigationPercentage(entity))
                        * (1.0 - getEnchantMitigation(entity, event.getCause()));

                event.setDamage(damage);
                return false;
            });
            init(plugin);
        }

        @Override
        protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, Hero> pair) {
            // Same cancelled-state result as the monster chain.
            return event.isCancelled();
        }
    }
}
