/*
 * Implements NMSHandler for the v1_16_R1 server by routing combat, item and effect work through
 * Bukkit API calls, and casting to CraftBukkit handles where Bukkit has no direct call. Once, at
 * class load, the static tables copy the base handler's weapon, armor and food data, add the 1.16
 * items and wrap the results as unmodifiable; the isX and getFoodValue lookups read only those
 * copies. Damage flows through damageEntity: it fires an EntityDamageByEntityEvent, takes damage
 * from absorption before health, then calls knockBack and, if the target survives, makes it
 * hostile. One Random varies sound values, and the one RAVINPhysics instance is what getNMSPhysics
 * returns.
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

import net.minecraft.server.v1_16_R1.EntityLiving;
import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.MathHelper;
import net.minecraft.server.v1_16_R1.SoundEffect;
import net.minecraft.server.v1_16_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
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

/**
 * Overrides the base handler's item tables and combat hooks for the v1_16_R1 server, using the
 * per-class static sets built below instead of the ones inherited from NMSHandler.
 */
public class Handler_v1_16_R1 extends NMSHandler {

    //@formatter:off
    protected static final Material[][] armorCategories = {
            { Material.NETHERITE_HELMET, Material.DIAMOND_HELMET, Material.IRON_HELMET, Material.GOLDEN_HELMET, Material.CHAINMAIL_HELMET, Material.LEATHER_HELMET },
            { Material.NETHERITE_CHESTPLATE, Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE, Material.GOLDEN_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.LEATHER_CHESTPLATE },
            { Material.NETHERITE_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS, Material.CHAINMAIL_LEGGINGS, Material.LEATHER_LEGGINGS },
            { Material.NETHERITE_BOOTS, Material.DIAMOND_BOOTS, Material.IRON_BOOTS, Material.GOLDEN_BOOTS, Material.CHAINMAIL_BOOTS, Material.LEATHER_BOOTS } };

    /**
     * Five tool rows run from netherite down to wooden, in the same tier order as the armor rows,
     * followed by three single-item rows for shield, trident and crossbow, so rows do not all have
     * the same length.
     */
    protected static final Material[][] weaponCategories = {
            { Material.NETHERITE_SWORD, Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD },
            { Material.NETHERITE_AXE, Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE },
            { Material.NETHERITE_PICKAXE, Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE },
            { Material.NETHERITE_SHOVEL, Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL },
            { Material.NETHERITE_HOE, Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE }, { Material.SHIELD }, { Material.TRIDENT },
            { Material.CROSSBOW } };

    /**
     * Each of these is assigned once in the static block as an unmodifiable view, so the lookup
     * methods can never change them.
     */
    private static final Set<Material> weaponSet, armorSet, foodSet, rawFoodSet;
    /**
     * Food points per material; getFoodValue reads it and returns 0 for any material that is
     * absent.
     */
    private static final Map<Material, Integer> foodValueMap;

    /**
     * Used only by getSoundStrength to vary its result from one call to the next.
     */
    private final Random random = new Random();
    /**
     * Created with the handler, reported by name in the constructor and returned unchanged by
     * getNMSPhysics.
     */
    private final RAVINPhysics nmsPhysics = new RAVINPhysics();

    static {
        // Starts from a copy of the base set so the inherited items stay, then adds the 1.16
        // items; the base set itself is left unchanged.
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

        Set<Material> food = new HashSet<>(NMSHandler.foodSet);
        food.add(Material.SUSPICIOUS_STEW);
        food.add(Material.SWEET_BERRIES);
        food.add(Material.HONEY_BOTTLE);
        foodSet = Collections.unmodifiableSet(food);

        // Copied with no additions, so this version recognises the same raw foods as the base
        // handler.
        Set<Material> rawFood = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFood);

