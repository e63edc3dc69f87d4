/*
 * Rewrites Bukkit damage, projectile, splash-potion and health-regain events using the plugin's
 * configured damage rules. The constructor fills an EnumMap from each DamageCause to a
 * DamageCauseHandler. onEntityDamage uses the skill handler when the damage manager lists the
 * entity as a spell target; otherwise it uses the mapped handler, or a no-op fallback for unmapped
 * causes. It then applies ally, summon, PvP, creative, invulnerability and no-damage-tick checks.
 * The bow and launch listeners stamp projectiles with metadata that the direct handler reads
 * later. BasicHandler stores per-cause invulnerability timestamps as entity metadata and queues
 * each event for InvulnTickChecker, which runs every tick.
 */
package com.caltevik.heroes.listeners;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.HeroAttackDamageCause;
import com.caltevik.heroes.api.HeroDamageCause;
import com.caltevik.heroes.api.HeroSkillDamageCause;
import com.caltevik.heroes.api.SkillUseInfo;
import com.caltevik.heroes.api.events.CharacterDamageEvent;
import com.caltevik.heroes.api.events.HeroesDamageEvent;
import com.caltevik.heroes.api.events.MythicDamageEvent;
import com.caltevik.heroes.api.events.ProjectileDamageEvent;
import com.caltevik.heroes.api.events.SkillDamageEvent;
import com.caltevik.heroes.api.events.WeaponDamageEvent;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.CustomNameManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.Burning;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.characters.skill.VisualEffect;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.ui.EntityHealthDisplay;
import com.caltevik.heroes.util.ArmorUtil;
import com.caltevik.heroes.util.EquipmentUtil;
import com.caltevik.heroes.util.FireworkUtil;
import com.caltevik.heroes.util.Pair;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.RegionUtil;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.ComplexEntityPart;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Heroes damage listener
 */
@Deprecated
public class HDamageListener implements Listener {
    /**
     * onShootArrow stores the bow ItemStack under this key on every projectile a player shoots.
     * The direct handler reads entry 0 back to add Power damage, so the value may be null when the
     * event carried no bow.
     */
    public static final String FIRED_BOW_META_KEY = "hero-fired-bow";
    /**
     * Stores the EntityShootBowEvent force as a float. The direct handler multiplies player
     * projectile damage by it and falls back to 1.0 when the key is absent.
     */
    public static final String PROJECTILE_FORCE_META_KEY = "hero-fired-bow-force";
    public static final String PROJECTILE_DAMAGE_META_KEY = "hero-original-damage";
    /**
     * Name of the effect that is removed from a hero when they land a melee or projectile hit, and
     * when they take positive damage in onEntityDamage.
     */
    public static final String FOOD_HEAL_EFFECT = "FoodHeal";

    private final Heroes plugin;
    private final NMSHandler nmsHandler;
    private final CharacterDamageManager damageManager;
    private final CharacterManager characterManager;

    /**
     * Filled once in the constructor. Causes not in the map fall to unhandled. DRAGON_BREATH,
     * FLY_INTO_WALL, HOT_FLOOR, CRAMMING, DRYOUT and CUSTOM are registered only when the server
     * subversion or the presence of MythicMobs allows it.
     */
    private final Map<DamageCause, DamageCauseHandler> handlers;
    /**
     * Shared with every BasicHandler, which pushes each damaged entity and its event onto this
     * checker's queue.
     */
    private final InvulnTickChecker invulnChecker;
    /**
     * Replaces the map lookup for any entity registered as a spell target, whatever the cause.
     * handleMythicDamageEvent also calls it directly after registering the target.
     */
    private final DamageCauseHandler skillHandler;
    /**
     * A no-op whose handlesApi is false, so for players hit by an unmapped cause onEntityDamage
     * still fires CharacterDamageEvent and records a HeroDamageCause.
     */
    private final DamageCauseHandler unhandled;
    private String durabilityPrefix;
    /**
     * Set in the constructor from whether a plugin named MythicMobs is loaded. It gates the CUSTOM
     * handler and the skill-metadata check at the top of the direct handler.
     */
    private boolean isMythicMobsEnabled = false;

