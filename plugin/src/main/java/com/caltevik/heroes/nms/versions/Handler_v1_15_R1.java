/*
 * Adapts the plugin's version-neutral handler to the v1_15_R1 server, mostly through the Bukkit
 * API and a few server internals. It reduces damage by armor, applies custom damage that fires
 * Bukkit events and then knockback, plays particles and fireworks, and picks which held item
 * counts as used. Item lookups read static sets and a food-value map, built once at class load by
 * copying the parent's collections and adding items for this version. The constructor expects a
 * plugin registered as "Heroes" to be loaded, since it logs through that plugin's logger.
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

import net.minecraft.server.v1_15_R1.EntityLiving;
import net.minecraft.server.v1_15_R1.EntityPlayer;
import net.minecraft.server.v1_15_R1.MathHelper;
import net.minecraft.server.v1_15_R1.SoundEffect;
import net.minecraft.server.v1_15_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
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

public class Handler_v1_15_R1 extends NMSHandler {
    /**
     * Rows group items by tool type, each ordered from diamond to wooden. getWeaponCategories
     * hands out this same array object rather than a copy.
     */
    protected static final Material[][] weaponCategories = new Material[][] {{Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD},
            {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE},
            {Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE},
            {Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL},
            {Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE},
            {Material.SHIELD},
            {Material.TRIDENT},
            {Material.CROSSBOW},
    };

    /**
     * These lookup collections are filled once in the static block below and wrapped as
     * unmodifiable, so every instance shares them read-only.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    /**
     * Maps an item to its food value; getFoodValue returns 0 for any item not listed.
     */
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Mutable weapon set
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);

        //weapons
        weapons.add(Material.CROSSBOW);
        // Recreate Unmodifiable version of weapon set
        weaponSet = Collections.unmodifiableSet(weapons);
        //armor
        Set<Material> armor = new HashSet<>(NMSHandler.armorSet);
        // Armor needs no additions for this version, so the parent's set is copied unchanged.
        armorSet = Collections.unmodifiableSet(armor);
        //food
        Set<Material> food = new HashSet<>(NMSHandler.foodSet);
        // These three foods are also given values in the map below, so isFood and getFoodValue
        // agree on them.
        food.add(Material.SUSPICIOUS_STEW);
        food.add(Material.SWEET_BERRIES);
        food.add(Material.HONEY_BOTTLE);
        foodSet = Collections.unmodifiableSet(food);
        //rawFood
        Set<Material> rawFood = new HashSet<>(NMSHandler.rawFoodSet);
        // Raw foods are likewise copied unchanged from the parent.
        rawFoodSet = Collections.unmodifiableSet(rawFood);
        //food values
        Map<Material, Integer> map = new HashMap<>(NMSHandler.foodValueMap);
        map.put(Material.SUSPICIOUS_STEW, 6);
        map.put(Material.SWEET_BERRIES, 2);
        map.put(Material.HONEY_BOTTLE, 6);
        foodValueMap = Collections.unmodifiableMap(map);
    }

    /**
     * Used only by getSoundStrength to randomize the result.
     */
    private final Random random;

    /**
     * Created once per handler and returned as-is by getNMSPhysics.
     */
    private final RAVINPhysics nmsPhysics;

    /**
     * Default constructor
     */
    public Handler_v1_15_R1() {
        super();
        this.random = new Random();
        this.nmsPhysics = new RAVINPhysics();
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + this.nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // Armor is clamped to 0..20 and each point removes 4% of the damage. For example, 10
        // damage with 15 armor gives 10 * (1 - 15/25) = 4. Armor of 30 is clamped to 20, giving 2,
        // and negative armor is raised to 0, so full damage applies.
        float damageF = (float) damage;
        float armorStrength = ((CraftLivingEntity) defender).getHandle().getArmorStrength();

        float clampedArmor = minMaxHelper(armorStrength, 0.0F, 20.0F);
        return damageF * (1.0F - clampedArmor / 25.0F);
    }

    /**
     * Returns min when value is below it, otherwise the smaller of value and max.
     */
    private float minMaxHelper(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        // Bukkit stores absorption as a double, so the value is narrowed to float here.
        return (float) player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        player.setAbsorptionAmount(hearts);
    }

    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(Player player) {
    }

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
        // All three values are cleared so the progress bar, the level and the total experience
        // stay consistent.
        player.setExp(0F);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation();
        // The offsets point from the target toward the attacker. The velocity below subtracts
        // them, which pushes the target away from the attacker.
        double dx = attackerLoc.getX() - targetLoc.getX();
        double dz = attackerLoc.getZ() - targetLoc.getZ();

        // When both stand within 0.01 blocks horizontally, a random direction is drawn with each
        // component under 0.01 in size. Drawing repeats until the pair is long enough, so the
        // direction is never zero.
        while (dx * dx + dz * dz < 0.0001D) {
            dx = (Math.random() - Math.random()) * 0.01D;
            dz = (Math.random() - Math.random()) * 0.01D;
        }

        if (!(target instanceof Player)) {
            // Only non-player targets are turned here; players keep their yaw and pitch.
            float yaw = (float) (Math.atan2(dz, dx) * 180.0D / 3.1415927410125732D) - targetLoc.getYaw();
            target.setRotation(yaw, targetLoc.getPitch());
        }
        // Knockback resistance scales the strength down. For example, strength 1.0 with resistance
        // 0.4 gives 0.6, and resistance 1.0 gives 0, so no push is applied.
        knockbackStrength *= (1.0D - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue());
        if (knockbackStrength > 0) {
            Vector initialVec = target.getVelocity();
            Vector postVec = new Vector(dx, 0, dz);
            postVec = postVec.length() < 0.0001D ? new Vector() : postVec.normalize();
            postVec.multiply(knockbackStrength);
            // Old horizontal speed is halved and the unit push subtracted. On the ground, vertical
            // speed becomes min(0.4, oldY/2 + strength); in the air it is kept. For example, a
            // resting target with dx=3, dz=4 and strength 0.5 gets (-0.3, 0.4, -0.4).
            Vector newVec = new Vector((initialVec.getX() / 2D) - postVec.getX(), target.isOnGround() ? Math.min(0.4D, (initialVec.getY() / 2D) + knockbackStrength) : initialVec.getY(), (initialVec.getZ() / 2D) - postVec.getZ());
            target.setVelocity(newVec);
        }
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        // Dead or zero-health targets are skipped without firing any event, and the method reports
        // no hit.
        if (target.isDead() || ((target.getHealth() <= 0))) {
            return false;
        }

        // Invulnerability ticks are cleared so this hit is not swallowed by a recent hit. They are
        // restored if the event is cancelled or the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);

        // Listeners may change the damage or cancel the hit, so every step below uses the event's
        // damage rather than the argument.
        EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);

        if (entityDamageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        target.setLastDamageCause(entityDamageEvent);

        // Absorption soaks damage before health does. For example, 6 damage against 4 absorption
        // leaves 0 absorption and takes 2 health (20 to 18). Against 3 damage, absorption drops to
        // 1 and health is untouched.
        double remainingDamage = entityDamageEvent.getDamage();
        double oldShield = target.getAbsorptionAmount();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0) {
            newShield = 0;
        }
        remainingDamage = remainingDamage - (oldShield - newShield);
        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0) {
            newHealth = 0;
        }
        // Health is floored at 0, and setting it to 0 kills the entity.
        target.setHealth(newHealth);
        target.setAbsorptionAmount(newShield);

        // Records the full post-event damage, including the part that absorption soaked.
        target.setLastDamage(entityDamageEvent.getDamage());
        target.playEffect(EntityEffect.HURT);
        // Knockback runs after health is applied, so a lethal hit still pushes the target.
        if (knockback > 0) {
            knockBack(target, attacker, knockback);
        }

        // Invulnerability ticks are restored only for survivors; a killed target keeps the 0 set
        // above.
        if (newHealth > 0) {
            target.setNoDamageTicks(originalNoDamageTicks);
            if (target instanceof PigZombie) {
                PigZombie pz = (PigZombie) target;
                pz.setAngry(true);
            }

            if (target instanceof Mob) {
                Mob mob = (Mob) target;
                // A mob is only retargeted when it has no living target. The wolf is angered
                // inside this branch even if the target event was cancelled.
                if (mob.getTarget() == null || mob.getTarget().isDead()) {
                    EntityTargetEvent targetEvent = new EntityTargetEvent(target, attacker, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                    Bukkit.getServer().getPluginManager().callEvent(targetEvent);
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
        // True means the hit was applied, lethal or not.
        return true;
    }

    @Override
    public void playInstantFirework(Firework firework, FireworkEffect fe, Location loc) {
        // The effect is added to the firework's existing meta, written back, and the firework is
        // detonated at once.
        Firework spigotFirework = firework;
        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        spigotFirework.detonate();
    }

    /**
     * Maps an entity type to its death sound. Magma cubes share the slime sound, and any unlisted
     * type falls back to the generic death sound.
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
            case OCELOT: // Now is the cat (OCELOT)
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
        // Each float draw lies in [0,1), so their difference times 0.2 falls between -0.2 and 0.2.
        // Babies therefore get about 1.3 to 1.7 and adults about 0.8 to 1.2.
        EntityLiving el = ((CraftLivingEntity) entity).getHandle();
        return el.isBaby() ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        double offsetX;
        double offsetY;
        double offsetZ;
        try {
            // The name is upper-cased before lookup. An unknown name throws
            // IllegalArgumentException, which the catch below prints, and then nothing is spawned.
            Particle particleEffect = Particle.valueOf(particle.toUpperCase());
            {
                // Particles are placed at the start location, and these spreads are widened by
                // 0.5/0.3/0.5 on top of the given offset.
                offsetX = offset.getX() + .5d;
                offsetY = offset.getY() + .3d;
                offsetZ = offset.getZ() + .5d;
            }
            // Without sendToAll only this player sees the particles; otherwise they are spawned in
            // the world for everyone nearby.
            if (!sendToAll) {
                //noinspection ConstantConditions
                player.spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            } else {
                //noinspection ConstantConditions
                player.getWorld().spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only mobs hold a target, so other entities are left alone.
        if (!(entity instanceof Mob)) {
            return;
        }

        Mob mob = (Mob) entity;
        // The target is cleared only when it is this player, so a mob chasing someone else keeps
        // its target.
        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        // The name and id are passed straight to the version-specific attribute type.
        return new CharacterAttribute_v1_15_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // A sneaking player uses the off-hand item first. Otherwise the main hand wins, then the
        // off hand, and AIR is returned when both are empty.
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
        // Returns true for the off-hand event only when the main hand holds something, which lets
        // callers handle one interaction once rather than twice.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        // With no recorded swing, the swing time counts as 0, so the elapsed time is huge.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = player.getMetadata("LastSwingTime").get(0).asLong();
        }

        // One tick is 50 ms, so a swing 500 ms ago counts as 10 ticks.
        float swingToTicks = (float) (System.currentTimeMillis() - swingTime) / 50.0F;
        float swingFactor = MathHelper.a((swingToTicks + 0.5F) / handle.ex(), 0.0F, 1.0F);
        // The factor is squared and mapped onto 0.2..1.0 when it lies in 0..1. A factor of 0 gives
        // 0.2, 0.5 gives 0.4, and 1 gives 1.0.
        return 0.2F + swingFactor * swingFactor * 0.8F;
    }

    @Override
    public Material[][] getWeaponCategories() {
        // Returns the shared static array itself, so any change made to it is seen by every
        // caller.
        return weaponCategories;
    }

    @Override
    public boolean isWeapon(Material type) {
        // Includes the parent's weapons plus the crossbow added in the static block.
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
        // Items without an entry, including non-foods, yield 0 rather than null.
        return foodValueMap.getOrDefault(type, 0);
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        // The hand accessors pass straight through to Bukkit's PlayerInventory methods.
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInMainHand(stack);
    }

    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        // The @Nonnull marks document that an inventory must be supplied; the stack passed to the
        // setter is handed to Bukkit unchanged.
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInOffHand(stack);
    }
}