        // Adds food values for the three foods added to foodSet above, so isFood and getFoodValue
        // agree for them.
        Map<Material, Integer> map = new HashMap<>(NMSHandler.foodValueMap);
        map.put(Material.SUSPICIOUS_STEW, 6);
        map.put(Material.SWEET_BERRIES, 2);
        map.put(Material.HONEY_BOTTLE, 6);
        foodValueMap = Collections.unmodifiableMap(map);
    }
     //@formatter:on

    public Handler_v1_16_R1() {
        // A plugin named Heroes must already be registered when this runs, because its logger is
        // looked up directly by that name.
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // The sum is done in float to match the float armor value read from the handle.
        float floatDamage = (float) damage;
        float armorStrength = ((org.bukkit.craftbukkit.v1_16_R1.entity.CraftLivingEntity) defender).getHandle().getArmorStrength();
        // Example: 10 damage with 10 armor gives 10 * (1 - 10/25) = 6; with 30 armor the value is
        // clamped to 20, giving 10 * 0.2 = 2. Negative armor counts as 0, leaving the damage
        // unchanged.
        float clampedArmor = minMaxHelper(armorStrength, 0, 20); // Armor is capped at 20 points
        // -4% damage/armor point
        return floatDamage * (1.0f - clampedArmor / 25.0f);
    }

    /**
     * Clamps value into [min, max]; it assumes min <= max and checks the lower bound first.
     */
    private float minMaxHelper(float value, float min, float max) {
        if (value < min)
            return min;
        return Math.min(value, max);
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        return (float) player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        player.setAbsorptionAmount(hearts);
    }

    /**
     * Unsupported in this version.
     */
    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(Player player) {
    }

    /**
     * Unsupported in this version.
     */
    @Override
    @Deprecated
    public void sendAbsorptionHearts(Player player, float hearts) {
    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        arrow.setDamage(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    /**
     * Knockback a creature.
     * 
     * @param target
     *            target
     * @param attacker
     *            attacker
     * @param knockbackStrength
     *            strength
     */
    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation();

        // The delta points from the target toward the attacker, and the velocity below subtracts
        // it, so the target is pushed away from the attacker.
        double deltaX = attackerLoc.getX() - targetLoc.getX();
        double deltaZ = attackerLoc.getZ() - targetLoc.getZ();

        // Generate random delta if required.
        while (deltaX * deltaX + deltaZ * deltaZ < 1.0E-4D) {
            // Used when the two entities are closer than 0.01 blocks on the horizontal plane; each
            // axis gets a value within about ±0.01, and the loop retries until the squared length
            // reaches 1.0E-4.
            deltaX = (Math.random() - Math.random()) * 0.01D;
            deltaZ = (Math.random() - Math.random()) * 0.01D;
        }

        if (!(target instanceof Player)) {
            // Rotate entity relative to the attacker's direction
            float yaw = (float) (Math.atan2(deltaZ, deltaX) * 180.0D / 3.1415927410125732D) - targetLoc.getYaw();
            // Sets the atan2 angle in degrees, less the target's current yaw, and keeps the
            // current pitch; players are skipped.
            target.setRotation(yaw, targetLoc.getPitch());
        }

        // Scale it according to the resistance of the target
        knockbackStrength *= 1.0D - (target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue());

        // With a knockback resistance of 1 the strength becomes 0, so no velocity change is made.
        if (knockbackStrength > 0.0F) {
            // Only do this if a strength exists.
            Vector initialVec = target.getVelocity();
            // Only the horizontal direction is normalized and scaled; the vertical push is worked
            // out separately below.
            Vector postVec = new Vector(deltaX, 0.0D, deltaZ);
            postVec = (postVec.length() < 0.0001D) ? new Vector() : postVec.normalize();
            postVec.multiply(knockbackStrength);

            // Keeps half of the current horizontal velocity. On the ground the upward speed is
            // half the current Y plus the strength, capped at 0.4: a strength of 0.5 with Y = 0
            // gives 0.4. In the air the Y speed is kept as it is.
            Vector newVec = new Vector((initialVec.getX() / 2.0D) - postVec.getX(),
                    (target.isOnGround() ? Math.min(0.4D, (initialVec.getY() / 2.0D) + knockbackStrength) : initialVec.getY()),
                    (initialVec.getZ() / 2.0D) - postVec.getZ());

            target.setVelocity(newVec);
        }
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        // Returns false without firing any event, so listeners never see hits on targets that are
        // dead or at zero health.
        if (target.isDead() || target.getHealth() <= 0D) {
            return false; // Don't damage entities that are already dead.
        }

        // No-damage ticks are zeroed so this hit lands even during the target's invulnerability
        // window. They are restored when the event is cancelled or the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        // Zeroing these before the event also makes the target's state during the event show no
        // invulnerability.
        target.setNoDamageTicks(0);
        EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);
        // A listener that cancels the event stops everything: no health, absorption, knockback or
        // aggression change takes place.
        if (entityDamageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        target.setLastDamageCause(entityDamageEvent);

        // Uses the damage after listeners have run, so any listener change to the amount takes
        // effect.
        double remainingDamage = entityDamageEvent.getDamage();
        double oldShield = target.getAbsorptionAmount();
        // Absorption soaks damage first. Example: 5 damage against 3 absorption leaves 0
        // absorption and 2 damage for health; 2 damage against 3 absorption leaves 1 absorption
        // and 0 for health.
        double newShield = oldShield - remainingDamage;
        if (newShield < 0) {
            newShield = 0;
        }
        remainingDamage -= oldShield - newShield;

        // Health is floored at 0, so any excess damage is discarded instead of carried over.
        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0) {
            newHealth = 0;
        }
        
        // Health is written before absorption; a value of 0 here is what the newHealth > 0 check
        // below treats as a kill.
        target.setHealth(newHealth);
        target.setAbsorptionAmount(newShield);
        // Records the event's final damage, absorption included, not just the part taken from
        // health.
        target.setLastDamage(entityDamageEvent.getDamage());
        target.playEffect(EntityEffect.HURT);
        // Knockback is applied even when the hit is lethal, but only for a positive strength.
        if (knockback > 0) {
            knockBack(target, attacker, knockback);
        }

        // Only surviving targets get their no-damage ticks back and become hostile; a lethal hit
        // leaves the ticks at 0.
        if (newHealth > 0) {
            target.setNoDamageTicks(originalNoDamageTicks);
            // If damage was executed without the intent to kill, then this entity should now be angry.
            if (target instanceof PigZombie) {
                PigZombie pz = (PigZombie) target;
                pz.setAngry(true);
            }
            // An existing live target is kept; only a mob with no target or a dead one is
            // retargeted.
            if (target instanceof Mob) {
                Mob mob = (Mob) target;
                // If entity has no target or if the current target is dead
                if (mob.getTarget() == null || mob.getTarget().isDead()) {
                    // Set the target to the attacker
                    EntityTargetEvent targetEvent = new EntityTargetEvent(target, attacker, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                    Bukkit.getServer().getPluginManager().callEvent(targetEvent);
                    // Listeners can veto the retarget, but the wolf below is made angry either
                    // way.
                    if (!targetEvent.isCancelled()) {
                        mob.setTarget(attacker);
                    }
                    if (target instanceof Wolf) {
                        Wolf wolf = (Wolf) target;
                        wolf.setAngry(true);

                    }
                }
            }
        }

        return true;
    }

    @Override
    public void playInstantFirework(Firework firework, FireworkEffect fe, Location loc) {
        // We can assume a Spigot Firework in this version
        org.bukkit.entity.Firework spigotFirework = firework;
        // Adds the given effect to the firework's current meta, keeping any effects already
        // present, then writes it back before detonating.
        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        // Detonates the firework where it already is; the location argument is not used here.
        spigotFirework.detonate();
    }

    /**
     * Magma cubes share the slime sound and ocelots use the cat sound; any type not listed falls
     * back to the generic death sound.
     */
    private SoundEffect getSoundEffect(EntityType type) {
        switch (type) {
        case BLAZE:
            return SoundEffects.ENTITY_BLAZE_DEATH;
        case CHICKEN:
            return SoundEffects.ENTITY_CHICKEN_DEATH;
        case CREEPER:
            return SoundEffects.ENTITY_CREEPER_DEATH;
        case MAGMA_CUBE:
        case SLIME:
            return SoundEffects.ENTITY_SLIME_DEATH;
        case SKELETON:
            return SoundEffects.ENTITY_SKELETON_DEATH;
        case IRON_GOLEM:
            return SoundEffects.ENTITY_IRON_GOLEM_DEATH;
        case GHAST:
            return SoundEffects.ENTITY_GHAST_DEATH;
        case PIG:
            return SoundEffects.ENTITY_PIG_DEATH;
        case OCELOT:
            return SoundEffects.ENTITY_CAT_DEATH;
        case SHEEP:
            return SoundEffects.ENTITY_SHEEP_DEATH;
        case SPIDER:
            return SoundEffects.ENTITY_SPIDER_DEATH;
        case WOLF:
            return SoundEffects.ENTITY_WOLF_DEATH;
        case ZOMBIE:
            return SoundEffects.ENTITY_ZOMBIE_DEATH;
        default:
            return SoundEffects.ENTITY_GENERIC_DEATH;
        }
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving el = ((org.bukkit.craftbukkit.v1_16_R1.entity.CraftLivingEntity) entity).getHandle();
        // The difference of two uniform floats lies in (-1, 1), so the value lies in (1.3, 1.7)
        // for babies and (0.8, 1.2) otherwise.
        return el.isBaby() ? ((random.nextFloat() - random.nextFloat()) * 0.2f + 1.5f) : ((random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f);
    }

 // See NMSHandler
    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        // TODO may need more validation, though this will catch most problems
        try {
            // An unknown name makes Particle.valueOf throw IllegalArgumentException, which is
            // caught below, so nothing is spawned.
            Particle particleEffect = Particle.valueOf(particle.toUpperCase());
            // The offsets are widened before use: a zero offset spreads particles 0.5 on X and Z
            // and 0.3 on Y.
            double offsetX = offset.getX() + .5;
            double offsetY = offset.getY() + .3;
            double offsetZ = offset.getZ() + .5;
            
            // When false, only the given player receives the particles; when true, the whole world
            // does, via the player's world.
            if (!sendToAll) {
                player.spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            } else {
                player.getWorld().spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            }
        } catch (Exception e) {
            // Any failure, such as a null particle name or offset, is only printed and never
            // thrown to the caller.
            e.printStackTrace(); // Something went wrong - maybe we need to take a better approach than allowing this to error
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Entities that are not mobs have no target to clear, so they are ignored.
        if (!(entity instanceof Mob))
            return;
        Mob mob = (Mob) entity;
        // Only clears the target when it is this player; a mob chasing anyone else is left alone.
        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_16_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }
    
    @Override
    public Material getUsedMaterial(Player player) {
        // Priority order: a sneaking player's off-hand item, then the main-hand item, then the
        // off-hand item, and AIR when both hands are empty.
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        } else if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        } else if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        } else {
            return Material.AIR;
        }
    }
    
    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // Bukkit fires PlayerInteractEvent once per hand, so the off-hand call counts as a
        // duplicate whenever the main hand holds an item; an off-hand event with an empty main
        // hand is kept.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }
    
    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        // A player with no LastSwingTime metadata is treated as having swung at time 0, so the
        // elapsed time is very large.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = player.getMetadata("LastSwingTime").get(0).asLong();
        }
        // Converts milliseconds to server ticks at 50 ms per tick; for example, 250 ms gives 5
        // ticks.
        float swingToTicks = (System.currentTimeMillis() - swingTime) / 50.0f; 
        // Attack charge progress with a half tick offset, clamped to [0, 1]
        float swingProgress = MathHelper.a((swingToTicks + .5f) / handle.eR(), 0.0F, 1.0F);
        // Progress is squared, so the result runs from 0.2 at progress 0 to 1.0 at progress 1; for
        // example, progress 0.5 gives 0.2 + 0.25 * 0.8 = 0.4.
        return  0.2F + swingProgress * swingProgress * 0.8F;
    }

    @Override
    public double getDefaultDamage(Material item) {
        // Only the four netherite tools listed get values here; every other material, including
        // netherite hoes, uses the base handler's value.
        switch(item) {
        case NETHERITE_PICKAXE:
            return 6.0;
        case NETHERITE_SHOVEL:
            return 6.5;
        case NETHERITE_AXE:
            return 10;
        case NETHERITE_SWORD:
            return 8;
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

    @Override
    public boolean isWeapon(Material type) {
        return weaponSet.contains(type);
    }

    @Override
    public boolean isArmor(Material type) {
        return armorSet.contains(type);
    }

    @Override
    public boolean isFood(Material type) {
        return foodSet.contains(type);
    }

    @Override
    public boolean isRawFood(Material type) {
        return rawFoodSet.contains(type);
    }
    
    @Override
    public int getFoodValue(Material type) {
        // Materials with no entry, including non-food ones, return 0 rather than null.
        return foodValueMap.getOrDefault(type, 0);
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInMainHand(stack);
    }
    
    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        return inventory.getItemInOffHand();
    }
    
    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInOffHand(stack);
    }
}