    public HDamageListener(Heroes plugin) {

        this.plugin = plugin;
        this.damageManager = plugin.getDamageManager();
        this.characterManager = plugin.getCharacterManager();

        invulnChecker = new InvulnTickChecker();
        // Runs after a 1-tick delay and then every tick, so events queued during one tick's damage
        // handling are examined on the next tick.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, invulnChecker, 1, 1);

        nmsHandler = NMSHandler.getInterface();

        handlers = new EnumMap<>(DamageCause.class);

        // Flat damage causes
        DamageCauseHandler flatHandler = new BasicHandler(false);
        // Flat handlers use the configured environmental damage as hit points, minus enchant
        // mitigation. Any EffectType passed in makes a character with that effect immune, and the
        // hit is cancelled.
        handlers.put(DamageCause.CONTACT, flatHandler);
        handlers.put(DamageCause.LIGHTNING, new BasicHandler(false, EffectType.RESIST_LIGHTNING));
        handlers.put(DamageCause.POISON, new BasicHandler(false, EffectType.RESIST_POISON));
        handlers.put(DamageCause.WITHER, new BasicHandler(false, EffectType.RESIST_WITHER));

        // Percent Damage causes
        DamageCauseHandler percentHandler = new BasicHandler(true);
        // Percent handlers treat the configured value as a fraction of max health. For example,
        // 0.1 with no enchant mitigation and 30 max health deals 3.0. WATER_BREATHING makes
        // drowning fully resisted.
        handlers.put(DamageCause.DROWNING, new BasicHandler(true, EffectType.WATER_BREATHING));
        handlers.put(DamageCause.MELTING, percentHandler);
        handlers.put(DamageCause.SUFFOCATION, percentHandler);
        handlers.put(DamageCause.VOID, percentHandler);

        // Scaled damage that should include magic damage
        DamageCauseHandler scaledHandler = new ScaledHandler();
        // ScaledHandler multiplies the vanilla event damage by the configured value and by max
        // health, with no enchant mitigation. For example, vanilla 4, configured 0.05 and max
        // health 20 give 4 × 0.05 × 20 = 4.0.
        handlers.put(DamageCause.BLOCK_EXPLOSION, scaledHandler);

        // Entity explosions are scaled like block explosions, except creepers (when creeper damage
        // is overridden) and fireworks, which return early with their own amounts.
        handlers.put(DamageCause.ENTITY_EXPLOSION, new ScaledHandler() {
            @Override
            public void handle(EntityDamageEvent event) {
                // Creeper and firework explosions get their own damage handling.
                if (event.getEntity() instanceof LivingEntity && event instanceof EntityDamageByEntityEvent) {
                    EntityDamageByEntityEvent entityDamageByEntityEvent = (EntityDamageByEntityEvent) event;
                    Entity damager = entityDamageByEntityEvent.getDamager();
                    // The creeper's Monster damage replaces the event damage as-is. No scaling,
                    // resistance or invulnerability check is applied on this path.
                    if (damager instanceof Creeper && plugin.getDamageManager().isCreeperDamageOverridden()) {
                        Creeper creeper = (Creeper) damager;
                        Monster monster = plugin.getCharacterManager().getMonster(creeper);
                        event.setDamage(monster.getDamage());
                        return;
                    }

                    if (damager instanceof Firework) {
                        LivingEntity defender = (LivingEntity) event.getEntity();
                        Firework firework = (Firework) damager;

                        // Dispensed fireworks are checked first because RESIST_FIREWORK_EXPLOSION
                        // only cancels fireworks that did not come from a dispenser.
                        boolean fireworkFromDispenser = FireworkUtil.fireworkWasDispensed(firework);
                        CharacterTemplate targetCT = plugin.getCharacterManager().getCharacter(defender);
                        // Disable firework damage if resisted
                        if (targetCT.hasEffectType(EffectType.RESIST_FIREWORK_EXPLOSION) && !fireworkFromDispenser) {
                            event.setCancelled(true);
                            return;
                        }
                        Hero attacker = null; // can only be dispensed or from a Hero
                        // Looking up who fired the crossbow only happens above subversion 13. On
                        // older servers the attacker stays null, so the configured FIREWORK_ROCKET
                        // item damage applies.
                        if (Properties.SUBVERSION > 13) {
                            // if dispensed, no name, this is cool.
                            if (!fireworkFromDispenser) {
                                String fireworkCrossbowerName = FireworkUtil.getFireworkCrossbowerName(firework);

                                if (fireworkCrossbowerName != null) { // should always be found, but who knows!
                                    attacker = getHeroFromPlayerName(plugin, fireworkCrossbowerName);
                                }
                            }
                        }

                        // A firework traced to an online hero gets 0.0 here, which the check below
                        // turns into a cancelled event. Any other firework uses the configured
                        // item damage, and a missing or non-positive value also cancels.
                        Double damage = null;
                        if (attacker != null) { // if this was fired by Player, remove configurations
                            damage = 0.0;
                        } else { // get the item damage
                            damage = plugin.getDamageManager().getItemDamage(Material.FIREWORK_ROCKET);
                        }

                        if (damage == null || damage <= 0.0) { // null or less? no explosion!
                            event.setCancelled(true); // doesn't hurt anyone
                        } else {
                            event.setDamage(damage);
                        }
                        return;
                    }
                }


                // not a creeper or firework explosion, scale as usual
                super.handle(event);
            }
        });
        // Fall damage is scaled like other scaled causes, and SAFEFALL gives full immunity through
        // BasicHandler's resist check.
        handlers.put(DamageCause.FALL, new ScaledHandler(EffectType.SAFEFALL));
        handlers.put(DamageCause.FALLING_BLOCK, scaledHandler);
        handlers.put(DamageCause.MAGIC, scaledHandler);
        handlers.put(DamageCause.THORNS, scaledHandler);

        // Fire
        handlers.put(DamageCause.FIRE, new PercentFireHandler(DamageCause.FIRE_TICK));
        // FIRE_TICK is flat, and each Burning effect on the target multiplies it. FIRE and LAVA
        // are percent-based and share invulnerability flags with the causes listed in their
        // constructors.
        handlers.put(DamageCause.FIRE_TICK, new FireTickHandler());
        // A LAVA hit also stamps the FIRE and FIRE_TICK flags 51 ms ahead, so fire and fire-tick
        // hits landing inside the same window are cancelled rather than stacked.
        handlers.put(DamageCause.LAVA, new PercentFireHandler(DamageCause.FIRE, DamageCause.FIRE_TICK));

        handlers.put(DamageCause.STARVATION, new DamageCauseHandler(false) {
            @Override
            public void handle(EntityDamageEvent event) {
                // While food is enabled, starvation never deals damage. Otherwise it is treated as
                // a percent-of-max-health cause through the shared percent handler.
                if (Heroes.properties.foodEnabled) {
                    event.setCancelled(true);
                } else {
                    percentHandler.handle(event);
                }
            }
        });
        handlers.put(DamageCause.SUICIDE, new DamageCauseHandler(false) {
            @Override
            public void handle(EntityDamageEvent event) {
                // Only players are touched; suicide damage to other entities keeps its vanilla
                // amount.
                if (event.getEntity() instanceof Player) {
                    Player player = (Player) event.getEntity();
                    // When the player's last damage came from an entity, the death is re-credited
                    // to that entity. The last cause is rewritten as an ENTITY_ATTACK for the
                    // current health, lethal damage is dealt from the damager, and this event is
                    // cancelled. Otherwise the suicide damage is set to the player's current
                    // health.
                    if (player.getLastDamageCause() instanceof EntityDamageByEntityEvent) {
                        Entity lastDamager = ((EntityDamageByEntityEvent) player.getLastDamageCause()).getDamager();
                        player.setLastDamageCause(new EntityDamageByEntityEvent(lastDamager, player, EntityDamageEvent.DamageCause.ENTITY_ATTACK, player.getHealth()));
                        player.damage(player.getHealth(), lastDamager);
                        event.setCancelled(true);
                    } else {
                        event.setDamage(((Player) event.getEntity()).getHealth());
                    }
                }
            }
        });
        isMythicMobsEnabled = plugin.getServer().getPluginManager().getPlugin("MythicMobs") != null;
        if (isMythicMobsEnabled) {
            handlers.put(DamageCause.CUSTOM, new DamageCauseHandler(false) {

                @Override
                public void handle(EntityDamageEvent event) {
                    if (event instanceof EntityDamageByEntityEvent) {
                        EntityDamageByEntityEvent e = (EntityDamageByEntityEvent) event;
                        // CUSTOM damage is only rerouted when it is non-zero, the damager carries
                        // "doing-skill-damage" metadata and the victim carries "skill-damage".
                        // Every other CUSTOM event passes through unchanged.
                        if (e.getDamage() != 0 && e.getDamager().hasMetadata("doing-skill-damage") && e.getEntity().hasMetadata("skill-damage")) {
                            handleMythicDamageEvent(e);
                        }
                    }
                }

            });
        }
        // Handles melee, projectile and dragon-breath damage. handlesApi is true because this
        // handler fires WeaponDamageEvent or ProjectileDamageEvent itself and records a
        // HeroAttackDamageCause, so onEntityDamage skips its own CharacterDamageEvent and cause
        // for these hits.
        DamageCauseHandler direct = new DamageCauseHandler(true) {
            @Override
            public void handle(EntityDamageEvent event) {
                if (event.getDamage() == 0) { // nothing to do for zero damage
                    return;
                }
                Entity attacker = null;
                Entity defender = null;
                if (event instanceof EntityDamageByEntityEvent) {
                    EntityDamageByEntityEvent e = (EntityDamageByEntityEvent) event;
                    attacker = e.getDamager();
                    defender = e.getEntity();

                    // Hits carrying the MythicMobs skill markers are handed off entirely and skip
                    // all melee and projectile processing below.
                    if (isMythicMobsEnabled && attacker.hasMetadata("doing-skill-damage") && defender.hasMetadata("skill-damage")) {
                        handleMythicDamageEvent(e);
                        return;
                    }
                }
                CharacterDamageManager.EquippedWeaponStats equippedWeapon = null;
                CharacterTemplate character = null;
                // attacker is only non-null when the event is an EntityDamageByEntityEvent, so
                // defender is also set in every branch below.
                if (attacker instanceof Player) {
                    Player player = (Player) attacker;
                    character = plugin.getCharacterManager().getCharacter(player);

                    Hero hero = (Hero) character;
                    ItemStack heldItem = player.getInventory().getItemInMainHand();
                    Material held = heldItem.getType();
                    double proficiencyModifier = 1;
                    // An empty hand that no class allows gets the not-proficient modifier only
                    // when tool use in permitted weapons is off. In that mode a disallowed weapon
                    // also gets the modifier instead of being blocked.
                    if (held == Material.AIR && !hero.isAllowedByAnyClass(Material.AIR) && !Heroes.properties.useToolsInPermittedWeapons) {
                        proficiencyModifier = Heroes.properties.notProficientModifer;
                    }
                    if (held == Material.AIR || Util.isWeapon(held)) {
                        if (!hero.isAllowedByAnyClass(held)) {
                            if (!Heroes.properties.useToolsInPermittedWeapons) {
                                proficiencyModifier = Heroes.properties.notProficientModifer;
                            } else {
                                // With useToolsInPermittedWeapons on, a disallowed non-air weapon
                                // is moved out of the held slot and the hit is cancelled. A bare
                                // hand is never moved.
                                if (held != Material.AIR) {

                                    if (Heroes.properties.showNotTrainedUseMessage) {
                                        player.sendMessage(EquipmentUtil.getAreNotTrainedItemUseMessage(hero, held, false, false));
                                    }
                                    Util.moveItem(hero, player.getInventory().getHeldItemSlot(), heldItem);
                                    event.setCancelled(true);
                                    return;
                                }
                            }
                        }
                    }

                    equippedWeapon = hero.getEquippedWeaponStats();
                    // The reach limit applies only with experimental features on and only to
                    // reaches below 3. For example, reach 2.5 with the two entities 2.8 blocks
                    // apart cancels the hit and zeroes its damage.
                    float reach = equippedWeapon.getReach();

                    // Check for weapon-specific reach values.
                    if (Heroes.properties.useExperimentalFeatures && reach < 3 && attacker.getLocation().distance(defender.getLocation()) > reach) {
                        event.setCancelled(true);
                        event.setDamage(0D);
                        return;
                    }

                    // If the defender is not an instance of a living entity, we're done as there's no work left.
                    if (!(defender instanceof LivingEntity)) {
                        return;
                    }

                    // Allies are left as they are.
                    if (hero.isAlliedTo((LivingEntity) defender)) {
                        // Returning here leaves the vanilla damage on the event. onEntityDamage
                        // cancels allied hits afterwards anyway through its own isAlliedTo check.
                        return;
                    }

                    // Remove FoodHeal Effect
                    if (character.hasEffect(FOOD_HEAL_EFFECT)) {
                        character.removeEffect(character.getEffect(FOOD_HEAL_EFFECT));
                    }

                    // A stunned hero cannot deal melee damage; checking after the FoodHeal removal
                    // means that effect is still lost.
                    if (hero.hasEffectType(EffectType.STUN)) {
                        event.setCancelled(true);
                        return;
                    }

                    ItemStack mainhand = player.getInventory().getItemInMainHand();
                    // Melee damage = configured damage for the held material × proficiency
                    // modifier + enchant bonus, then × the swing-cooldown multiplier if enabled.
                    // For example, 6 base, modifier 0.5 and Sharpness II at 1.0 per level give 3 +
                    // 2 = 5.
                    Double newDamage = damageManager.getMeleeDamage(hero, mainhand.getType());
                    // If this was set, modify the damage accordingly.
                    newDamage *= proficiencyModifier;

                    // Get additional damage from enchants
                    newDamage += getExtraEnchantDamage(mainhand, (LivingEntity) defender);

                    if (Heroes.properties.considerWeaponSwingCooldownForDamage) {
                        newDamage *= NMSHandler.getInterface().getCooldownDamageMultiplier(((Player) attacker));
                    }

                    event.setDamage(newDamage);

                } else if (attacker instanceof LivingEntity) {

                    // With monster damage overridden, the Monster's configured damage replaces
                    // vanilla damage. A value of -1 keeps the vanilla amount.
                    if (damageManager.isMonsterDamageOverriden()) {
                        character = plugin.getCharacterManager().getMonster((LivingEntity) attacker);
                        double monsterDamage = ((Monster) character).getDamage();
                        if (monsterDamage != -1) {
                            event.setDamage(monsterDamage);
                        }
                    }

                } else if (attacker instanceof Projectile) {
                    // For projectiles, attacker is rebound to a living shooter, so character and
                    // the recorded damage cause refer to the shooter. Projectiles without a living
                    // shooter keep their vanilla damage.
                    Projectile projectile = (Projectile) attacker;
                    if (projectile.getShooter() instanceof LivingEntity) {
                        attacker = (Entity) projectile.getShooter();
                        character = plugin.getCharacterManager().getCharacter((LivingEntity) attacker);

                        if (attacker instanceof Player) {

                            // Remove FoodHeal Effect
                            if (character.hasEffect(FOOD_HEAL_EFFECT)) {
                                character.removeEffect(character.getEffect(FOOD_HEAL_EFFECT));
                            }

                            // Player projectile damage starts at zero and only gains the bow's
                            // Power bonus, then is scaled by draw force. For example, Power III at
                            // 0.5 per level with force 0.8 gives 1.5 × 0.8 = 1.2. A shot with no
                            // bow metadata or no Power deals 0.
                            ItemStack weapon = (projectile.hasMetadata(FIRED_BOW_META_KEY)) ? (ItemStack) projectile.getMetadata(FIRED_BOW_META_KEY).get(0).value() : null;
                            double extraDamage = 0.0D;
                            if (weapon != null && weapon.getType().equals(Material.BOW)) {
                                extraDamage = getExtraBowDamage(weapon);
                            }

                            boolean fromCrossbow = (weapon != null && Properties.SUBVERSION > 13) ? weapon.getType().getKey().getKey().equalsIgnoreCase("crossbow") : false;

                            Double projectileDamage = 0.0D;

                            projectileDamage += extraDamage;

                            // This is used to determine projectile damage
                            float force = 1.0F;
                            if (projectile.hasMetadata(PROJECTILE_FORCE_META_KEY)) {
                                force = (float) projectile.getMetadata(PROJECTILE_FORCE_META_KEY).get(0).value();
                            }

                            event.setDamage(force * projectileDamage);

                        } else if (projectile.getType() != EntityType.ARROW) {
                            // Non-player shooters use their Monster damage for non-arrow
                            // projectiles. Arrows keep the damage onProjectileLaunch already set
                            // at launch.
                            event.setDamage(((Monster) character).getDamage());
                        }
                    }
                }

                // Under experimental features, the penetration share of a player's melee damage is
                // taken out before the API event and mitigation, then added back after enchant
                // mitigation. For example, raw 10 with penetration 0.3 sends 7 through the event
                // and armor steps and adds 3 afterwards.
                double rawDamage = event.getDamage();
                double penetrationAmount = 0.0;
                if (Heroes.properties.useExperimentalFeatures && event instanceof EntityDamageByEntityEvent) {
                    final EntityDamageByEntityEvent entityDamageEvent = (EntityDamageByEntityEvent) event;
                    attacker = entityDamageEvent.getDamager();
                    if (attacker instanceof Player) {
                        if (equippedWeapon != null) {
                            float penetration = equippedWeapon.getPenetration();
                            if (penetration > 0) {
                                penetrationAmount = rawDamage * penetration;
                                event.setDamage(rawDamage - penetrationAmount);
                            }
                        }
                    } else if (attacker instanceof Projectile) {
                        // Reloads attacker from the event so the HeroAttackDamageCause recorded at
                        // the end names the projectile's shooter.
                        attacker = (Entity) ((Projectile) attacker).getShooter();
                    }
                }

                // Check HeroesDamageEvents.
                if (defender instanceof LivingEntity) {
                    final LivingEntity livingDefender = (LivingEntity) defender;
                    // character is only set when the event is an EntityDamageByEntityEvent, so the
                    // cast below holds. The listener's damage is copied back before the cancel
                    // check, so a cancelled event still carries the modified amount.
                    if (character != null && !event.isCancelled()) {
                        final EntityDamageByEntityEvent damageByEntityEvent = (EntityDamageByEntityEvent) event;
                        final HeroesDamageEvent heroesDamageEvent = (damageByEntityEvent.getDamager() instanceof Projectile) ? new ProjectileDamageEvent(character, plugin.getCharacterManager().getCharacter(livingDefender), damageByEntityEvent) : new WeaponDamageEvent(character, plugin.getCharacterManager().getCharacter(livingDefender), damageByEntityEvent);
                        plugin.getServer().getPluginManager().callEvent(heroesDamageEvent);

                        event.setDamage(heroesDamageEvent.getDamage());

                        if (heroesDamageEvent.isCancelled()) {
                            event.setCancelled(true);
                            return;
                        }
                    }

                    // Custom armor mitigation is subtracted only when mitigation is enabled and
                    // applies to this cause. Enchant mitigation is subtracted for every living
                    // defender, followed by the penetration share.
                    if (Heroes.properties.mitigationEnabled && ArmorUtil.isGlobalMitigationOverrideApplicableTo(event.getCause())) {
                        event.setDamage(event.getDamage() - ArmorUtil.getCustomArmorMitigation(livingDefender, event.getCause(), event.getDamage()));
                    }
                    event.setDamage(event.getDamage() - ArmorUtil.getEnchantMitigation(livingDefender, event.getCause())
                            + penetrationAmount);
                }


                // If the defender is a player, we have some stuff to do!
                if (defender instanceof Player) {
                    // The recorded cause carries the final post-mitigation damage and the resolved
                    // attacker, which is null for hits that are not entity-on-entity.
                    final Hero hero = plugin.getCharacterManager().getHero((Player) event.getEntity());
                    hero.setLastDamageCause(new HeroAttackDamageCause(event.getDamage(), event.getCause(), attacker));
                }
            }

            private double getPreviousDamageModifiers(double originalEventDamage, double currentEventDamage, String s) {
                double modifier = 1;

                if (originalEventDamage <= 0 || originalEventDamage == currentEventDamage) {
                    return modifier;
                }

                modifier = currentEventDamage / originalEventDamage;
                Heroes.log(Level.INFO, s + modifier);
                return modifier;

            }
        };
        handlers.put(DamageCause.ENTITY_ATTACK, direct);
        handlers.put(DamageCause.PROJECTILE, direct);

        // Damage that is for skills only
        skillHandler = new DamageCauseHandler(true) {
            // Applies to any cause once the victim is a registered spell target. Skill info comes
            // from the damage manager's target registry, and ARMOR_PIERCING skills skip armor,
            // enchant and magic-resist reductions.
            @Override
            public void handle(EntityDamageEvent event) {
                final Entity defender = event.getEntity();
                final DamageCause cause = event.getCause();
                final SkillUseInfo skillInfo = damageManager.getSpellTargetInfo(defender);
                final Skill skill = skillInfo.getSkill();

                final boolean isDirect = cause == DamageCause.ENTITY_ATTACK || cause == DamageCause.PROJECTILE;
                final boolean isPiercing = skill.isType(SkillType.ARMOR_PIERCING);

                // Zero-damage melee or projectile hits are ignored. Non-direct causes continue
                // even at zero so resistance checks and listeners still run.
                if (isDirect && event.getDamage() == 0) {
                    return;
                }

                if (!(event instanceof EntityDamageByEntityEvent) || !(defender instanceof LivingEntity)) {
                    return;
                }
                final LivingEntity livingDefender = (LivingEntity) defender;
                // A resisted skill cancels the hit. The resist message goes only to the defender
                // when they have SILENT_ACTIONS; otherwise it is broadcast around the defender's
                // location.
                final CharacterTemplate defenderCT = plugin.getCharacterManager().getCharacter(livingDefender);

                // Check to see if the defending CharacterTemplate resisted this skill's use
                if (resistanceCheck(defenderCT, skill)) {
                    // Currently simply check for the use of the SILENT_ACTIONS effectType.
                    if (defenderCT.hasEffectType(EffectType.SILENT_ACTIONS)) {
                        if (defender instanceof Player) {
                            Translate.message(defender, "skill.resisted", CustomNameManager.getName(defender), skill.getName());
                        }
                    } else {
                        skill.broadcast(defender.getLocation(), Translate.get("skill.resisted"), CustomNameManager.getName(defender), skill.getName());
                    }
                    event.setCancelled(true);
                    return;
                }

                // Let listeners modify or cancel the skill damage.
                final SkillDamageEvent skillDamageEvent = new SkillDamageEvent(defenderCT, event.getDamage(), skillInfo);
                // The event is built from the damage already on the Bukkit event. If a listener
                // cancels it, the hit is cancelled before any mitigation runs.
                plugin.getServer().getPluginManager().callEvent(skillDamageEvent);

                if (skillDamageEvent.isCancelled()) {
                    event.setCancelled(true);
                    return;
                }

                // Set the damage
                event.setDamage(skillDamageEvent.getDamage());

                // For non-piercing skills: custom armor mitigation applies if enabled and
                // applicable; otherwise direct causes use the NMS post-armor value and other
                // causes get no armor step. Enchant mitigation is subtracted in every non-piercing
                // case.
                if (!isPiercing) {
                    if (Heroes.properties.mitigationEnabled && ArmorUtil.isGlobalMitigationOverrideApplicableTo(event.getCause())) { // do we use custom mitigation math?
                        event.setDamage(event.getDamage() - ArmorUtil.getCustomArmorMitigation(livingDefender, event.getCause(), event.getDamage()));
                    } else if (isDirect) { // or do we use this shortcut for non-piercing weapon damage types?
                        event.setDamage(NMSHandler.getInterface().getPostArmorDamage(livingDefender, event.getDamage()));
                    }
                    event.setDamage(event.getDamage() - ArmorUtil.getEnchantMitigation(livingDefender, event.getCause()));
                }

                // If the defender is a player, we have some stuff to do!
                if (defender instanceof Player) {
                    final Player defenderPlayer = (Player) defender;

                    // Magic resist is a fraction of damage. For example, a resist of 0.25 on 8
                    // damage leaves 8 × 0.75 = 6. Only player defenders get it, and direct or
                    // piercing skills bypass it.
                    if (!isDirect && !isPiercing) { // Magic resist only applies to non-direct and non-piercing
                        event.setDamage(event.getDamage() * (1 - ((Hero) defenderCT).getMagicResistsValue()));
                    }
                    // The cause records the caster's entity and the skill, so later death handling
                    // can credit the skill user rather than the immediate damager.
                    final HeroDamageCause damageCause = new HeroSkillDamageCause(event.getDamage(), cause, skillInfo.getCharacter().getEntity(), skill);
                    ((Hero) defenderCT).setLastDamageCause(damageCause);

                    // Reduce the durability of armor if configured
                    if (Heroes.properties.skillsCauseDamageToArmor) {
                        // When enabled, each equipped piece whose type name is in Util.armors
                        // loses 1 durability per skill hit. Empty slots and non-armor items are
                        // skipped.
                        for (final ItemStack armorPiece : defenderPlayer.getInventory().getArmorContents()) {
                            if (armorPiece == null || !Util.armors.contains(armorPiece.getType().name())) {
                                continue;
                            }
                            Util.manuallyDamageItemDurability(defenderPlayer, armorPiece, 1);
                        }
                    }
                }
            }
        };
        // These causes do not exist on older API versions, so they are registered only when the
        // subversion shows the server has them.
        if (Properties.SUBVERSION >= 9) {
            handlers.put(DamageCause.DRAGON_BREATH, direct);
            handlers.put(DamageCause.FLY_INTO_WALL, scaledHandler);
        }
        if (Properties.SUBVERSION >= 10) {
            handlers.put(DamageCause.HOT_FLOOR, new PercentFireHandler());
        }
        if (Properties.SUBVERSION >= 11) {
            handlers.put(DamageCause.CRAMMING, percentHandler);
        }
        if (Properties.SUBVERSION > 12) {

            handlers.put(DamageCause.DRYOUT, new BasicHandler(false));
        }
        // Will catch the rest but won't handle them
        unhandled = new DamageCauseHandler(false) {
            // Leaves unmapped causes untouched, so onEntityDamage's ally, PvP and invulnerability
            // checks still apply to them.
            @Override
            public void handle(EntityDamageEvent event) {
            }
        };
    }

