/*
 * Adjusts combat, death and healing around the game's own handling for the Heroes plugin. Every
 * uncancelled damage event goes to an EntityDamageHandler; afterwards, at MONITOR priority, this
 * listener reapplies armor-mitigated damage and, when experimental features are on, replaces
 * vanilla knockback with one based on the player's weapon. Projectiles shot by players are tagged
 * with the bow, the force and any crossbow firework owner for later damage events. It also renames
 * dispensed fireworks, sets arrow damage for non-player shooters, filters splash potions by ally
 * and thrower settings, and rescales player healing. The two potion-type sets are built once in
 * the constructor and read only by onPotionSplash; all settings come from the static
 * Heroes.properties.
 */
package com.caltevik.heroes.listeners.damage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.CombatEffect;
import com.caltevik.heroes.characters.effects.internal.SlainEffect;
import com.caltevik.heroes.characters.skill.VisualEffect;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.Properties;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class DamageHandler implements Listener {
    private final Heroes plugin;//NOSONAR
    private final EntityDamageHandler entityDamageHandler;//NOSONAR
    private final CharacterDamageManager damageManager;
    private final CharacterManager characterManager;
    /**
     * Potion types that make a splash count as helpful, so the ally-only rule in onPotionSplash
     * can keep it away from non-allies. Types in neither set mark the potion as neither helpful
     * nor harmful.
     */
    private final Set<PotionEffectType> beneficialPotionEffects;
    /**
     * Potion types that make a splash count as harmful, which turns on the thrower and ally
     * protection in onPotionSplash.
     */
    private final Set<PotionEffectType> harmfulPotionEffects;
    /**
     * Metadata key that onShootArrow puts on fireworks fired from a crossbow; its value is the
     * shooting player.
     */
    public static final String KEY_FIREWORK_OWNER = "Heroes$FireworkCrossbowOwner";
    /**
     * Display name that onFireworkDispense gives to every firework rocket leaving a dispenser.
     */
    public static final String DISPENSED_FIREWORK_NAME = "Heroes$DispenserFirework";
    /**
     * Metadata key whose value is the ItemStack of the bow that fired the projectile.
     */
    public static final String FIRED_BOW_META_KEY = "hero-fired-bow";
    /**
     * Metadata key whose value is the force reported by EntityShootBowEvent for the shot.
     */
    public static final String PROJECTILE_FORCE_META_KEY = "hero-fired-bow-force";

    public DamageHandler(Heroes plugin) {
        this.plugin = plugin;
        // This listener creates the EntityDamageHandler and owns it; onEntityDamageEvent is its
        // only user.
        entityDamageHandler = new EntityDamageHandler(plugin);
        damageManager = plugin.getDamageManager();
        characterManager = plugin.getCharacterManager();
        beneficialPotionEffects = new HashSet<>();
        harmfulPotionEffects = new HashSet<>();

        beneficialPotionEffects.add(PotionEffectType.DAMAGE_RESISTANCE);
        beneficialPotionEffects.add(PotionEffectType.INCREASE_DAMAGE);
        beneficialPotionEffects.add(PotionEffectType.DOLPHINS_GRACE);
        beneficialPotionEffects.add(PotionEffectType.FIRE_RESISTANCE);
        beneficialPotionEffects.add(PotionEffectType.ABSORPTION);
        beneficialPotionEffects.add(PotionEffectType.CONDUIT_POWER);
        beneficialPotionEffects.add(PotionEffectType.FAST_DIGGING);
        beneficialPotionEffects.add(PotionEffectType.HEAL);
        beneficialPotionEffects.add(PotionEffectType.HEALTH_BOOST);
        beneficialPotionEffects.add(PotionEffectType.INVISIBILITY);
        beneficialPotionEffects.add(PotionEffectType.JUMP);
        beneficialPotionEffects.add(PotionEffectType.LUCK);
        beneficialPotionEffects.add(PotionEffectType.NIGHT_VISION);
        beneficialPotionEffects.add(PotionEffectType.SATURATION);
        beneficialPotionEffects.add(PotionEffectType.SLOW_FALLING);
        beneficialPotionEffects.add(PotionEffectType.REGENERATION);
        beneficialPotionEffects.add(PotionEffectType.SPEED);
        beneficialPotionEffects.add(PotionEffectType.WATER_BREATHING);

        harmfulPotionEffects.add(PotionEffectType.BLINDNESS);
        harmfulPotionEffects.add(PotionEffectType.CONFUSION);
        harmfulPotionEffects.add(PotionEffectType.HARM);
        harmfulPotionEffects.add(PotionEffectType.HUNGER);
        harmfulPotionEffects.add(PotionEffectType.LEVITATION);
        harmfulPotionEffects.add(PotionEffectType.POISON);
        harmfulPotionEffects.add(PotionEffectType.SLOW);
        harmfulPotionEffects.add(PotionEffectType.SLOW_DIGGING);
        harmfulPotionEffects.add(PotionEffectType.WEAKNESS);
        harmfulPotionEffects.add(PotionEffectType.WITHER);
        harmfulPotionEffects.add(PotionEffectType.UNLUCK);
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageEvent(EntityDamageEvent event) {
        // This runs at NORMAL priority with ignoreCancelled, so firework damage cancelled at
        // LOWEST by onEarlyEntityDamageByEntityEvent never reaches the handler.
        entityDamageHandler.handle(event, null);
    }

    /**
     * A hero who dies leaves combat and loses the share of a level that leveling.exp-loss sets (or his
     * classes' expLoss, pvpExpLoss for a kill by a player); a kill by a player adds a slain stack
     * toward the death bonus. A player who is no loaded hero (an NPC whose hero is removed) is left
     * alone.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(EntityDeathEvent event) {
        // The containsHero check must come first, because getHero is only called after the player
        // is known to have a loaded hero.
        if (!(event.getEntity() instanceof Player) || !characterManager.containsHero((Player) event.getEntity())) {
            return;
        }
        Hero hero = characterManager.getHero((Player) event.getEntity());
        Player killer = event.getEntity().getKiller();
        hero.leaveCombat(CombatEffect.LeaveCombatReason.DEATH);
        hero.loseExpFromDeath(Heroes.properties.expLoss, killer != null);
        if (killer != null && Heroes.properties.deathBonusEnabled) {
            SlainEffect.applySlainStack(hero, killer);
        }
    }

    /**
     * Returns a new velocity rather than applying it. Horizontally it pushes the target away from
     * the attacker along the flat direction between them, scaled by 2 * strength - 0.5. Vertically
     * it lifts only a grounded target, capped at 0.4.
     */
    public static Vector calculateDifferentialKnockback(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation();
        double offsetX = attackerLoc.getX() - targetLoc.getX();
        double offsetZ = attackerLoc.getZ() - targetLoc.getZ();
        // Keeps rolling a random offset, each axis in (-0.01, 0.01), while the two stand within
        // 0.01 blocks horizontally (squared distance below 0.0001), so the direction is never a
        // zero vector.
        for (; offsetX * offsetX + offsetZ * offsetZ < 0.0001; offsetZ = (Math.random() - Math.random()) * 0.01) {
            offsetX = (Math.random() - Math.random()) * 0.01;
        }
        // Full knockback resistance (1.0) makes strength 0, which leaves the horizontal velocity
        // unchanged.
        knockbackStrength = (float) (knockbackStrength * (1.0 - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue()));
        Vector initialVec = target.getVelocity();
        Vector postVec = new Vector(offsetX, 0.0, offsetZ);
        postVec = postVec.length() < 0.0001 ? new Vector() : postVec.normalize();
        // Example: strength 0.5 with the attacker 3 blocks east gives postVec (1,0,0) and factor
        // 0.5, so X becomes vx - 0.5 (pushed west); if grounded, Y becomes min(0.4, vy + 0.5).
        return new Vector(knockbackStrength > 0.0F ? initialVec.getX() - postVec.getX() * (2.0F * knockbackStrength - 0.5) : initialVec.getX(),
                (target.isOnGround() ? Math.min(0.4, initialVec.getY() + (2.0F * knockbackStrength - 0.5)) : initialVec.getY()),
                knockbackStrength > 0.0F ? initialVec.getZ() - postVec.getZ() * (2.0F * knockbackStrength - 0.5) : initialVec.getZ());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPostEntityDamageEvent(EntityDamageByEntityEvent event) {
        Entity attacker = event.getDamager();
        Entity defender = event.getEntity();
        DamageCause cause = event.getCause();

        // The spell-target mark is used up here: it is removed and the method returns, so that hit
        // skips both the damage reapplication and the custom knockback.
        if (damageManager.isSpellTarget(defender)) {
            damageManager.removeSpellTarget(defender);
            return;
        }

        // Subtracting what armor and other modifiers removed makes the defender lose the raw
        // damage. Example: damage 10, final 6, health 20 gives health 16, and then the game
        // applies the 6. If health is 4 or less, nothing is subtracted.
        if (Heroes.properties.mitigationEnabled && defender instanceof LivingEntity) {
            LivingEntity livingDefender = (LivingEntity) defender;
            double difference = event.getDamage() - event.getFinalDamage();
            if (difference > 0) {
                double health = livingDefender.getHealth();
                if (health > difference) {
                    livingDefender.setHealth(health - difference);
                }
            }
        }
        // A hit with zero final damage, such as one fully absorbed, gets no custom knockback.
        if (event.getFinalDamage() == 0) {
            return;
        }

        if (!Heroes.properties.useExperimentalFeatures) return;
        if ((cause == DamageCause.ENTITY_ATTACK || cause == DamageCause.PROJECTILE) && defender.getType().isAlive() && attacker instanceof Player && defender instanceof LivingEntity) {
            Player playerAttacker = (Player) attacker;
            Hero attackerHero = characterManager.getHero(playerAttacker);

            float knockback = attackerHero.getEquippedWeaponStats().getKnockback();

            if (Heroes.properties.considerWeaponSwingCooldownForDamage) {
                // The swing-cooldown multiplier scales knockback down for a swing that is not
                // fully charged.
                knockback *= (float) NMSHandler.getInterface().getCooldownDamageMultiplier(playerAttacker);
            }

            // A knockback of exactly 0.5 returns early and leaves the velocity the game set alone,
            // as does a defender more than 3 blocks away (9 squared).
            if (knockback == 0.5F) return;
            if (defender.getLocation().distanceSquared(attacker.getLocation()) > 9.0D) return;

            if (defender instanceof Player) {
                Player defenderPlayer = (Player) defender;
                // A raised shield that is not on cooldown cuts the knockback to a quarter, for
                // example 1.0 down to 0.25.
                if (defenderPlayer.isBlocking() && !defenderPlayer.hasCooldown(Material.SHIELD)) {
                    knockback *= 0.25D;
                }
            }
            defender.setVelocity(calculateDifferentialKnockback((LivingEntity) defender, (LivingEntity) attacker, knockback));
        }
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        if (!(projectile instanceof Arrow)) {
            return;
        }
        // Arrow damage is only replaced while monster damage is overridden; otherwise arrows keep
        // the damage the game gave them.
        if (!damageManager.isMonsterDamageOverriden()) {
            return;
        }
        ProjectileSource source = projectile.getShooter();
        if (source instanceof LivingEntity) {
            // Arrows shot by players are left untouched here.
            if (source instanceof Player) {
                return;
            }
            ((Arrow) projectile).setDamage(characterManager.getMonster((LivingEntity) source).getDamage());
        } else {
            // Shooters that are not living entities use the configured PROJECTILE environmental
            // damage; when that is null, the arrow keeps its own damage.
            Double damage = damageManager.getEnvironmentalDamage(DamageCause.PROJECTILE);
            if (damage != null) {
                ((Arrow) projectile).setDamage(damage);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShootArrow(EntityShootBowEvent event) {
        // Only projectiles shot by players are tagged.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        ItemStack bowItem = event.getBow();
        Entity projectile = event.getProjectile();

        // Add firework tracker metadata for later damage event
        if (Properties.SUBVERSION > 13) {
            // The crossbow is matched by the name of its namespaced key, and only when
            // Properties.SUBVERSION is above 13.
            if (bowItem.getType().getKey().getKey().equalsIgnoreCase("crossbow")
                    && projectile instanceof Firework) {
                projectile.setMetadata(KEY_FIREWORK_OWNER, new FixedMetadataValue(plugin, event.getEntity()));
            }
        }

        // Every projectile a player fires carries the bow item and the shot force, so a later
        // damage event can read them back.
        event.getProjectile().setMetadata(FIRED_BOW_META_KEY, new FixedMetadataValue(plugin, bowItem));
        event.getProjectile().setMetadata(PROJECTILE_FORCE_META_KEY, new FixedMetadataValue(plugin, event.getForce()));
    }

    @EventHandler
    public void onFireworkDispense(BlockDispenseEvent event) {
        ItemStack item = event.getItem();
        if (item.getType() != Material.FIREWORK_ROCKET) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(DISPENSED_FIREWORK_NAME);
        item.setItemMeta(meta);

        event.setItem(item);
    }

    /**
     * LOWEST priority runs before the other damage handlers, so cancelling damage from a firework
     * that VisualEffect marks as instant keeps every ignoreCancelled handler from seeing it.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onEarlyEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Firework) {
            Firework firework = (Firework) event.getDamager();
            if (VisualEffect.isInstantFirework(firework)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent event) {
        if (!Heroes.properties.modifySplashPotionsEffectedEntitiesEnabled) {
            return;
        }
        // Only splashes thrown by a player that reach at least one entity are filtered.
        if (event.getAffectedEntities().isEmpty() || !(event.getPotion().getShooter() instanceof Player)) {
            return;
        }
        ThrownPotion potion = event.getPotion();
        ProjectileSource source = potion.getShooter();
        if (!(source instanceof LivingEntity)) {
            return;
        }
        CharacterTemplate character = characterManager.getCharacter((LivingEntity) source);
        boolean protectThrower = Heroes.properties.modifySplashPotionsProtectThrower;
        boolean protectAllies = Heroes.properties.modifySplashPotionsProtectAllies;
        boolean allyOnlyPositiveEffects = Heroes.properties.modifySplashPotionsAllyOnlyPositiveEffects;

        boolean beneficial = false;
        boolean harmful = false;
        // One potion can count as both helpful and harmful, for example poison plus speed.
        for (PotionEffect effect : potion.getEffects()) {
            if (beneficialPotionEffects.contains(effect.getType())) {
                beneficial = true;
            } else if (harmfulPotionEffects.contains(effect.getType())) {
                harmful = true;
            }
        }

        // The branches are checked in order, and any match sets that entity's intensity to 0.
        // Example: a poison-and-speed potion with ally protection and ally-only positive effects
        // on reaches nobody, because allies are protected from the poison and non-allies are
        // denied the speed.
        for (LivingEntity entity : event.getAffectedEntities()) {
            if (harmful && protectAllies && character.isAlliedTo(entity)) {
                event.setIntensity(entity, 0.0D);
            } else if (harmful && protectThrower && entity.getUniqueId().equals(character.getUUID())) {
                event.setIntensity(entity, 0.0D);
            } else if (beneficial && allyOnlyPositiveEffects && !character.isAlliedTo(entity)) {
                event.setIntensity(entity, 0.0D);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityRegainHealth(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        double amount = event.getAmount();
        Player player = (Player) event.getEntity();
        double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Only SATIATED, MAGIC and CUSTOM healing is rescaled against the player's max health;
        // every other reason keeps the amount the event had.
        switch (event.getRegainReason()) {
            case SATIATED:
                double healPercent = Heroes.properties.foodHealPercent;
                // Example: max health 500 and foodHealPercent 0.05 give 25.
                amount = Math.ceil(maxHealth * healPercent);
                break;
            case MAGIC:
                healPercent = amount / 6.0;
                // Example: amount 4, potHealthPerTier 0.1 and max health 200 give ceil(4 / 6 * 0.1
                // * 200) = 14.
                amount = Math.ceil(healPercent * Heroes.properties.potHealthPerTier * maxHealth);
                break;
            case CUSTOM:
                healPercent = amount / 20.0;
                // The amount is treated as a share of 20. Example: amount 5 with max health 300
                // gives 75.
                amount = Math.ceil(maxHealth * healPercent);
                break;
            default:
                break;
        }
        event.setAmount(amount);
    }
}
