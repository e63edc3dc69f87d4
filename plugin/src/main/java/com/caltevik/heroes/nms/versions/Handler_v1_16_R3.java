/*
 * Supplies version-specific combat, item and effect behaviour for the v1_16_R3 server classes by
 * overriding NMSHandler hooks. Static item tables copy the parent's sets and maps and add newer
 * materials, and the type checks below are lookups into them. Damage dealing fires a Bukkit damage
 * event, takes absorption before health, then applies knockback and retargeting in that order.
 * Some values come from the CraftBukkit entity handles, such as armor strength, baby state and the
 * attack cooldown divisor. The physics handler is made once in the constructor and returned on
 * every later request.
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

import net.minecraft.server.v1_16_R3.EntityHuman;
import net.minecraft.server.v1_16_R3.EntityLiving;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.MathHelper;
import net.minecraft.server.v1_16_R3.SoundEffect;
import net.minecraft.server.v1_16_R3.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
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

public class Handler_v1_16_R3 extends NMSHandler {
    /**
     * Shared source for the randomised sound pitch in getSoundStrength.
     */
    private final Random random = new Random();
    private final RAVINPhysics nmsPhysics;
    /**
     * Rows are armor slots (helmet, chestplate, leggings, boots), each ordered from netherite down
     * to leather.
     */
    protected static final Material[][] armorCategories = new Material[][]{
            {Material.NETHERITE_HELMET, Material.DIAMOND_HELMET, Material.IRON_HELMET, Material.GOLDEN_HELMET, Material.CHAINMAIL_HELMET, Material.LEATHER_HELMET},
            {Material.NETHERITE_CHESTPLATE, Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE, Material.GOLDEN_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.LEATHER_CHESTPLATE},
            {Material.NETHERITE_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS, Material.CHAINMAIL_LEGGINGS, Material.LEATHER_LEGGINGS},
            {Material.NETHERITE_BOOTS, Material.DIAMOND_BOOTS, Material.IRON_BOOTS, Material.GOLDEN_BOOTS, Material.CHAINMAIL_BOOTS, Material.LEATHER_BOOTS}
    };
    /**
     * The first five rows are tool types ordered from netherite down to wood; shield, trident and
     * crossbow each form a one-item row.
     */
    protected static final Material[][] weaponCategories = new Material[][]{
            {Material.NETHERITE_SWORD, Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD},
            {Material.NETHERITE_AXE, Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE},
            {Material.NETHERITE_PICKAXE, Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE},
            {Material.NETHERITE_SHOVEL, Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL},
            {Material.NETHERITE_HOE, Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE},
            {Material.SHIELD},
            {Material.TRIDENT},
            {Material.CROSSBOW}
    };
    /**
     * These five tables are filled once in the static block and cannot be modified afterwards, so
     * every lookup below reads fixed data.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Each table starts as a copy of the parent's table, so the parent's entries stay
        // unchanged while this class adds materials the parent lacks.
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
        // Raw foods are copied without additions but still wrapped, so that this class owns its
        // own read-only set.
        Set<Material> rawFood = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFood);
        // Values for the three added foods are put after the copy, so they win over any parent
        // entry for the same material.
        Map<Material, Integer> map = new HashMap<>(NMSHandler.foodValueMap);
        map.put(Material.SUSPICIOUS_STEW, 6);
        map.put(Material.SWEET_BERRIES, 2);
        map.put(Material.HONEY_BOTTLE, 6);
        foodValueMap = Collections.unmodifiableMap(map);
    }
    public Handler_v1_16_R3() {
        this.nmsPhysics = new RAVINPhysics();
        // Logs the simple class name of the physics handler made on the line above.
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + this.nmsPhysics.getClass().getSimpleName());
    }
    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // Example: damage 10 against armor strength 10 gives 10 * (1 - 10/25) = 6. Armor above 20
        // is cut to 20, so damage never falls below 20% of its input.
        final float floatDamage = (float) damage;
        final float armorStrength = ((CraftLivingEntity)defender).getHandle().getArmorStrength();
        final float clampedArmor = this.minMaxHelper(armorStrength, 0.0f, 20.0f);
        return floatDamage * (1.0f - clampedArmor / 25.0f);
    }

    /**
     * Clamps value into [min, max]; below min returns min, otherwise the smaller of value and max.
     */
    private float minMaxHelper(final float value, final float min, final float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }
    @Override
    public float getAbsorptionHearts(Player player) {
        return (float)player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        player.setAbsorptionAmount(hearts);
    }

    /**
     * Kept as a no-op; absorption is read and written directly through the Bukkit player above.
     */
    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(Player player) {}

    @Override
    @Deprecated
    public void sendAbsorptionHearts(Player player, float hearts) {}

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        arrow.setDamage(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        // Progress bar, level and total experience are all zeroed so none of the three can restore
        // the others.
        player.setExp(0.0f);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        // d0 and d1 point from the target toward the attacker on the horizontal plane; subtracting
        // them from the velocity below pushes the target away.
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation();
        double d0 = attackerLoc.getX() - targetLoc.getX();
        double d1 = attackerLoc.getZ() - targetLoc.getZ();
        // Pick a small random direction when attacker and target are at the same spot
        for (
                ; d0 * d0 + d1 * d1 < 1.0E-4; d0 = (Math.random() - Math.random()) * 0.01, d1 = (Math.random() - Math.random()) * 0.01
        ) { }
        if (!(target instanceof Player)) {
            // Non-player targets are turned by the attacker direction in degrees, atan2(d1, d0) *
            // 180 / pi, minus their current yaw.
            float yaw = (float)(Math.atan2(d1, d0) * 180.0 / 3.1415927410125732) - targetLoc.getYaw();
            target.setRotation(yaw, targetLoc.getPitch());
        }
        // Knockback resistance scales the strength down; strength 0.4 with resistance 0.5 gives
        // 0.2, and full resistance of 1.0 gives 0, which skips the push.
        knockbackStrength = (float) (knockbackStrength
                * (1.0 - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue()));
        if (knockbackStrength > 0.0f) {
            Vector initialVec = target.getVelocity();
            Vector postVec = new Vector(d0, 0.0, d1);
            // The length guard avoids normalizing a zero vector; the loop above already rules out
            // tiny offsets, so this acts as a second safeguard.
            postVec = postVec.length() < 1.0E-4 ? new Vector() : postVec.normalize();
            postVec.multiply(knockbackStrength);
            // Existing horizontal speed is halved before the push is subtracted. On the ground the
            // upward speed is half the old speed plus the strength, capped at 0.4; in the air
            // vertical speed is left alone.
            Vector newVec = new Vector(
                    initialVec.getX() / 2.0 - postVec.getX(),
                    target.isOnGround() ? Math.min(0.4, initialVec.getY() / 2.0 + knockbackStrength) : initialVec.getY(),
                    initialVec.getZ() / 2.0 - postVec.getZ()
            );
            target.setVelocity(newVec);
        }
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        // Returns false without firing any event for a target that is already dead or has no
        // health; true means the event went through and damage was applied.
        if (target.isDead() || target.getHealth() <= 0.0) {
            return false;
        }
        // Invulnerability ticks are cleared so this damage is not swallowed by a recent hit. They
        // are restored if the event is cancelled or the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);
        EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);
        if (entityDamageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }
        target.setLastDamageCause(entityDamageEvent);
        // Damage is read back from the event, so listeners may have changed it. Example: damage 8,
        // absorption 3, health 20 leaves absorption 0, remaining damage 8 - 3 = 5, health 15.
        double remainingDamage = entityDamageEvent.getDamage();
        double oldShield = target.getAbsorptionAmount();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0.0) {
            newShield = 0.0;
        }
        // Only the part absorption actually soaked up is taken off, so a shield larger than the
        // damage leaves remaining damage at 0.
        remainingDamage -= oldShield - newShield;
        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0.0) {
            newHealth = 0.0;
        }
        target.setHealth(newHealth);
        target.setAbsorptionAmount(newShield);
        // Last damage records the full event damage, including any part absorbed by the shield.
        target.setLastDamage(entityDamageEvent.getDamage());
        target.playEffect(EntityEffect.HURT);
        if (knockback > 0.0f) {
            this.knockBack(target, attacker, knockback);
        }
        // Invulnerability ticks are restored and retargeting done only when the target survives.
        if(newHealth > 0.0) {
            target.setNoDamageTicks(originalNoDamageTicks);
            if (target instanceof PigZombie) {
                PigZombie pz = (PigZombie) target;
                pz.setAngry(true);
            }
            if (target instanceof Mob) {
                Mob mob = (Mob) target;
                // A mob keeps a living current target; it only switches to the attacker when it
                // has none or that target is dead, and only if the target event is not cancelled.
                if (mob.getTarget() == null || mob.getTarget().isDead()) {
                    EntityTargetEvent targetEvent = new EntityTargetEvent(target, attacker, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                    Bukkit.getServer().getPluginManager().callEvent(targetEvent);
                    if (!targetEvent.isCancelled()) {
                        mob.setTarget(attacker);
                    }
                    // Wolves are made angry even when listeners cancel the target event.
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
        Firework spigotFirework = firework;
        // The effect is added to the firework's current meta, which is written back before
        // detonate so the burst shows it.
        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        spigotFirework.detonate();
    }

    /**
     * Maps a few entity types to their own death sound; slime and magma cube share one, ocelot
     * uses the cat sound, and any other type gets the generic death sound.
     */
    private SoundEffect getSoundEffect(EntityType type) {
        switch (type) {
            case BLAZE: {
                return SoundEffects.ENTITY_BLAZE_DEATH;
            }
            case CHICKEN: {
                return SoundEffects.ENTITY_CHICKEN_DEATH;
            }
            case CREEPER: {
                return SoundEffects.ENTITY_CREEPER_DEATH;
            }
            case SLIME:
            case MAGMA_CUBE: {
                return SoundEffects.ENTITY_SLIME_DEATH;
            }
            case SKELETON: {
                return SoundEffects.ENTITY_SKELETON_DEATH;
            }
            case IRON_GOLEM: {
                return SoundEffects.ENTITY_IRON_GOLEM_DEATH;
            }
            case GHAST: {
                return SoundEffects.ENTITY_GHAST_DEATH;
            }
            case PIG: {
                return SoundEffects.ENTITY_PIG_DEATH;
            }
            case OCELOT: {
                return SoundEffects.ENTITY_CAT_DEATH;
            }
            case SHEEP: {
                return SoundEffects.ENTITY_SHEEP_DEATH;
            }
            case SPIDER: {
                return SoundEffects.ENTITY_SPIDER_DEATH;
            }
            case WOLF: {
                return SoundEffects.ENTITY_WOLF_DEATH;
            }
            case ZOMBIE: {
                return SoundEffects.ENTITY_ZOMBIE_DEATH;
            }
            default: {
                return SoundEffects.ENTITY_GENERIC_DEATH;
            }
        }
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving el = ((CraftLivingEntity) entity).getHandle();
        // The difference of two random floats lies in (-1, 1), so adults get 0.8 to 1.2 and babies
        // 1.3 to 1.7.
        return el.isBaby() ? ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.5f) : ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.0f);
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        try {
            // The name is upper-cased before lookup; an unknown name makes valueOf throw, which
            // the catch below prints, and then no particle is shown.
            Particle particleEffect = Particle.valueOf(particle.toUpperCase());
            // The requested offsets are widened by 0.5 horizontally and 0.3 vertically before
            // being passed as the particle spread.
            double offsetX = offset.getX() + 0.5;
            double offsetY = offset.getY() + 0.3;
            double offsetZ = offset.getZ() + 0.5;
            // The particles appear at startLocation. With sendToAll false only this player sees
            // them.
            if (!sendToAll) {
                player.spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            } else {
                player.getWorld().spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only Mob entities have a target to clear; any other entity is left alone.
        if (!(entity instanceof Mob)) {
            return;
        }
        Mob mob = (Mob)entity;
        // The target is cleared only when it is this player, so a mob chasing someone else keeps
        // its target.
        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_16_R3(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return this.nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // A sneaking player's off-hand item is chosen first; otherwise the main hand, then the off
        // hand, and AIR when both are empty.
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        }
        if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An off-hand interaction counts as a duplicate whenever the main hand holds a non-air
        // item, so the main-hand event is the one handled.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        // Without LastSwingTime metadata the swing time stays 0, so the elapsed time counts from
        // the epoch and gives a very large tick count.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = (player.getMetadata("LastSwingTime").get(0)).asLong();
        }
        // Milliseconds since the last swing, converted to server ticks
        float swingToTicks = (System.currentTimeMillis() - swingTime) / 50.0f;
        // eR() on the player handle supplies the divisor for elapsed ticks; half a tick is added
        // before dividing.
        float attackCooldown = ((EntityHuman)(Object) handle).eR();
        float cooldownProgress = MathHelper.a((swingToTicks + 0.5f) / attackCooldown, 0.0f, 1.0f);
        // The progress value is squared, so half progress gives 0.2 + 0.25 * 0.8 = 0.4 and full
        // progress gives 1.0.
        return 0.2f + cooldownProgress * cooldownProgress * 0.8f;
    }

    @Override
    public double getDefaultDamage(Material item) {
        // Netherite tools get fixed values here; every other material uses the parent's table.
        switch (item) {
            case NETHERITE_PICKAXE: {
                return 6.0;
            }
            case NETHERITE_SHOVEL: {
                return 6.5;
            }
            case NETHERITE_AXE: {
                return 10.0;
            }
            case NETHERITE_SWORD: {
                return 8.0;
            }
            default: {
                return super.getDefaultDamage(item);
            }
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
        // Materials missing from the food table give 0 rather than null.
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