    /**
     * If the damage manager holds pending script skill info for the attacker's UUID, that entry is
     * consumed, the defender is registered as a spell target, and the skill handler processes the
     * hit. Otherwise a MythicDamageEvent is fired and its damage or cancellation is copied back.
     * Non-living pairs are left unchanged.
     */
    private void handleMythicDamageEvent(EntityDamageByEntityEvent event) {
        Entity attacker = event.getDamager();
        Entity defender = event.getEntity();
        if ((attacker instanceof LivingEntity) && (defender instanceof LivingEntity)) {
            LivingEntity livingAttacker = (LivingEntity) attacker;
            LivingEntity livingDefender = (LivingEntity) defender;
            Optional<SkillUseInfo> info = damageManager.getScriptSkillInfo(attacker.getUniqueId());
            if (info.isPresent()) {
                damageManager.removeScriptSkillUsage(attacker.getUniqueId());
                damageManager.addSpellTarget(defender, info.get().getCharacter(), info.get().getSkill());
                skillHandler.handle(event);
            } else {
                MythicDamageEvent mythicDamageEvent = new MythicDamageEvent(characterManager.getCharacter(livingAttacker), characterManager.getCharacter(livingDefender), event.getDamage());
                plugin.getServer().getPluginManager().callEvent(mythicDamageEvent);
                if (mythicDamageEvent.isCancelled()) {
                    event.setCancelled(true);
                } else {
                    event.setDamage(mythicDamageEvent.getDamage());
                }
            }
        }
    }

