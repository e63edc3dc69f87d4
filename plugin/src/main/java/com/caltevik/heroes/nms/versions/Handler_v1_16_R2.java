/*
 * Adapts the plugin's version-neutral handler to a v1_16_R2 server, mostly through Bukkit API
 * calls and partly through the server's own entity classes. Loading the class builds immutable
 * material lookup tables on top of the base handler's tables and resolves reflective field and
 * method handles. Construction prepares the random source for sound pitch and the physics helper
 * returned by getNMSPhysics. The combat path runs through damageEntity: it fires a damage event,
 * takes the damage from absorption before health, calls knockBack, then turns surviving mobs on
 * the attacker. Item, food and armor questions are answered from the static tables.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_16_R2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.server.v1_16_R2.DataWatcher;
import net.minecraft.server.v1_16_R2.DataWatcherObject;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EntityPlayer;
import net.minecraft.server.v1_16_R2.MathHelper;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R2.SoundEffect;
import net.minecraft.server.v1_16_R2.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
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

public class Handler_v1_16_R2 extends NMSHandler {
    /**
     * Each row is one armor slot, ordered netherite, diamond, iron, golden, chainmail, leather.
     * getArmorCategories returns this array itself, so a caller that writes into it changes it for
     * every later caller.
     */
    protected final static Material[][] armorCategories = new Material[][]{
            { Material.NETHERITE_HELMET, Material.DIAMOND_HELMET, Material.IRON_HELMET, Material.GOLDEN_HELMET, Material.CHAINMAIL_HELMET, Material.LEATHER_HELMET },
            { Material.NETHERITE_CHESTPLATE, Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE, Material.GOLDEN_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.LEATHER_CHESTPLATE },
            { Material.NETHERITE_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS, Material.CHAINMAIL_LEGGINGS, Material.LEATHER_LEGGINGS },
            { Material.NETHERITE_BOOTS, Material.DIAMOND_BOOTS, Material.IRON_BOOTS, Material.GOLDEN_BOOTS, Material.CHAINMAIL_BOOTS, Material.LEATHER_BOOTS }
    };

    /**
     * Tool rows run netherite down to wooden. Shield, trident and crossbow sit in rows of one.
     */
    protected final static Material[][] weaponCategories = new Material[][]{
            { Material.NETHERITE_SWORD, Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD },
            { Material.NETHERITE_AXE, Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE },
            { Material.NETHERITE_PICKAXE, Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE },
            { Material.NETHERITE_SHOVEL, Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL },
            { Material.NETHERITE_HOE, Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE },
            { Material.SHIELD },
            { Material.TRIDENT },
            { Material.CROSSBOW }
    };

    /**
     * The static sets and map here shadow the base class's tables of the same names. The
     * superclass's static initializer runs first, so the copies below see its filled tables.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        //Weapons, builds off of the NMSHandler's set
        Set<Material> weaponSetBuilder = new HashSet<>(NMSHandler.weaponSet);
        // Additions to a HashSet ignore duplicates, so a material the base set already holds
        // causes no harm.
        weaponSetBuilder.add(Material.CROSSBOW);
        weaponSetBuilder.add(Material.WARPED_FUNGUS_ON_A_STICK);
        weaponSetBuilder.add(Material.NETHERITE_SWORD);
        weaponSetBuilder.add(Material.NETHERITE_AXE);
        weaponSetBuilder.add(Material.NETHERITE_PICKAXE);
        weaponSetBuilder.add(Material.NETHERITE_SHOVEL);
        weaponSetBuilder.add(Material.NETHERITE_HOE);
        weaponSet = Collections.unmodifiableSet(weaponSetBuilder);

        //Armors, builds off of the NMSHandler's set
        Set<Material> armorSetBuilder = new HashSet<>(NMSHandler.armorSet);
        armorSetBuilder.add(Material.NETHERITE_HELMET);
        armorSetBuilder.add(Material.NETHERITE_CHESTPLATE);
        armorSetBuilder.add(Material.NETHERITE_LEGGINGS);
        armorSetBuilder.add(Material.NETHERITE_BOOTS);
        armorSet = Collections.unmodifiableSet(armorSetBuilder);

        //Foods
        Set<Material> foodSetBuilder = new HashSet<>(NMSHandler.foodSet);
        foodSetBuilder.add(Material.SUSPICIOUS_STEW);
        foodSetBuilder.add(Material.SWEET_BERRIES);
        foodSetBuilder.add(Material.HONEY_BOTTLE);
        foodSet = Collections.unmodifiableSet(foodSetBuilder);

        //Raw foods, same as the NMSHandler's set
        Set<Material> rawFoodSetBuilder = new HashSet<>(NMSHandler.rawFoodSet);
        // Copied unchanged, so this handler keeps its own unmodifiable instance.
        rawFoodSet = Collections.unmodifiableSet(rawFoodSetBuilder);

        //Food values
        Map<Material, Integer> foodValues = new HashMap<>(NMSHandler.foodValueMap);
        // Materials with no entry here or in the base map read as 0 through getFoodValue.
        foodValues.put(Material.SUSPICIOUS_STEW, 6);
        foodValues.put(Material.SWEET_BERRIES, 2);
        foodValues.put(Material.HONEY_BOTTLE, 6);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;

    static {
        // A failed lookup throws ExceptionInInitializerError, so the class cannot load and no
        // handler of this type can be created.
        try {

            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("c");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("entries");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("b", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("registrationLocked");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;

    static {
        //PacketPlayOutEntityMetadata
        try {
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);
            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Field lastDamageByPlayerTimeField;
    private final Random random;
    private final NMSPhysics_v1_16_R2 nmsPhysics;

    public Handler_v1_16_R2() {
        try {
            // If this lookup fails, the exception is swallowed and the field stays null while
            // construction goes on.
            lastDamageByPlayerTimeField = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            lastDamageByPlayerTimeField.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {
        }

        // Only getSoundStrength uses this generator.
        random = new Random();
        nmsPhysics = new NMSPhysics_v1_16_R2();

        // The log line names the physics class that is in use.
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // The math runs in float, so very large or finely fractional doubles lose precision.
        final float floatDamage = (float) damage;

        // Armor is clamped to 0..20, and each point removes 1/25 of the damage. Example: 10 damage
        // against 20 armor gives 10 × (1 − 0.8) = 2. Armor 30 is treated as 20. Armor below 0 is
        // treated as 0, which leaves the damage whole.
        float armorStrength = ((CraftLivingEntity) defender).getHandle().getArmorStrength();
        float clampedArmor = minMaxHelper(armorStrength, 0, 20);

        return floatDamage * (1 - (clampedArmor / 25));
    }

    /**
     * Returns min for values below it, otherwise the smaller of value and max.
     */
    private float minMaxHelper(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        else {
            return Math.min(value, max);
        }
    }


    @Override
    public float getAbsorptionHearts(Player player) {
        return (float) player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        player.setAbsorptionAmount(hearts);
    }

    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(Player player) {
        // No-op; absorption is handled through the API.
    }

    @Override
    @Deprecated
    public void sendAbsorptionHearts(Player player, float hearts) {
        // No-op; absorption is handled through the API.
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

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        // Pushes the target away from the attacker along the horizontal line between them. The
        // direction is deltaX/deltaZ, which point from target to attacker.
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation();

        double deltaX = attackerLoc.getX() - targetLoc.getX();
        double deltaZ;

        // When the two stand almost on the same spot (squared horizontal distance under 1e-4),
        // small random deltas are drawn until they exceed that bound, so normalize below never
        // gets a zero vector.
        for (deltaZ = attackerLoc.getZ() - targetLoc.getZ(); deltaX * deltaX + deltaZ * deltaZ < 1.0E-4D; deltaZ = (Math.random() - Math.random()) * 0.01D)
        {
            deltaX = (Math.random() - Math.random()) * 0.01D;
        }

        // Non-player targets are turned by the angle of the delta minus their current yaw. Players
        // keep their rotation.
        if (!(target instanceof Player)) {
            float yaw = (float) (Math.atan2(deltaZ, deltaX) * 180.0D / ((float) Math.PI)) - targetLoc.getYaw();
            target.setRotation(yaw, targetLoc.getPitch());
        }

        // Full knockback resistance (1.0) brings the strength to 0 and skips the push.
        knockbackStrength *= 1 - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue();

        if(knockbackStrength > 0) {
            Vector initialVec = target.getVelocity();
            Vector postVec = new Vector(deltaX, 0, deltaZ);

            postVec = postVec.length() < 0.0001 ? new Vector() : postVec.normalize();

            postVec.multiply(knockbackStrength);

            // The direction is subtracted, so the target moves away from the attacker, and half of
            // the old horizontal speed is kept. Example: target at origin, attacker at (3, 0, 4),
            // strength 0.5, no resistance, at rest on the ground. Delta (3, 4) normalizes to (0.6,
            // 0.8), and times 0.5 gives (0.3, 0.4). The new velocity is (−0.3, min(0.4, 0.5) =
            // 0.4, −0.4). In the air, the vertical speed is left as it was.
            Vector newVec = new Vector((initialVec.getX()/2d) - postVec.getX(),
                    target.isOnGround() ? Math.min(0.4, (initialVec.getY()/2d) + knockbackStrength) : initialVec.getY(),
                    (initialVec.getZ()/2d) - postVec.getZ());

            target.setVelocity(newVec);
        }
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        // Returns false without firing any event for a target that is already dead.
        if (target.isDead() || target.getHealth() <= 0) {
            return false;
        }

        // Invulnerability ticks are cleared so this damage is not swallowed by a recent hit. They
        // are restored if the event is cancelled or the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);
        // Listeners may change the amount. Everything below uses the event's final damage, not the
        // argument.
        EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);

        // A cancelled event leaves the target untouched.
        if (entityDamageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        target.setLastDamageCause(entityDamageEvent);

        double remainingDamage = entityDamageEvent.getDamage();

        // Absorption soaks damage first. Example: absorption 4, damage 10 leaves shield 0 and 6
        // remaining, so health 20 becomes 14. With absorption 10 and damage 3, the shield drops to
        // 7 and health is untouched.
        double oldShield = target.getAbsorptionAmount();
        double newShield = oldShield - remainingDamage;

        if (newShield < 0) {
            newShield = 0;
        }

        remainingDamage -= (oldShield - newShield);

        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;

        if (newHealth < 0) {
            newHealth = 0;
        }

        // Health is floored at 0, so overkill never passes a negative value to setHealth.
        target.setHealth(newHealth);
        target.setAbsorptionAmount(newShield);
        target.setLastDamage(entityDamageEvent.getDamage());
        target.playEffect(EntityEffect.HURT);

        // Knockback is applied even when the hit was lethal.
        if (knockback > 0)
        {
            knockBack(target, attacker, knockback);
        }


        // Only survivors get their old invulnerability ticks back. A killed target keeps 0.
        if (newHealth > 0) {
            target.setNoDamageTicks(originalNoDamageTicks);
            if (target instanceof PigZombie) {
                PigZombie pz = (PigZombie) target;
                pz.setAngry(true);
            }

            if (target instanceof Mob) {
                Mob mob = ((Mob) target);
                // A mob is only retargeted if it has no living target. A listener can cancel that
                // retargeting, but a wolf in this branch is made angry either way.
                if (mob.getTarget() == null || mob.getTarget().isDead()) {
                    EntityTargetEvent targetEvent = new EntityTargetEvent(target, attacker, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                    Bukkit.getServer().getPluginManager().callEvent(targetEvent);
                    if (!targetEvent.isCancelled())
                        mob.setTarget(attacker);
                    if (target instanceof Wolf) {
                        Wolf wolf = (Wolf) target;
                        wolf.setAngry(true);
                    }
                }
            }
        }
        // True means the damage was applied, whether or not the target died.
        return true;
    }

    @Override
    public void playInstantFirework(org.bukkit.entity.Firework firework, FireworkEffect fe, Location loc) {

        // A new firework is spawned at loc, given the effect and detonated at once, so it bursts
        // with no flight.
        org.bukkit.entity.Firework spigotFirework = loc.getWorld().spawn(loc, org.bukkit.entity.Firework.class);

        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        spigotFirework.detonate();
    }

    private SoundEffect getSoundEffect(EntityType type) {
        // Magma cubes share the slime sound and ocelots the cat sound. Types not listed fall back
        // to the generic death sound.
        switch (type) {
            case BLAZE: return SoundEffects.ENTITY_BLAZE_DEATH;
            case CHICKEN: return SoundEffects.ENTITY_CHICKEN_DEATH;
            case CREEPER: return SoundEffects.ENTITY_CREEPER_DEATH;
            case MAGMA_CUBE: return SoundEffects.ENTITY_SLIME_DEATH;
            case SKELETON: return SoundEffects.ENTITY_SKELETON_DEATH;
            case SLIME: return SoundEffects.ENTITY_SLIME_DEATH;
            case IRON_GOLEM: return SoundEffects.ENTITY_IRON_GOLEM_DEATH;
            case GHAST: return SoundEffects.ENTITY_GHAST_DEATH;
            case PIG: return SoundEffects.ENTITY_PIG_DEATH;
            case OCELOT: return SoundEffects.ENTITY_CAT_DEATH;
            case SHEEP: return SoundEffects.ENTITY_SHEEP_DEATH;
            case SPIDER: return SoundEffects.ENTITY_SPIDER_DEATH;
            case WOLF: return SoundEffects.ENTITY_WOLF_DEATH;
            case ZOMBIE: return SoundEffects.ENTITY_ZOMBIE_DEATH;
            default: return SoundEffects.ENTITY_GENERIC_DEATH;
        }
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving livingHandle = ((CraftLivingEntity) entity).getHandle();
        // The difference of two nextFloat calls lies in (−1, 1), so the result is 1.5 ± 0.2 for
        // babies and 1.0 ± 0.2 otherwise.
        return livingHandle.isBaby() ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        try {
            // Names are matched case-insensitively against the Particle enum, so "flame" finds
            // FLAME. An unknown name throws IllegalArgumentException, which is caught below, and
            // no particle is shown.
            Particle particleEffect = Particle.valueOf(particle.toUpperCase());
            // Offsets are shifted by a fixed amount (+0.5, +0.3, +0.5) before use. Particles
            // spawn at startLocation.
            double offsetX = offset.getX() + 0.5;
            double offsetY = offset.getY() + 0.3;
            double offsetZ = offset.getZ() + 0.5;

            // Without sendToAll only this player sees the particles. With it they are spawned in
            // the player's world for everyone who can see them.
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
     * Hides the player from the given entity; for a {@link Mob} this clears its target if it is the player.
     */
    @Override
    public void hidePlayerFromEntity(Player player, org.bukkit.entity.Entity entity) {

        if(!(entity instanceof Mob)) {
            return;
        }

        Mob mob = (Mob) entity;
        if(mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_16_R2(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Precedence: while sneaking, a non-air off-hand item wins; otherwise the main hand, then
        // the off hand, then AIR. Example: sneaking with a sword in the main hand and a shield in
        // the off hand returns SHIELD, and standing returns the sword's material.
        if(player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        if(player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        }
        if(player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }

        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An interaction fires once per hand. The off-hand one counts as a duplicate only when the
        // main hand holds an item, so an empty main hand lets the off-hand event through.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();

        long swingTime = 0;
        // With no "LastSwingTime" metadata the swing time is 0, so the elapsed time is the whole
        // epoch in milliseconds. Only the first metadata value is read.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = player.getMetadata("LastSwingTime").get(0).asLong();
        }

        // Milliseconds become game ticks at 50 ms per tick. The half tick is added before dividing
        // by the value stored as attackCooldownTicks.
        float swingToTicks = (System.currentTimeMillis() - swingTime) / 50F;
        float attackCooldownTicks = handle.eQ();

        float clampedProgress = MathHelper.a((swingToTicks + 0.5F) / attackCooldownTicks, 0.0F, 1.0F);

        // The multiplier is 0.2 plus 0.8 times the progress squared. Progress 0 gives 0.2,
        // progress 0.5 gives 0.2 + 0.25 × 0.8 = 0.4, and progress 1 gives 1.0.
        return 0.2F + clampedProgress * clampedProgress * 0.8F;
    }

    @Override
    public double getDefaultDamage(Material item) {
        // Only the four netherite tools are priced here. Every other material, including the
        // netherite hoe, defers to the base handler.
        switch(item) {
            case NETHERITE_PICKAXE: return 6D;
            case NETHERITE_SHOVEL: return 6.5D;
            case NETHERITE_AXE: return 10D;
            case NETHERITE_SWORD: return 8D;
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
        // Sets and the map are unmodifiable and built once at class load, so these lookups read
        // shared state without locking.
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
        // Unknown materials yield 0 rather than null.
        return foodValueMap.getOrDefault(type, 0);
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        // These delegate straight to the Bukkit inventory's dual-hand methods.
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
