/*
 * Works out the damage of an entity-versus-entity hit when the attacker is a Hero or a Monster,
 * using the pair of characters passed in with the Bukkit event (defender on the left, attacker on
 * the right). The hit is first cancelled if the two are allied; otherwise it goes to a player case
 * or a monster case. Each case is a chain of small steps registered with add, some behind
 * configuration checks. Each step reads the damage left on the event and writes a new value, so
 * the order of registration sets how bonuses, multipliers, the custom damage events and mitigation
 * stack.
 */
package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.HeroAttackDamageCause;
import com.caltevik.heroes.api.events.HeroesDamageEvent;
import com.caltevik.heroes.api.events.ProjectileDamageEvent;
import com.caltevik.heroes.api.events.WeaponDamageEvent;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.listeners.damage.api.ChoiceHandler;
import com.caltevik.heroes.listeners.damage.api.ParentHandler;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.ArmorUtil;
import com.caltevik.heroes.util.EquipmentUtil;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.RegionUtil;
import com.caltevik.heroes.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

/**
 * Entity vs Entity handler for melee and projectile damage dealt by heroes and monsters.
 */
public class PhysicalHandler extends ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    /**
     * Maps projectile entity types to damage types for projectiles without bow metadata; any type
     * not listed here, such as an arrow without that metadata, gets no projectile handling.
     */
    private final Map<EntityType, CharacterDamageManager.ProjectileType> projectileMatches;
    private final PlayerAttackerCase playerCase;
    private final MonsterAttackerCase monsterCase;

    /**
     * The check passed to the parent is true only when the event carries nonzero damage; the two
     * attacker cases are built once here and reused for every hit.
     */
    public PhysicalHandler() {
        super((event, pair) -> event.getDamage() != 0d);
        this.projectileMatches = new HashMap<>();
        projectileMatches.put(EntityType.EGG, CharacterDamageManager.ProjectileType.EGG);
        projectileMatches.put(EntityType.SNOWBALL, CharacterDamageManager.ProjectileType.SNOWBALL);
        projectileMatches.put(EntityType.TRIDENT, CharacterDamageManager.ProjectileType.TRIDENT);
        projectileMatches.put(EntityType.FIREWORK, CharacterDamageManager.ProjectileType.FIREWORK_ROCKET);
        this.playerCase = new PlayerAttackerCase();
        this.monsterCase = new MonsterAttackerCase();
    }

    /**
     * Returns the chosen case's result, which is whether the event ended up cancelled; attackers
     * that are neither Hero nor Monster leave the event untouched and return false.
     */
    @Override
    public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
        CharacterTemplate defender = pair.getLeft();
        CharacterTemplate character = pair.getRight();//The attacking character
        // A hit between allies, melee or projectile, is cancelled before any damage is worked out.
        if (character.isAlliedTo(defender.getEntity())) {
            event.setCancelled(true);
            return true;
        }
        boolean result = false;
        if (character instanceof Hero) {
            // The defender's last damage cause is set after the chain, so it holds the damage and
            // cause as the chain left them.
            result = playerCase.handle(event, new Pair<CharacterTemplate, Hero>(defender, (Hero) character));
            if (defender instanceof Hero) {
                ((Hero) defender).setLastDamageCause(new HeroAttackDamageCause(event.getDamage(), event.getCause(), pair.getRight().getEntity()));
            }
        } else if (character instanceof Monster) {
            result = monsterCase.handle(event, new Pair<CharacterTemplate, Monster>(defender, (Monster) character));
            if (defender instanceof Hero) {
                ((Hero) defender).setLastDamageCause(new HeroAttackDamageCause(event.getDamage(), event.getCause(), pair.getRight().getEntity()));
            }
        }
        return result;
    }


    /**
     * Steps for a monster attacker: an optional fixed damage, the custom damage event, armour
     * mitigation, then the summon checks.
     */
    private static class MonsterAttackerCase extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Monster>> {

        public MonsterAttackerCase() {
            super(null);
            // With the override on, the monster's configured damage replaces the vanilla value
            // before listeners see it.
            add(h -> damageManager.isMonsterDamageOverriden(), () -> (event, pair) -> {
                event.setDamage(pair.getRight().getDamage());
                return false;
            });
            add(() -> (event, pair) -> {
                Monster monster = pair.getRight();
                // A Projectile damager raises a ProjectileDamageEvent and anything else a
                // WeaponDamageEvent, both built from the Bukkit event.
                HeroesDamageEvent damageEvent = event.getDamager() instanceof Projectile ? new ProjectileDamageEvent(monster, pair.getLeft(), event) : new WeaponDamageEvent(monster, pair.getLeft(), event);
                plugin.getServer().getPluginManager().callEvent(damageEvent);
                if (damageEvent.isCancelled()) {
                    event.setCancelled(true);
                    return true;
                }
                // A listener's change to the damage is copied back, so later steps scale the
                // listener's value.
                event.setDamage(damageEvent.getDamage());
                return false;
            });
            add(h -> Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                LivingEntity entity = pair.getLeft().getEntity();
                // Armour and enchant mitigation multiply: 10 damage with 0.3 and 0.1 gives 10 *
                // 0.7 * 0.9 = 6.3. Armour counts only for causes the global override covers.
                double armour = ArmorUtil.isGlobalMitigationOverrideApplicableTo(event.getCause()) ? ArmorUtil.getArmourMitigationPercentage(entity) : 0D;
                double damage = event.getDamage() * (1D - armour) * (1D - ArmorUtil
                        .getEnchantMitigation(entity, event.getCause()));
                event.setDamage(damage);
                return false;
            });
            // Summon checks come after the damage event, so listeners may see hits that are
            // cancelled here.
            add(() -> (event, pair) -> {
                LivingEntity defender = pair.getLeft().getEntity();
                Monster monster = pair.getRight();
                if (monster.isSummonedMob()) {
                    // A summoned mob hitting its own summoner is cancelled outright.
                    if (monster.getSummoner().getUUID().equals(defender.getUniqueId())) {
                        event.setCancelled(true);
                        return true;
                    }

                    // Otherwise a hit inside a no-PvP region, at either the defender or the mob,
                    // is blocked unless the summoner is already in combat with the defender;
                    // clearing the target stops the mob from going on attacking.
                    if (!monster.getSummoner().isInCombatWith(defender) && (RegionUtil.IsNoPvPRegion(defender) || RegionUtil
                            .IsNoPvPRegion(monster.getEntity()))) {
                        monster.clearTarget();
                        event.setCancelled(true);
                        return true;
                    }
                }
                return false;
            });
            init(plugin);
        }

        /**
         * Reports whether any step cancelled the event.
         */
        @Override
        protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, Monster> value) {
            return event.isCancelled();
        }
    }

    /**
     * Steps for a hero attacker: reach, weapon permission, base damage with the damage event,
     * proficiency, then one of three mitigation or penetration steps.
     */
    private class PlayerAttackerCase extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Hero>> {


        public PlayerAttackerCase() {
            super(null);
            // The reach check applies only to melee; projectiles return false at once.
            add(h -> Heroes.properties.useExperimentalFeatures, () -> new ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, Hero>>(null) {
                @Override
                public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, Hero> pair) {
                    if (event.getDamager() instanceof Projectile) {
                        return false;
                    }
                    Hero attacker = pair.getRight();
                    CharacterDamageManager.EquippedWeaponStats stats = attacker.getEquippedWeaponStats();
                    float reach = stats.getReach();
                    // Only reaches under 3 are checked: with reach 2.5 the squared limit is 6.25,
                    // so a target 3 blocks away (9) cancels the hit.
                    if (reach < 3 && attacker.getPlayer().getLocation().distanceSquared(event.getEntity().getLocation()) > stats.getReachSquared()) {
                        event.setCancelled(true);
                        return true;
                    }
                    return false;
                }
            });
            // With tools allowed in permitted weapons, an untrained weapon blocks the hit instead
            // of weakening it.
            add(h -> Heroes.properties.useToolsInPermittedWeapons, () -> (event, pair) -> {
                Hero hero = pair.getRight();
                Player player = hero.getPlayer();
                ItemStack item = player.getInventory().getItemInMainHand();
                Material heldType = item.getType();
                // Goes on only when the held item is air or a weapon that no class of the hero
                // allows.
                if (!((heldType == Material.AIR || Util.isWeapon(heldType)) && !hero.isAllowedByAnyClass(heldType))) {
                    return false;
                }
                // Bare hands pass here; empty hands are handled by the proficiency step when that
                // step is active.
                if (heldType == Material.AIR) {
                    return false;
                }
                if (Heroes.properties.showNotTrainedUseMessage) {
                    player.sendMessage(EquipmentUtil.getAreNotTrainedItemUseMessage(hero, heldType, false, false));
                }
                // The untrained weapon is moved out of the held slot and the hit is cancelled.
                Util.moveItem(hero, player.getInventory().getHeldItemSlot(), item);
                event.setCancelled(true);
                return true;
            });
            // The predicate separates projectile hits, handled by the first function, from melee
            // hits, handled by the second.
            add(() -> new ChoiceHandler<>(event -> event.getDamager() instanceof Projectile, (event, pair) -> {
                Hero hero = pair.getRight();
                Projectile projectile = (Projectile) event.getDamager();
                double damage = 0D;
                CharacterDamageManager.ProjectileType type = null;
                // A bow-fired projectile carries the firing ItemStack as metadata; its material
                // name picks the damage type, and a crossbow firework is kept apart from a
                // crossbow arrow.
                if (projectile.hasMetadata("hero-fired-bow")) {
                    ItemStack weapon = (ItemStack) projectile.getMetadata("hero-fired-bow").get(0).value();
                    String nameType = weapon.getType().name();
                    if (nameType.equalsIgnoreCase("bow")) {
                        type = CharacterDamageManager.ProjectileType.ARROW;
                    } else if (nameType.equalsIgnoreCase("crossbow"))
                        type = (projectile.getType() == EntityType.FIREWORK) ? CharacterDamageManager.ProjectileType
                                .CROSSBOW_FIREWORK_ROCKET : CharacterDamageManager.ProjectileType.CROSSBOW_ARROW;
                    //bow enchants
                    int level = weapon.getEnchantmentLevel(Enchantment.ARROW_DAMAGE);
                    // Power adds per-level damage: level 2 at 1.5 per level gives 3 before the
                    // base damage is added.
                    if (level > 0) {
                        damage += level * damageManager.getEnchantmentDamage(Enchantment.ARROW_DAMAGE);
                    }
                }
                else {
                    // Without bow metadata the projectile's entity type is looked up in
                    // projectileMatches.
                    type = projectileMatches.get(projectile.getType());
                }

                // An unmapped projectile returns false with the vanilla damage untouched.
                if (type == null) {
                    return false;
                }
                damage += damageManager.getProjectileDamage(hero, type);
                damage *= damageManager.getProjectileMultiplier(hero, type, event.getEntity() instanceof Player);
                // Draw force from metadata scales the result, defaulting to 1: base 6 plus 3
                // enchant, multiplier 1, force 0.5 gives 4.5.
                float force = projectile.hasMetadata("hero-fired-bow-force") ? (float) projectile.getMetadata("hero-fired-bow-force").get(0).value() : 1;
                event.setDamage(force * damage);
                // The damage is set before the event is raised so listeners see the computed
                // value, and their value is then copied back.
                ProjectileDamageEvent damageEvent = new ProjectileDamageEvent(hero, pair.getLeft(), event);
                plugin.getServer().getPluginManager().callEvent(damageEvent);
                if (damageEvent.isCancelled()) {
                    event.setCancelled(true);
                    return true;
                }
                event.setDamage(damageEvent.getDamage());
                return false;
            }, (event, pair) -> {
                Hero hero = pair.getRight();
                LivingEntity defender = (LivingEntity) event.getEntity();
                CharacterDamageManager.EquippedWeaponStats stats = hero.getEquippedWeaponStats();
                double damage = 0D;
                // Only enchantments that apply to this defender add damage, at the per-level value
                // times the level: level 3 at 0.5 adds 1.5.
                for (Map.Entry<Enchantment, Integer> entry : stats.getWeapon().getEnchantments().entrySet()) {
                    if (ArmorUtil.DamageEnchant.isApplicable(entry.getKey(), defender))
                        damage += damageManager.getEnchantmentDamage(entry.getKey()) * entry.getValue();
                }
                Material type = stats.getWeapon().getType();
                damage += damageManager.getMeleeDamage(hero, type);
                // The multiplier is given whether the defender is a player, so PvP and PvE can
                // scale differently.
                damage *= damageManager.getMeleeMultiplier(hero, type, defender instanceof Player);
                // An optional swing-cooldown factor from the server scales down hits made before
                // the swing recharges.
                if (Heroes.properties.considerWeaponSwingCooldownForDamage) {
                    damage *= NMSHandler.getInterface().getCooldownDamageMultiplier(hero.getPlayer());
                }
                event.setDamage(damage);
                WeaponDamageEvent damageEvent = new WeaponDamageEvent(hero, pair.getLeft(), event);
                plugin.getServer().getPluginManager().callEvent(damageEvent);
                if (damageEvent.isCancelled()) {
                    event.setCancelled(true);
                    return true;
                }
                event.setDamage(damageEvent.getDamage());
                return false;
            }));
            // Used when tools are not allowed: an untrained weapon or bare hands multiply the
            // damage by the not-proficient modifier, so 8 with 0.5 gives 4.
            add(h -> !Heroes.properties.useToolsInPermittedWeapons, () -> (event, pair) -> {
                Hero hero = pair.getRight();
                Player player = hero.getPlayer();
                Material heldType = player.getInventory().getItemInMainHand().getType();
                if ((heldType == Material.AIR || Util.isWeapon(heldType)) && !hero.isAllowedByAnyClass(heldType)) {
                    event.setDamage(event.getDamage() * Heroes.properties.notProficientModifer);
                }
                return false;
            });
            // This step and the two after it have exclusive conditions, so at most one runs for
            // any setting of the two flags, and none when both are off.
            add(h -> Heroes.properties.useExperimentalFeatures && Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                Hero attacker = pair.getRight();
                LivingEntity entity = pair.getLeft().getEntity();
                float penetration = attacker.getEquippedWeaponStats().getPenetration();
                double mitigation = ArmorUtil.getArmourMitigationPercentage(entity);
                // Penetration lowers only armour mitigation: 0.4 armour with 0.25 penetration
                // keeps 1 - 0.4 * 0.75 = 0.7, so 10 becomes 7 before the enchant factor.
                double damage = event.getDamage() * (1D - mitigation * (1 - penetration)) * (1D - ArmorUtil
                        .getEnchantMitigation(entity, event.getCause()));
                event.setDamage(damage);
                return false;
            });
            add(h -> Heroes.properties.useExperimentalFeatures && !Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                Hero attacker = pair.getRight();
                float penetration = attacker.getEquippedWeaponStats().getPenetration();
                double damage = event.getDamage();
                // Without mitigation, penetration adds to the damage instead: 10 with 0.25 becomes
                // 12.5.
                event.setDamage(damage + (damage * penetration));
                return false;
            });
            // Plain multiplicative mitigation, like the monster case but with armour counted for
            // every cause.
            add(h -> !Heroes.properties.useExperimentalFeatures && Heroes.properties.mitigationEnabled, () -> (event, pair) -> {
                LivingEntity entity = pair.getLeft().getEntity();
                double damage = event.getDamage() * (1D - ArmorUtil.getArmourMitigationPercentage(entity))
                        * (1D - ArmorUtil.getEnchantMitigation(entity, event.getCause()));
                event.setDamage(damage);

                return false;
            });
            init(plugin);
        }

        /**
         * Reports whether any step cancelled the event.
         */
        @Override
        protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, Hero> pair) {
            return event.isCancelled();
        }
    }
}