    @Nullable
    private Hero getHeroFromPlayerName(Heroes plugin, String fireworkCrossbowerName) {
        Hero hero = null;
        Player player = plugin.getServer().getPlayer(fireworkCrossbowerName);
        if (player != null) {
            hero = plugin.getCharacterManager().getHero(player);
        }
        return hero;
    }

    /**
     * At MONITOR priority the dispense is final. The dispensed firework stack is marked and
     * written back so the explosion handler can tell dispensed fireworks from player-fired ones.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFireworkDispensed(BlockDispenseEvent event) {
        if (event.getItem().getType() == Material.FIREWORK_ROCKET) {
            ItemStack itemStack = event.getItem();

            FireworkUtil.setFireworkFromDispenser(itemStack);

            event.setItem(itemStack);
        } else {
            return;
        }
    }

    /**
     * Runs at LOWEST, so purely visual fireworks are cancelled before onEntityDamage, which
     * ignores cancelled events, ever sees them.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFireworkDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Firework) {
            Firework firework = (Firework) event.getDamager();
            if (VisualEffect.isInstantFirework(firework)) {
                event.setDamage(0);
                event.setCancelled(true);
            }
        }
    }

    /**
     * Each check after the handler only raises a local cancelled flag, which is written to the
     * event once at the end. A cancellation by the handler returns immediately and skips every
     * later step.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        final Entity entity = event.getEntity();
        final DamageCause cause = event.getCause();
        boolean cancelled = event.isCancelled();

        // Determine Handler
        final DamageCauseHandler handler = damageManager.isSpellTarget(entity) ? skillHandler : handlers.getOrDefault(cause, unhandled);
        // A handler may cancel, rewrite or leave the damage unchanged. Everything below works on
        // whatever amount the handler left.
        handler.handle(event);

        // If it's been cancelled, we're done processing this event.
        if (event.isCancelled()) {
            return;
        }

        // Grab a living entity from the corresponding entity.
        final LivingEntity le;
        // Damage to a multi-part entity's part is processed against its parent.
        if (entity instanceof LivingEntity) {
            le = (LivingEntity) entity;
        } else if (entity instanceof ComplexEntityPart) {
            le = (LivingEntity) ((ComplexEntityPart) entity).getParent();
        } else { // If we can't get a living entity, we're done processing.
            return;
        }

        // If the entity is dead or about to be, cancel the event.
        if (le.isDead() || le.getHealth() <= 0) {
            // Cancelling hits on entities that are dead or at zero health stops further effects
            // from being applied to a corpse.
            event.setCancelled(true);
            return;
        }

        // Check for party damage, cancel if the target is an ally
        LivingEntity damager = null;
        if (event instanceof EntityDamageByEntityEvent) {

            damager = getAttacker(event);

            if (damager != null) {
                CharacterTemplate dmgct = plugin.getCharacterManager().getCharacter(damager);
                // Self-damage is never treated as allied. A summoned mob hitting a player inside a
                // no-PvP region, on either entity's side, is cancelled and its target cleared
                // unless its summoner is already in combat with that player.
                if (!damager.getUniqueId().equals(le.getUniqueId()) && dmgct.isAlliedTo(le)) {
                    cancelled = true;
                }

                else if (dmgct instanceof Monster && le instanceof Player) {
                    // Summons damaging players should not be allowed in no pvp zones
                    Monster monster = (Monster) dmgct;
                    if (monster.isSummonedMob() && (RegionUtil.IsNoPvPRegion(le) || RegionUtil.IsNoPvPRegion(damager)) && !monster.getSummoner().isInCombatWith(le)) {
                        monster.clearTarget();
                        cancelled = true;
                    }
                }

            }
        }

        // Do all hero related stuff if it's not cancelled and the entity is a player.
        if (!cancelled && le instanceof Player) {

            // Creative mode marks the hit as cancelled, but the hero's equipment is still resolved
            // below.
            final Player pEntity = (Player) le;
            if (pEntity.getGameMode() == GameMode.CREATIVE) {
                cancelled = true;
            }

            final Hero hero = plugin.getCharacterManager().getHero(pEntity);
            hero.resolveCurrentEquipment();

            if (!cancelled) {
                if (hero.hasEffectType(EffectType.INVULNERABILITY)) {
                    cancelled = true;
                }
            }

            Hero damagerHero = null;
            if (!cancelled && event instanceof EntityDamageByEntityEvent) {
                if (damager instanceof Player) {
                    final Player player = (Player) damager;

                    damagerHero = plugin.getCharacterManager().getHero(player);

                    // Cancel the event if PVP occurs outside of the pvp range.
                    int aLevel = damagerHero.getTieredLevel(false);
                    // Both levels come from getTieredLevel(false). For example, with a range of
                    // 10, levels 25 and 40 differ by 15, so the hit is cancelled and the attacker
                    // is told. The minimum-level check runs only when the range check passed.
                    int heroLevel = hero.getTieredLevel(false);

                    if (Math.abs(aLevel - heroLevel) > Heroes.properties.pvpLevelRange) {
                        Translate.message(damager, "hero.outside-pvp-range");
                        cancelled = true;
                    }
                    if (!cancelled && (heroLevel < Heroes.properties.minPvpLevel || aLevel < Heroes.properties.minPvpLevel)) {
                        Translate.message(damager, "hero.low-level-pvp");
                        cancelled = true;
                    }
                }
            }

            // Only handlers that do not fire their own API event trigger CharacterDamageEvent
            // here. A negative amount from listeners is clamped to 0.
            if (!cancelled && !handler.handlesApi()) {
                final CharacterDamageEvent damageEvent = new CharacterDamageEvent(entity, cause, event.getDamage());
                Bukkit.getPluginManager().callEvent(damageEvent);
                if (damageEvent.isCancelled()) {
                    cancelled = true;
                } else {
                    event.setDamage(damageEvent.getDamage() < 0 ? 0 : damageEvent.getDamage());
                }
            }

            // During invulnerability ticks only the damage above the last hit goes through.
            if (le.getNoDamageTicks() > le.getMaximumNoDamageTicks() / 2) {
                if (event.getDamage() < le.getLastDamage()) {
                    cancelled = true;
                } else {
                    event.setDamage(event.getDamage() - le.getLastDamage());
                    le.setNoDamageTicks(le.getMaximumNoDamageTicks());
                }
            }

            // Generic hero related stuff
            // If event isn't cancelled and it involves actual damage, we have some stuff to do.
            if (!cancelled && event.getDamage() > 0) {

                // Remove FoodHeal Effect
                if (hero.hasEffect(FOOD_HEAL_EFFECT)) {
                    // Taking real damage ends the FoodHeal effect, the same way dealing damage
                    // does in the direct handler.
                    hero.removeEffect(hero.getEffect(FOOD_HEAL_EFFECT));
                }

                // Remove rooted hero's.
                if (!le.equals(damager)) {
                    // Remove breakable root and invisibility effects from the defending hero
                    for (Effect effect : hero.getEffects()) {
                        // Self-inflicted damage breaks nothing. Otherwise every ROOT or INVIS
                        // effect is removed unless it is also UNBREAKABLE.
                        if (!effect.isType(EffectType.ROOT) && !effect.isType(EffectType.INVIS)) {
                            continue;
                        }
                        if (effect.isType(EffectType.UNBREAKABLE)) {
                            continue;
                        }
                        hero.removeEffect(effect);
                    }
                }

                // Set the last damage cause (if it isn't a SpellTarget.. those are handled elsewhere).
                if (!handler.handlesApi()) {
                    // Direct and skill handlers already recorded a richer cause, so only the
                    // remaining handlers record a plain HeroDamageCause here.
                    hero.setLastDamageCause(new HeroDamageCause(event.getDamage(), cause));
                }

                // Wall-clock milliseconds of the last accepted hit, stored on the hero.
                hero.setLastDamageTaken(System.currentTimeMillis());

                // Deferred to a later tick so the visuals and party display read health after the
                // damage has been applied. A hero who has died by then gets no visual refresh.
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                    if (!hero.getPlayer().isDead()) {
                        hero.renderVisualComponents();
                    }
                    if (hero.getParty() != null) {
                        hero.getParty().update();
                    }
                });
            }
        } else if (damager != null) {
            // Reached when the defender is not a player, or the hit is already cancelled, and a
            // living attacker was found. A summoned mob cannot be hit from a no-PvP region unless
            // its summoner is in combat with the attacker.
            Monster monster = plugin.getCharacterManager().getMonster(le);

            // Summons damaged by something in a nopvp zone take no damage.
            if (monster.isSummonedMob() && RegionUtil.IsNoPvPRegion(damager) && !monster.getSummoner().isInCombatWith(damager)) {
                cancelled = true;
            }

            // During invulnerability ticks only the damage above the last hit goes through.
            if (le.getNoDamageTicks() > le.getMaximumNoDamageTicks() / 2) {
                // The same half-window rule as for players. The excess over the last hit goes
                // through and the ticks reset to the maximum.
                if (event.getDamage() < le.getLastDamage()) {
                    cancelled = true;
                } else {
                    event.setDamage(event.getDamage() - le.getLastDamage());
                    le.setNoDamageTicks(le.getMaximumNoDamageTicks());
                }
            }
        }

        // Do summon mob stuff
        // Check for summons
        if (!cancelled) {
            // An uncancelled hit by a player sends all of that hero's summons after the victim,
            // where able.
            if (damager instanceof Player) {
                final Hero hero = plugin.getCharacterManager().getHero((Player) damager);
                for (Monster summon : hero.getSummons()) {
                    summon.setTargetIfAble(le);
                }
            }
        }

        // If they still haven't been cancelled...
        if (!cancelled && Heroes.properties.displayEntityHealth) {
            // The health display is rendered a tick later so it shows the post-damage value. The
            // cancelled flag is then written to the event.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> EntityHealthDisplay.render(le));
        }

        // If any of the above checks caused the event to be cancelled, cancel the event.
        event.setCancelled(cancelled);
    }

    /**
     * Resolves the living entity behind a hit: the damager itself, a projectile's living shooter,
     * or the player named on a crossbow-fired firework. Returns null for other events and for
     * non-living damagers.
     */
    private LivingEntity getAttacker(EntityDamageEvent event) {
        if (!(event instanceof EntityDamageByEntityEvent)) {
            return null;
        }
        EntityDamageByEntityEvent actualEvent = (EntityDamageByEntityEvent) event;
        Entity attacker = actualEvent.getDamager();
        if (attacker instanceof Projectile && ((Projectile) attacker).getShooter() instanceof LivingEntity) {
            attacker = (Entity) ((Projectile) attacker).getShooter();
        } else if (attacker instanceof Firework && Properties.SUBVERSION > 13) {
            String fireworkCrossbowerName = FireworkUtil.getFireworkCrossbowerName((Firework) attacker);
            if (fireworkCrossbowerName != null) {
                Player player = plugin.getServer().getPlayer(fireworkCrossbowerName);
                if (player != null) {
                    attacker = player;
                }
            }
        }

        if (!(attacker instanceof LivingEntity)) {
            return null;
        }
        return (LivingEntity) attacker;
    }

