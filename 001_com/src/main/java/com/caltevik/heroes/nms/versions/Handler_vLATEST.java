/*
 * Implements the plugin's version handler directly on the Bukkit API. It computes damage after
 * armor and applies custom damage: it fires the damage event, drains absorption before health,
 * pushes the target back and makes the victim hostile to the attacker. It also spawns particles
 * and fireworks and tells weapon, armor and food materials apart, using static sets built once by
 * copying the parent's sets and adding newer materials. Physics work goes to one RAVINPhysics
 * object made in the constructor. A per-instance Random feeds only the sound-strength roll.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.versions.physics.RAVINPhysics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

public class Handler_vLATEST extends NMSHandler {

    /**
     * Four rows, one per armor slot in the order helmet, chestplate, leggings, boots, each listed
     * from netherite down to leather; getArmorCategories hands out this same array object.
     */
    protected static final Material[][] armorCategories = new Material[][]{
            {
                    Material.NETHERITE_HELMET,
                    Material.DIAMOND_HELMET,
                    Material.IRON_HELMET,
                    Material.GOLDEN_HELMET,
                    Material.CHAINMAIL_HELMET,
                    Material.LEATHER_HELMET
            },
            {
                    Material.NETHERITE_CHESTPLATE,
                    Material.DIAMOND_CHESTPLATE,
                    Material.IRON_CHESTPLATE,
                    Material.GOLDEN_CHESTPLATE,
                    Material.CHAINMAIL_CHESTPLATE,
                    Material.LEATHER_CHESTPLATE
            },
            {
                    Material.NETHERITE_LEGGINGS,
                    Material.DIAMOND_LEGGINGS,
                    Material.IRON_LEGGINGS,
                    Material.GOLDEN_LEGGINGS,
                    Material.CHAINMAIL_LEGGINGS,
                    Material.LEATHER_LEGGINGS
            },
            {
                    Material.NETHERITE_BOOTS,
                    Material.DIAMOND_BOOTS,
                    Material.IRON_BOOTS,
                    Material.GOLDEN_BOOTS,
                    Material.CHAINMAIL_BOOTS,
                    Material.LEATHER_BOOTS
            }
    };
    /**
     * Eight rows: five tool kinds with six tiers each, from netherite down to wooden, then
     * one-item rows for shield, trident and crossbow; getWeaponCategories hands out this same
     * array object.
     */
    protected static final Material[][] weaponCategories = new Material[][]{
            {
                    Material.NETHERITE_SWORD,
                    Material.DIAMOND_SWORD,
                    Material.IRON_SWORD,
                    Material.GOLDEN_SWORD,
                    Material.STONE_SWORD,
                    Material.WOODEN_SWORD
            },
            {
                    Material.NETHERITE_AXE,
                    Material.DIAMOND_AXE,
                    Material.IRON_AXE,
                    Material.GOLDEN_AXE,
                    Material.STONE_AXE,
                    Material.WOODEN_AXE
            },
            {
                    Material.NETHERITE_PICKAXE,
                    Material.DIAMOND_PICKAXE,
                    Material.IRON_PICKAXE,
                    Material.GOLDEN_PICKAXE,
                    Material.STONE_PICKAXE,
                    Material.WOODEN_PICKAXE
            },
            {
                    Material.NETHERITE_SHOVEL,
                    Material.DIAMOND_SHOVEL,
                    Material.IRON_SHOVEL,
                    Material.GOLDEN_SHOVEL,
                    Material.STONE_SHOVEL,
                    Material.WOODEN_SHOVEL
            },
            {
                    Material.NETHERITE_HOE,
                    Material.DIAMOND_HOE,
                    Material.IRON_HOE,
                    Material.GOLDEN_HOE,
                    Material.STONE_HOE,
                    Material.WOODEN_HOE
            },
            {
                    Material.SHIELD
            },
            {
                    Material.TRIDENT
            },
            {
                    Material.CROSSBOW
            }
    };
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;
    /**
     * Only getSoundStrength reads this.
     */
    private final Random random;
    /**
     * One physics object per handler, created once and handed out unchanged by getNMSPhysics.
     */
    private final RAVINPhysics nmsPhysics;

    /**
     * Construction needs a plugin registered as "Heroes", because getPlugin's result is
     * dereferenced directly for its logger.
     */
    public Handler_vLATEST() {
        this.random = new Random();
        this.nmsPhysics = new RAVINPhysics();

        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    static {
        // Starts from a copy of the parent's weapons so that parent entries are kept, then adds
        // the crossbow, the warped fungus on a stick and the netherite tools.
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
        weapons.add(Material.CROSSBOW);
        weapons.add(Material.WARPED_FUNGUS_ON_A_STICK);
        weapons.add(Material.NETHERITE_SWORD);
        weapons.add(Material.NETHERITE_AXE);
        weapons.add(Material.NETHERITE_PICKAXE);
        weapons.add(Material.NETHERITE_SHOVEL);
        weapons.add(Material.NETHERITE_HOE);
        weaponSet = Collections.unmodifiableSet(weapons);

        Set<Material> armor = new HashSet<>(NMSHandler.armorSet);
        armor.add(Material.NETHERITE_HELMET);
        armor.add(Material.NETHERITE_CHESTPLATE);
        armor.add(Material.NETHERITE_LEGGINGS);
        armor.add(Material.NETHERITE_BOOTS);
        armorSet = Collections.unmodifiableSet(armor);

        // Foods added here must also get an entry in foodValueMap, or getFoodValue reports 0 for
        // them.
        Set<Material> food = new HashSet<>(NMSHandler.foodSet);
        food.add(Material.SUSPICIOUS_STEW);
        food.add(Material.SWEET_BERRIES);
        food.add(Material.HONEY_BOTTLE);
        food.add(Material.GLOW_BERRIES);
        foodSet = Collections.unmodifiableSet(food);

        // Raw foods gain nothing here; the copy is only wrapped as unmodifiable.
        Set<Material> rawFood = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFood);

        // Hunger values for the added foods, layered over the parent's map; an existing key would
        // be overwritten.
        Map<Material, Integer> foodValues = new HashMap<>(NMSHandler.foodValueMap);
        foodValues.put(Material.SUSPICIOUS_STEW, 6);
        foodValues.put(Material.SWEET_BERRIES, 2);
        foodValues.put(Material.HONEY_BOTTLE, 6);
        foodValues.put(Material.GLOW_BERRIES, 2);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    /**
     * The min test runs first, so a value below min returns min even if min is greater than max.
     */
    private static double clamp(final double value, final double min, final double max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * The result is damage times (1 - effective armor / 25), where effective armor is armor minus
     * damage/(2 + toughness/4), held between 20% of armor and 20. Example: armor 20, toughness 8,
     * damage 10 gives a factor of 4, 20 - 2.5 = 17.5, and 10 * (1 - 0.7) = 3. A missing toughness
     * attribute counts as 0, but the armor attribute is read without a null check.
     */
    @Override
    public final double getPostArmorDamage(final LivingEntity defender, final double damage) {
        final float armour = (float) defender.getAttribute(Attribute.GENERIC_ARMOR).getValue();
        final AttributeInstance instance = defender.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS);
        final float toughness = instance == null ? 0.0f : (float) instance.getValue();
        final float toughnessFactor = 2.0f + toughness / 4.0f;
        final float clampedArmour = (float) clamp(armour - damage / toughnessFactor, armour * 0.2f, 20.0);
        return damage * (1.0f - clampedArmour / 25.0f);
    }

    /**
     * Absorption is read and written through Bukkit's absorption amount, so the heart value maps
     * straight onto it.
     */
    @Override
    public float getAbsorptionHearts(final Player player) {
        return (float) player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(final Player player, final float hearts) {
        player.setAbsorptionAmount(hearts);
    }

    /**
     * Deprecated and left empty, like sendAbsorptionHearts below; absorption now goes through
     * setAbsorptionHearts.
     */
    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(final Player player) {
    }

    @Override
    @Deprecated
    public void sendAbsorptionHearts(final Player player, final float hearts) {
    }

    @Override
    public void bukkit_setArrowDamage(final Arrow arrow, final double damage) {
        arrow.setDamage(damage);
    }

    /**
     * All three values are cleared, so the bar progress, the shown level and the total experience
     * all end at zero together.
     */
    @Override
    public void setPlayerExpZero(final Player player) {
        player.setExp(0.0f);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    /**
     * The push points from the attacker toward the target, because the offset is attacker minus
     * target and the code subtracts it.
     */
    @Override
    public void knockBack(final LivingEntity target, final LivingEntity attacker, float knockbackStrength) {
        final Location attackerLoc = attacker.getLocation();
        final Location targetLoc = target.getLocation();
        double deltaX = attackerLoc.getX() - targetLoc.getX();
        double deltaZ = attackerLoc.getZ() - targetLoc.getZ();
        // When the two stand within 0.01 blocks horizontally, random offsets of under 0.01 per
        // axis are re-rolled until the squared length reaches 1e-4, so stacked entities still get
        // a direction.
        while (deltaX * deltaX + deltaZ * deltaZ < 1.0E-4) {
            deltaX = (Math.random() - Math.random()) * 0.01;
            deltaZ = (Math.random() - Math.random()) * 0.01;
        }
        // Full resistance (1.0) brings the strength to 0, and the push below is skipped.
        knockbackStrength *= 1.0 - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue();
        if (knockbackStrength > 0.0f) {
            final Vector initialVec = target.getVelocity();
            Vector postVec = new Vector(deltaX, 0.0, deltaZ);
            postVec = ((postVec.length() < 1.0E-4) ? new Vector() : postVec.normalize());
            postVec.multiply(knockbackStrength);
            // Half the old horizontal speed is kept, minus the push. Only a grounded target is
            // lifted, by up to 0.4. Example: strength 0.4, attacker due east, target standing
            // still on the ground, gives velocity (-0.4, 0.4, 0).
            final Vector newVec = new Vector(initialVec.getX() / 2.0 - postVec.getX(), target.isOnGround() ? Math.min(0.4, initialVec.getY() / 2.0 + knockbackStrength) : initialVec.getY(), initialVec.getZ() / 2.0 - postVec.getZ());
            target.setVelocity(newVec);
        }
    }

    /**
     * Returns false for a dead or 0-health target or a cancelled event, and true once damage is
     * applied, even if the target dies. Listeners may change the damage, and the event's value is
     * what gets applied.
     */
    @Override
    public boolean damageEntity(final LivingEntity target, final LivingEntity attacker, final double damage, final EntityDamageEvent.DamageCause cause, float knockback) {
        if (!target.isDead() && target.getHealth() > 0.0) {
            final int originalNoDamageTicks = target.getNoDamageTicks();
            // No-damage ticks are cleared so hurt immunity can't block this hit. They are restored
            // if the event is cancelled or the target survives, and left at 0 if it dies.
            target.setNoDamageTicks(0);
            final EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
            Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);
            if (entityDamageEvent.isCancelled()) {
                target.setNoDamageTicks(originalNoDamageTicks);
                return false;
            }
            target.setLastDamageCause(entityDamageEvent);
            double remainingDamage = entityDamageEvent.getDamage();
            final double oldShield = target.getAbsorptionAmount();
            // Absorption soaks damage first. Example: absorption 4 and damage 10 gives shield 0
            // and remaining 10 - 4 = 6, so health 20 drops to 14. With damage 3 the shield drops
            // to 1 and health is untouched.
            double newShield = oldShield - remainingDamage;
            if (newShield < 0.0) {
                newShield = 0.0;
            }
            remainingDamage -= oldShield - newShield;
            final double oldHealth = target.getHealth();
            double newHealth = oldHealth - remainingDamage;
            if (newHealth < 0.0) {
                newHealth = 0.0;
            }
            target.setHealth(newHealth);
            target.setAbsorptionAmount(newShield);
            target.playEffect(EntityEffect.HURT);
            target.setLastDamage(entityDamageEvent.getDamage());
            if (target instanceof Player) {
                final Player defender = (Player) target;
                // Knockback is quartered only while the player is blocking and the shield isn't on
                // cooldown.
                if (defender.isBlocking()) {
                    if (!defender.hasCooldown(Material.SHIELD)) {
                        // blocked - reduce knockback .25x
                        knockback *= 0.25f;
                    }
                }
            }
            if (knockback > 0.0f) {
                this.knockBack(target, attacker, knockback);
            }
            // Aggro changes apply only to survivors, so a killing blow makes no mob retarget.
            if (newHealth > 0.0) {
                target.setNoDamageTicks(originalNoDamageTicks);
                if (target instanceof PigZombie) {
                    final PigZombie pz = (PigZombie) target;
                    pz.setAngry(true);
                }
                if (target instanceof Mob) {
                    final Mob mob = (Mob) target;
                    // A mob keeps a living current target. Otherwise other plugins can veto the
                    // switch through the target event, but a wolf is made angry even when that
                    // event is cancelled.
                    if (mob.getTarget() == null || mob.getTarget().isDead()) {
                        final EntityTargetEvent targetEvent = new EntityTargetEvent(target, attacker, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                        Bukkit.getServer().getPluginManager().callEvent(targetEvent);
                        if (!targetEvent.isCancelled()) {
                            mob.setTarget(attacker);
                        }
                        if (target instanceof Wolf) {
                            final Wolf wolf = (Wolf) target;
                            wolf.setAngry(true);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The effect is added to the firework's existing meta, which is written back before an
     * immediate detonate, so the burst appears without a flight.
     */
    @Override
    public void playInstantFirework(final Firework firework, final FireworkEffect fe, final Location loc) {
        final FireworkMeta meta = firework.getFireworkMeta();

        meta.addEffect(fe);
        firework.setFireworkMeta(meta);
        firework.detonate();
    }

    /**
     * The difference of two floats in [0,1) lies between -1 and 1, so adults get 0.8 to 1.2 and
     * babies get 1.3 to 1.7; any non-Ageable entity counts as an adult.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected float getSoundStrength(final LivingEntity entity) {
        boolean isBaby = false;
        if (entity instanceof Ageable) {
            isBaby = !((Ageable) entity).isAdult();
        }
        return isBaby ? ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.5f) : ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.0f);
    }

    @Override
    public void playClientEffect(final Player player, final Location startLocation, final String particle, final Vector offset, final float speed, final int count, final boolean sendToAll) {
        try {
            // Names are upper-cased to match Particle constants. An unknown name throws
            // IllegalArgumentException, which the catch below prints while spawning nothing.
            final Particle particleEffect = Particle.valueOf(particle.toUpperCase());

            // The spread offsets are always padded by 0.5, 0.3 and 0.5. Particles spawn at the
            // given start location.
            final double offsetX = offset.getX() + 0.5D;
            final double offsetY = offset.getY() + 0.3D;
            final double offsetZ = offset.getZ() + 0.5D;
            // Without sendToAll only this player sees the particles; with it they spawn in the
            // world for every viewer in range.
            if (!sendToAll) {
                player.spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            } else {
                player.getWorld().spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a Mob whose current target is this player loses that target; other entities and other
     * targets are left untouched.
     */
    @Override
    public void hidePlayerFromEntity(final Player player, final Entity entity) {
        if (!(entity instanceof Mob)) {
            return;
        }
        Mob mob = (Mob) entity;

        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    /**
     * Each call builds a new attribute object; nothing is cached or deduplicated by name or id.
     */
    @Override
    public ICharacterAttribute createCharacterAttribute(final String name, final byte id) {
        return new CharacterAttribute_vLATEST(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return this.nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // return the material being held, where the main hand is preferred over the off hand
        // unless the player is sneaking
        if (player.isSneaking() && player.getInventory().getItemInOffHand().getType() != Material.AIR)
            return player.getInventory().getItemInOffHand().getType();
        // A sneaking player with an empty off hand falls through to here, so the main hand still
        // wins.
        if (player.getInventory().getItemInMainHand().getType() != Material.AIR)
            return player.getInventory().getItemInMainHand().getType();
        if (player.getInventory().getItemInOffHand().getType() != Material.AIR)
            return player.getInventory().getItemInOffHand().getType();
        // still nothing available, return AIR
        return Material.AIR;
    }

    // An off hand interaction counts as a duplicate when the main hand is already holding something.
    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // Bukkit can fire the interact event once per hand. Main-hand events and off-hand events
        // with an empty main hand both return false, so only one of the pair is handled.
        return ((event.getHand() == EquipmentSlot.OFF_HAND) && (event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR));
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        // Squaring weakens partly charged swings: a full charge (1.0) gives 1.0, half charge gives
        // 0.2 + 0.25 * 0.8 = 0.4, and no charge gives the 0.2 floor.
        float cooldown = player.getAttackCooldown();
        return 0.2f + cooldown * cooldown * 0.8f;
    }

    @Override
    public double getDefaultDamage(Material item) {
        // Only the four netherite tools listed get values here; the netherite hoe and every other
        // item fall through to the parent.
        switch (item) {
            case NETHERITE_PICKAXE:
                return 6.0;
            case NETHERITE_SHOVEL:
                return 6.5;
            case NETHERITE_AXE:
                return 10.0;
            case NETHERITE_SWORD:
                return 8.0;
            default:
                return super.getDefaultDamage(item);
        }
    }

    @Override
    public Material[][] getWeaponCategories() {
        return weaponCategories;
    }

    @Override
    public Material[][] getArmorCategories() {
        return armorCategories;
    }

    /**
     * Membership checks use the extended static sets, so materials added in the static block
     * count, plus every parent entry.
     */
    @Override
    public boolean isWeapon(Material type) {
        return Handler_vLATEST.weaponSet.contains(type);
    }

    @Override
    public boolean isArmor(Material type) {
        return Handler_vLATEST.armorSet.contains(type);
    }

    @Override
    public boolean isFood(Material type) {
        return Handler_vLATEST.foodSet.contains(type);
    }

    @Override
    public boolean isRawFood(Material type) {
        return Handler_vLATEST.rawFoodSet.contains(type);
    }

    /**
     * Materials missing from the map, including any food without a value, return 0.
     */
    @Override
    public int getFoodValue(Material type) {
        return Handler_vLATEST.foodValueMap.getOrDefault(type, 0);
    }

    /**
     * These four hand accessors pass straight through to Bukkit's two-hand inventory methods.
     */
    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack item) {
        inventory.setItemInOffHand(item);
    }
}