    /**
     * Only player shots are tagged. Every such projectile gets both metadata values, and a
     * crossbow-launched firework is also stamped with the shooter so its explosion can be
     * credited.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShootArrow(EntityShootBowEvent event) {
        if (event.getEntityType() != EntityType.PLAYER) {
            return;
        }
        ItemStack bowItem = event.getBow();
        if (bowItem != null) {

            if (Properties.SUBVERSION > 13 && bowItem.getType().getKey().getKey().equalsIgnoreCase("crossbow") && (event.getProjectile() instanceof Firework)) {
                FireworkUtil.setFireworkFromCrossbower((Firework) event.getProjectile(), (Player) event.getEntity());
            }
        }

        event.getProjectile().setMetadata(FIRED_BOW_META_KEY, new FixedMetadataValue(plugin, bowItem));
        event.getProjectile().setMetadata(PROJECTILE_FORCE_META_KEY, new FixedMetadataValue(plugin, event.getForce()));
    }

    /**
     * Only arrows and tridents are rewritten, and only while monster damage is overridden. Player
     * shots return early and keep the values set by onShootArrow.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (event.getEntityType() != EntityType.ARROW && event.getEntityType() != EntityType.TRIDENT) {
            return;
        }

        if (!damageManager.isMonsterDamageOverriden()) {
            return;
        }
        EntityType entityType = event.getEntityType();
        double damage;
        Object projectile; // we just want to abstract this bit of code otherwise
        if (entityType == EntityType.ARROW) {
            Arrow arrow = (Arrow) event.getEntity();
            damage = arrow.getDamage();
            projectile = arrow;
        } else {
            Trident trident = (Trident) event.getEntity();
            damage = trident.getDamage();
            projectile = trident;
        }

        // Change the monster's arrow damage to whatever the config value is
        ProjectileSource source = event.getEntity().getShooter();
        // Projectiles without a living shooter, such as dispenser shots, use the configured
        // environmental PROJECTILE damage when one exists. Otherwise they keep their vanilla
        // damage.
        if (!(source instanceof LivingEntity)) {
            Double environmental = damageManager.getEnvironmentalDamage(DamageCause.PROJECTILE);
            if (environmental != null) {
                damage = environmental;
            }
        } else {
            LivingEntity shooter = (LivingEntity) source;
            boolean handled = true;
            // Listed shooters use their Monster damage. Unlisted living shooters keep the vanilla
            // projectile damage.
            switch (shooter.getType()) {
                case PLAYER:
                    return;
                case SKELETON:
                case STRAY:
                case ZOMBIE:
                case ZOMBIE_VILLAGER:
                case HUSK:
                case DROWNED:
                    damage = plugin.getCharacterManager().getMonster(shooter).getDamage();
                    break;
                default:
                    handled = false;
                    break;
            }

            // These types are compared by name so the code still compiles against API versions
            // where the enum constants are missing.
            if (!handled) {
                // Types matched by name, as they are not in every API version.
                switch (shooter.getType().name()) {
                    case "PILLAGER":
                    case "ILLUSIONER":
                    case "PIG_ZOMBIE":
                    case "ZOMBIFIED_PIGLIN":
                    case "PIGLIN":
                        damage = plugin.getCharacterManager().getMonster(shooter).getDamage();
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        }

        // If this is an arrow or trident, apply the changes!
        if (entityType == EntityType.ARROW || entityType == EntityType.TRIDENT) {
            // Writes the chosen damage back to the concrete projectile type captured above.
            if (projectile instanceof Trident) {
                ((Trident) projectile).setDamage(damage);
            } else {
                ((Arrow) projectile).setDamage(damage);
            }
        }
    }

    /**
     * Potions not thrown by players, or splashes that hit nothing, are left as they are. The
     * filter also runs only while the feature is enabled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent event) {
        if (event.getAffectedEntities().isEmpty()) {
            return;
        }

        if (!(event.getPotion().getShooter() instanceof Player)) {
            return;
        }

        if (!Heroes.properties.modifySplashPotionsEffectedEntitiesEnabled) {
            return;
        }

        // One positive effect marks the whole potion as positive, even if it also carries negative
        // effects. A potion with no listed effect id is left unchanged.
        boolean remove = false;
        boolean positive = false;
        for (PotionEffect effect : event.getPotion().getEffects()) {
            switch (effect.getType().getId()) {
                // These are positive effects.
                case 1: // Increase Speed
                case 3: // Increase Digspeed
                case 5: // Increase Damage
                case 6: // Heal
                case 8: // Jump
                case 10: // Regeneration
                case 12: // Fire Resistance
                case 13: // Water Breathing
                case 14: // Invisibility
                case 16: // Night Vision
                case 28: // Slow Falling
                    positive = true;
                    remove = true;
                    break;
                // These are negative effects
                case 2: // Decrease Speed
                case 4: // Decrease Dig Speed
                case 7: // Harm
                case 9: // Nausea
                case 15: // Blindness
                case 18: // Weakness
                case 19: // Poison
                    remove = true;
                    break;
            }
        }
        if (!remove) {
            return;
        }

        boolean protectThrower = Heroes.properties.modifySplashPotionsProtectThrower;
        boolean protectAllies = Heroes.properties.modifySplashPotionsProtectAllies;
        boolean allyOnlyPositiveEffects = Heroes.properties.modifySplashPotionsAllyOnlyPositiveEffects;


        Player thrower = (Player) event.getPotion().getShooter();
        Hero hero = plugin.getCharacterManager().getHero(thrower);

        for (LivingEntity le : event.getAffectedEntities()) {

            if (!positive && thrower.equals(le)) { // Is it a negative effect and is the thrower??
                // The thrower is shielded from their own negative potion when either protection
                // setting is on.
                if (protectThrower || protectAllies) {
                    event.setIntensity(le, 0.0);
                }

                continue;
            }

            // Allies skip the final damage check even when ally protection is off, so in that case
            // they receive the full negative effect.
            if (!positive && hero.isAlliedTo(le)) { // Is it a negative effect and is the target allied to the thrower?
                if (protectAllies) {
                    event.setIntensity(le, 0.0);
                }
                continue;
            }

            // With ally-only positives on, non-allies get zero intensity from any positive potion.
            if (allyOnlyPositiveEffects && positive && !(hero.isAlliedTo(le))) { // Is it not allied?
                event.setIntensity(le, 0.0);
                continue;
            }

            // Everyone else is filtered by Skill.damageCheck; a failed check zeroes that entity's
            // intensity.
            if (!Skill.damageCheck(thrower, le)) {
                event.setIntensity(le, 0.0);
            }
        }

    }

    /*
     * Callback for health regen
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityRegainHealth(EntityRegainHealthEvent event) {
        // Only players are rescaled; other entities regain vanilla amounts.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        double amount = event.getAmount();

        Player player = (Player) event.getEntity();
        final double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

        // SATIATED heals foodHealPercent of max health, rounded up. For example, 0.05 × 20 = 1.
        switch (event.getRegainReason()) {
            case SATIATED:
                // Food regeneration heals a configured percentage of max health
                double healPercent = Heroes.properties.foodHealPercent;
                amount = Math.ceil(maxHealth * healPercent);
                break;
            // The vanilla amount divided by 6 gives a tier count, which is multiplied by
            // potHealthPerTier and max health, then rounded up. For example, amount 6, 0.1 per
            // tier and 30 max health heal 3.
            case MAGIC:
                // Change the amount to be a percentage based on
                // potHealthPerTier * player's max health
                healPercent = amount / 6;
                amount = Math.ceil((healPercent * Heroes.properties.potHealthPerTier) * maxHealth);
                break;
            case CUSTOM:
                // Custom regen treats the amount as twentieths of max health. For example, amount
                // 2 with 40 max health heals 0.1 × 40 = 4, rounded up.
                healPercent = amount / 20;
                amount = Math.ceil(maxHealth * healPercent);
                break;
            default:
                break;
        }
        // Any other regain reason passes its original amount through unchanged.
        event.setAmount(amount);
    }

    /**
     * Check to see if the defending CharacterTemplate has resisted this skill's use
     * @return true if the defending CharacterTemplate has resisted this skill's use
     */
    private boolean resistanceCheck(CharacterTemplate character, Skill skill) {
        // Five resist/property pairs are checked in order, and the first match returns true. A
        // skill that has none of these properties is never resisted here.
        if (character.hasEffectType(EffectType.RESIST_FIRE) && skill.isType(SkillType.ABILITY_PROPERTY_FIRE)) {
            return true;
        } else if (character.hasEffectType(EffectType.RESIST_DARK) && skill.isType(SkillType.ABILITY_PROPERTY_DARK)) {
            return true;
        } else if (character.hasEffectType(EffectType.RESIST_LIGHT) && skill.isType(SkillType.ABILITY_PROPERTY_LIGHT)) {
            return true;
        } else if (character.hasEffectType(EffectType.RESIST_LIGHTNING) && skill.isType(SkillType.ABILITY_PROPERTY_LIGHTNING)) {
            return true;
        } else if (character.hasEffectType(EffectType.RESIST_ICE) && skill.isType(SkillType.ABILITY_PROPERTY_ICE)) {
            return true;
        }
        return false;
    }

    /**
     * Adds configured damage per enchant level for each enchant that applies to the target's type.
     * Enchants with no configured value are skipped. For example, Smite III at 2.0 per level gives
     * 6 against a zombie and 0 against a spider.
     */
    @Deprecated
    private double getExtraEnchantDamage(ItemStack item, LivingEntity target) {
        int amount = 0;
        for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
            Double val = damageManager.getEnchantmentDamage(entry.getKey());
            if (val == null) {
                continue;
            }

            boolean shouldAddExtra = false;
            Enchantment enchantment = entry.getKey();

            // Mobs matched by name, as they are not in every API version
            boolean handled = true;
            // Name matching comes first for mobs that may be missing from the API enum; only
            // unmatched types fall through to the enum switch below.
            switch (target.getType().name()) {
                case "DROWNED":
                case "PIG_ZOMBIE":
                case "ZOMBIFIED_PIGLIN":
                case "ZOGLIN":
                    shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_UNDEAD)
                            || enchantment.equals(Enchantment.DAMAGE_ALL)
                            || (enchantment.equals(Enchantment.FIRE_ASPECT) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
                    break;
                case "STRIDER":
                    shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_ALL);
                    break;
                case "BEE":
                    // bees count as arthropods
                    shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_ARTHROPODS)
                            || enchantment.equals(Enchantment.DAMAGE_ALL)
                            || (enchantment.equals(Enchantment.FIRE_ASPECT) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
                    break;
                default:
                    handled = false;
                    break;
            }

            if (!handled) {
                // Fire Aspect counts unless the target has a fire-resistance potion. Blazes and
                // the wither family never get the Fire Aspect bonus, and the default case allows
                // Sharpness and Fire Aspect.
                switch (target.getType()) {
                    case SKELETON:
                    case STRAY:
                    case ZOMBIE:
                    case ZOMBIE_VILLAGER:
                    case HUSK:
                    case ZOMBIE_HORSE:
                    case PHANTOM:
                        shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_UNDEAD)
                                || enchantment.equals(Enchantment.DAMAGE_ALL)
                                || (enchantment.equals(Enchantment.FIRE_ASPECT) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
                        break;
                    case BLAZE:
                        shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_ALL);
                        break;
                    case CAVE_SPIDER:
                    case SPIDER:
                    case SILVERFISH:
                    case ENDERMITE:
                        shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_ARTHROPODS)
                                || enchantment.equals(Enchantment.DAMAGE_ALL)
                                || (enchantment.equals(Enchantment.FIRE_ASPECT) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
                        break;
                    case WITHER_SKELETON:
                    case WITHER:
                        shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_UNDEAD) || enchantment.equals(Enchantment.DAMAGE_ALL);
                        break;
                    default:
                        shouldAddExtra = enchantment.equals(Enchantment.DAMAGE_ALL)
                                || (enchantment.equals(Enchantment.FIRE_ASPECT) && !target.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
                        break;
                }
            }

            if (shouldAddExtra) {
                amount += val * entry.getValue();
            }

        }
        return amount;
    }

    /**
     * Only Power adds damage, at the configured value per level. For example, Power IV at 0.5
     * gives 2.0. Non-bow items return 0.
     */
    private double getExtraBowDamage(ItemStack item) {
        if (item.getType() != Material.BOW) {
            return 0;
        }
        double amount = 0;
        for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
            Double val = damageManager.getEnchantmentDamage(entry.getKey());
            if (val == null) {
                continue;
            }
            if (entry.getKey().equals(Enchantment.ARROW_DAMAGE)) {
                amount += val * entry.getValue();
            }
        }
        return amount;
    }

    /**
     * Percent-of-max-health fire damage with RESIST_FIRE immunity. The given causes share this
     * hit's invulnerability window.
     */
    private class PercentFireHandler extends BasicHandler {
        public PercentFireHandler(DamageCause... sharedInvulnCauses) {
            super(true, new EffectType[]{EffectType.RESIST_FIRE}, sharedInvulnCauses);
        }
    }

    private class FireTickHandler extends BasicHandler {
        public FireTickHandler() {
            super(false, EffectType.RESIST_FIRE);
        }

        /**
         * Enchant mitigation is subtracted first, then each Burning effect on the target
         * multiplies the result. For example, 1.0 with multipliers 1.5 and 2 gives 3.0.
         */
        @Override
        protected void setDamage(EntityDamageEvent event, LivingEntity entity, double damage) {
            damage -= ArmorUtil.getEnchantMitigation(entity, event.getCause());
            CharacterTemplate targetCT = plugin.getCharacterManager().getCharacter(entity);
            for (Effect effect : targetCT.getEffects()) {
                if (effect instanceof Burning) {
                    Burning burning = (Burning) effect;
                    damage *= burning.getDamageMultiplier();
                }

            }
            event.setDamage(damage);
        }
    }

    public class ScaledHandler extends BasicHandler {
        public ScaledHandler(EffectType... resists) {
            super(true, resists);
        }

        /**
         * Ignores the percent flag passed up to BasicHandler and skips enchant mitigation. The
         * event's vanilla damage is multiplied by the configured fraction and by max health.
         */
        @Override
        protected void setDamage(EntityDamageEvent event, LivingEntity entity, double percent) {
            event.setDamage((event.getDamage() * percent) * entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        }
    }

    /**
     * This basic handler supports multiple things:
     * - InvulnTick effects shared by attacks that would hit at a different rate than the default invuln rates
     * - resistance effect types
     * - flat or percent damage
     */
    private class BasicHandler extends DamageCauseHandler {
        /**
         * When true, the configured value is a fraction of max health rather than flat hit points.
         */
        private final boolean isPercentBased;
        /**
         * Any of these effect types on the target cancels the hit outright.
         */
        private final EffectType[] resists;
        /**
         * Causes whose invulnerability flags are stamped alongside this cause's flag.
         */
        private final DamageCause[] sharedInvulnCauses;

        public BasicHandler(boolean isPercentBased) {
            this(isPercentBased, new EffectType[]{}, new DamageCause[]{});
        }

        public BasicHandler(boolean isPercentBased, EffectType... resists) {
            this(isPercentBased, resists, new DamageCause[]{});
        }

        public BasicHandler(boolean isPercentBased, DamageCause... sharedInvulnCauses) {
            this(isPercentBased, new EffectType[]{}, sharedInvulnCauses);
        }

        public BasicHandler(boolean isPercentBased, EffectType[] resists, DamageCause[] sharedInvulnCauses) {
            // Every BasicHandler reports handlesApi false, so onEntityDamage fires
            // CharacterDamageEvent and records the cause for these hits.
            super(false);
            this.isPercentBased = isPercentBased;
            this.resists = resists;
            this.sharedInvulnCauses = sharedInvulnCauses;
        }

        @Override
        public void handle(EntityDamageEvent event) {
            if (!(event.getEntity() instanceof LivingEntity)) {
                return;
            }
            final LivingEntity targetLE = (LivingEntity) event.getEntity();
            // An active flag for this cause or any listed resist cancels the hit before
            // configuration is read.
            if (isCurrentlyInvuln(event, targetLE)) {
                event.setCancelled(true);
                return;
            }

            final DamageCause cause = event.getCause();
            Double damage = damageManager.getEnvironmentalDamage(cause);

            // With no configured value for the cause, vanilla damage stays on the event and no
            // flags are set or queued.
            if (damage == null) {
                return;
            }

            if (damage > 0D) {
                setDamage(event, targetLE, damage);
                addInvulnFlags(event, targetLE);
                // Queued so the checker can reset the entity's no-damage ticks on the next tick if
                // this hit left them at the maximum.
                invulnChecker.queue.add(new Pair<>(targetLE, event));
                // TODO - Add check for no damage ticks and if damage is less than last damage
                // TODO - Add check to remove Food Heal effect
                // TODO - Add check for last damage cause for Heroes
            } else {
                // A non-positive configured damage negates the hit
                event.setDamage(0.0D);
            }
        }

        /**
         * The primary flag records now in milliseconds. Shared-cause flags are set 51 ms later,
         * which extends their windows slightly past this one.
         */
        private void addInvulnFlags(EntityDamageEvent event, LivingEntity targetLE) {
            long currentTime = System.currentTimeMillis();
            String primaryInvulnFlag = getInvulnFlagFor(event.getCause());
            targetLE.setMetadata(primaryInvulnFlag, new FixedMetadataValue(plugin, currentTime));
            for (DamageCause otherCause : sharedInvulnCauses) {
                String sharedInvulnFlag = getInvulnFlagFor(otherCause);
                targetLE.setMetadata(sharedInvulnFlag, new FixedMetadataValue(plugin, currentTime + 51)); // 51 to cause event to cancel after invuln tick.
            }
        }

        private boolean isCurrentlyInvuln(EntityDamageEvent event, LivingEntity targetLE) {
            if (isInvulnToCause(targetLE, event.getCause())) {
                return true;
            }

            if (resists.length > 0) {
                CharacterTemplate targetCT = plugin.getCharacterManager().getCharacter(targetLE);
                for (EffectType resist : resists) {
                    if (targetCT.hasEffectType(resist)) {
                        return true;
                    }
                }
            }

            return false;
        }

        private boolean isInvulnToCause(LivingEntity targetLE, DamageCause cause) {
            String invulnFlag = getInvulnFlagFor(cause);
            if (targetLE.hasMetadata(invulnFlag)) {
                List<MetadataValue> metaData = targetLE.getMetadata(invulnFlag);
                if (!metaData.isEmpty()) {
                    long appliedAtMillis = metaData.get(0).asLong();
                    // A flag expires after maxNoDamageTicks × 50 ms. For example, 20 ticks give a
                    // 1000 ms window. Expired flags are removed lazily the next time they are
                    // checked.
                    long noDamageMillis = targetLE.getMaximumNoDamageTicks() * 50L;
                    long expireTimeMillis = appliedAtMillis + noDamageMillis;
                    if (expireTimeMillis >= System.currentTimeMillis()) {
                        return true;
                    } else {
                        targetLE.removeMetadata(invulnFlag, plugin);
                    }
                }
            }
            return false;
        }

        /**
         * For example, FIRE maps to "FIRE-TickInvuln". One key per cause lets causes share or keep
         * separate windows.
         */
        protected String getInvulnFlagFor(DamageCause cause) {
            return cause.name() + "-TickInvuln";
        }

        /**
         * Enchant mitigation is subtracted before scaling. Percent mode gives (value − mitigation)
         * × max health, so 0.1 with no mitigation and 20 max health deals 2.0; flat mode deals
         * value − mitigation.
         */
        protected void setDamage(EntityDamageEvent event, LivingEntity entity, double damage) {
            damage -= ArmorUtil.getEnchantMitigation(entity, event.getCause());
            event.setDamage(isPercentBased ? damage * entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() : damage);
        }
    }

    /**
     * handlesApi tells onEntityDamage whether the handler fires its own Heroes damage event and
     * records the last damage cause. When it is false, onEntityDamage does both itself.
     */
    public abstract class DamageCauseHandler {
        private final boolean handlesApi;

        public DamageCauseHandler(boolean handlesApi) {
            this.handlesApi = handlesApi;
        }

        public boolean handlesApi() {
            return this.handlesApi;
        }

        /**
         * Runs synchronously inside onEntityDamage. A handler may cancel the event, change its
         * damage or leave it as it is.
         */
        public abstract void handle(EntityDamageEvent event);
    }

    /**
     * The queue is a ConcurrentLinkedQueue filled by BasicHandler during event handling and
     * drained completely on each scheduled run.
     */
    private class InvulnTickChecker implements Runnable {
        // The entity receiving damage, paired with its damage event
        Queue<Pair<LivingEntity, EntityDamageEvent>> queue = new ConcurrentLinkedQueue<>();

        InvulnTickChecker() {
        }

        @Override
        public void run() {
            while (!queue.isEmpty()) {
                Pair<LivingEntity, EntityDamageEvent> pair = queue.poll();
                if (pair == null || pair.getLeft() == null) {
                    continue;
                }
                LivingEntity entity = pair.getLeft();
                EntityDamageEvent event = pair.getRight();
                // Events cancelled after queuing, for example by later checks in onEntityDamage,
                // leave the entity's ticks alone.
                if (event.isCancelled()) {
                    continue;
                }
                // If the ticks went to max after a handled damage event, reset them to 0
                // so the subsequent damage call is not blocked.
                if (entity.getNoDamageTicks() == entity.getMaximumNoDamageTicks()) {
                    // Zeroing the ticks lets the next damage call through right away instead of it
                    // being blocked by the window vanilla just started.
                    entity.setNoDamageTicks(0);
                }
            }
        }
    }
}
