/*
 * Adapts the plugin's version-neutral NMSHandler contract to a 1.14 server by mixing Bukkit API
 * calls with direct server internals. Private server fields and a method are resolved once by
 * reflection in static initializers, then used to inject and send absorption metadata and to edit
 * entity state on the damage path. damageEntity drives most of the logic: it fires a Bukkit damage
 * event, splits the damage between absorption and health, applies hurt state and knockback, and
 * ends in either death handling or retaliation. Item classification reads from immutable sets
 * built at class load from the parent's tables plus 1.14 additions.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.versions.physics.RAVINPhysics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

import javax.annotation.Nonnull;

import net.minecraft.server.v1_14_R1.CombatMath;
import net.minecraft.server.v1_14_R1.DamageSource;
import net.minecraft.server.v1_14_R1.DataWatcher;
import net.minecraft.server.v1_14_R1.DataWatcherObject;
import net.minecraft.server.v1_14_R1.EntityGolem;
import net.minecraft.server.v1_14_R1.EntityHuman;
import net.minecraft.server.v1_14_R1.EntityLiving;
import net.minecraft.server.v1_14_R1.EntityMonster;
import net.minecraft.server.v1_14_R1.EntityPlayer;
import net.minecraft.server.v1_14_R1.EntityWolf;
import net.minecraft.server.v1_14_R1.MathHelper;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_14_R1.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_14_R1.SoundEffect;
import net.minecraft.server.v1_14_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Golem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/**
 * Every NMSHandler override goes here. The instance state (the reflected damage-time field, a
 * Random for sound strength, and the physics handler) is set once in the constructor and then only
 * read.
 */
public class Handler_v1_14_R1 extends NMSHandler {

    /**
     * Eight categories in all. Each tool row runs from diamond down to wooden, and shield, trident
     * and crossbow are single-item categories. getWeaponCategories returns this table as it is.
     */
    protected static final Material[][] weaponCategories = {
            {
                    Material.DIAMOND_SWORD,
                    Material.IRON_SWORD,
                    Material.GOLDEN_SWORD,
                    Material.STONE_SWORD,
                    Material.WOODEN_SWORD},
            {
                    Material.DIAMOND_AXE,
                    Material.IRON_AXE,
                    Material.GOLDEN_AXE,
                    Material.STONE_AXE,
                    Material.WOODEN_AXE},
            {
                    Material.DIAMOND_PICKAXE,
                    Material.IRON_PICKAXE,
                    Material.GOLDEN_PICKAXE,
                    Material.STONE_PICKAXE,
                    Material.WOODEN_PICKAXE},
            {
                    Material.DIAMOND_SHOVEL,
                    Material.IRON_SHOVEL,
                    Material.GOLDEN_SHOVEL,
                    Material.STONE_SHOVEL,
                    Material.WOODEN_SHOVEL},
            {
                    Material.DIAMOND_HOE,
                    Material.IRON_HOE,
                    Material.GOLDEN_HOE,
                    Material.STONE_HOE,
                    Material.WOODEN_HOE},
            {
                    Material.SHIELD},
            {
                    Material.TRIDENT},
            {
                    Material.CROSSBOW},
    };

    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Each table starts as a copy of the parent's, so additions here leave NMSHandler's own
        // sets unchanged. Each is then wrapped unmodifiable.
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
        weapons.add(Material.CROSSBOW);
        weaponSet = Collections.unmodifiableSet(weapons);

        Set<Material> armors = new HashSet<>(NMSHandler.armorSet);
        armorSet = Collections.unmodifiableSet(armors);

        Set<Material> foods = new HashSet<>(NMSHandler.foodSet);
        foods.add(Material.SUSPICIOUS_STEW);
        foods.add(Material.SWEET_BERRIES);
        foodSet = Collections.unmodifiableSet(foods);

        Set<Material> rawFoods = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFoods);

        // Entries put here override any parent value for the same key. getFoodValue falls back to
        // 0 for materials missing from the map.
        Map<Material, Integer> foodValues = new HashMap<>(NMSHandler.foodValueMap);
        foodValues.put(Material.SUSPICIOUS_STEW, 6);
        foodValues.put(Material.SWEET_BERRIES, 2);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    /**
     * These are resolved once per class load and shared by every instance. If any lookup fails,
     * class initialization fails.
     */
    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;

    /**
     * The two packet fields are written directly in sendAbsorptionHearts, because the packet is
     * built with its no-argument constructor.
     */
    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;

    /**
     * This is looked up by name in the constructor and written in damageEntity when a player is
     * the attacker.
     */
    private Field lastDamageByPlayerTimeField;
    private final Random random;
    /**
     * Returned by getNMSPhysics. Its class name is logged once at construction.
     */
    private final RAVINPhysics nmsPhysics;

    static {
        // The field names passed here are the server's own member names, taken exactly as written.
        // A rename in the server jar surfaces as a NoSuchFieldException or NoSuchMethodException
        // at class load.
        try {
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("c");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);

            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("b");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);

            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("get", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);

            // The lock is found by its type rather than by name, through findLockField.
            DATA_WATCHER_LOCK_FIELD = findLockField();
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e) {
            // Wrapping the failure makes the whole handler class fail to load instead of leaving
            // null reflection handles behind.
            throw new ExceptionInInitializerError(e);
        }

        try {
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);

            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Scans DataWatcher's declared fields in reflection order and returns the first one whose type
     * is a ReadWriteLock or a subtype of it. If none matches it throws, and the static initializer
     * turns that into an ExceptionInInitializerError.
     */
    private static Field findLockField() throws NoSuchFieldException {
        for (Field field : DataWatcher.class.getDeclaredFields()) {
            if (ReadWriteLock.class.isAssignableFrom(field.getType())) {
                return field;
            }
        }
        throw new NoSuchFieldException("ReadWriteLock");
    }

    /**
     * The constructor looks up the damage-time field, creates the random source and the physics
     * handler, and logs which physics class is active through the plugin found by name.
     */
    public Handler_v1_14_R1() {
        try {
            lastDamageByPlayerTimeField = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            lastDamageByPlayerTimeField.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {
        }
        random = new Random();
        nmsPhysics = new RAVINPhysics();
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    /**
     * The damage is narrowed to float and passed with the defender's armor strength to
     * CombatMath.a. The float result is widened back to double.
     */
    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        return CombatMath.a((float) damage, ((CraftLivingEntity) defender).getHandle().getArmorStrength());
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        return ((CraftPlayer) player).getHandle().getAbsorptionHearts();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        ((CraftPlayer) player).getHandle().setAbsorptionHearts(hearts);
    }

    /**
     * Replaces the watcher's stored item for the reflected DataWatcherObject with a
     * DataWatcherItem_v1_14_R1. The replacement carries the same key, the current item's item.b()
     * value and the flag true. The object must be read from the entity first, because it is both
     * the lookup argument and the map key.
     */
    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();

        try {
            // Retrieve the DataWatcherObject for the absorption value (EntityHuman.c)
            @SuppressWarnings("unchecked")
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);

            // Retrieve the value we are going to override
            @SuppressWarnings("unchecked")
            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD
                .invoke(watcher, watcherObject);

            // Create a simple proxy for the item
            DataWatcherItem_v1_14_R1<Float> newItem = new DataWatcherItem_v1_14_R1<Float>(watcherObject, item.b(), true);

            // Take the watcher's write lock while replacing the item
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            // The map write happens only while the write lock is held, so other users of the
            // watcher that go through the same lock do not see the map mid-change.
            lock.writeLock().lock();

            // Directly inject the new item into DataWatcher.b hashmap
            @SuppressWarnings("unchecked")
            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD
                .get(watcher);
            // The entry is keyed by watcherObject.a(), which overwrites the existing item under
            // that key rather than adding a second one.
            items.put(watcherObject.a(), newItem);

            // Unlock
            lock.writeLock().unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a metadata packet containing only the given hearts value to this player's own
     * connection. Server-side state is not changed and other viewers receive nothing. The proxy
     * item here is built with the flag false, unlike the injected one.
     */
    @Override
    public void sendAbsorptionHearts(Player player, float hearts) {
        EntityPlayer entity = ((CraftPlayer) player).getHandle();

        // The no-argument constructor leaves the id and the list empty, so both are filled in by
        // reflection before sending.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();

        try {
            // Set the entity ID
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());

            // Retrieve the DataWatcherObject for the absorption value (EntityHuman.c)
            @SuppressWarnings("unchecked")
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);

            // Create a new metadata list
            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            // The list holds exactly one item, so the client updates only this single watched
            // value.
            metadata.add(new DataWatcherItem_v1_14_R1(watcherObject, Float.valueOf(hearts), false));
            ENTITY_METADATA_FIELD.set(packet, metadata);

            // Send the packet
            entity.playerConnection.sendPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        arrow.setDamage(damage);
    }

    /**
     * All three experience values are cleared so that the progress bar, the level and the total
     * all agree at zero.
     */
    @Override
    public void setPlayerExpZero(Player player) {
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    /**
     * Knocks the target using the horizontal vector from the target toward the attacker. For
     * example, an attacker at (10, z=0) and a target at (7, z=4) give dx=3 and dz=-4. The entity
     * is flagged so its new velocity is synced.
     */
    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();

        mcTarget.velocityChanged = true;
        double dx = mcAttacker.locX - mcTarget.locX;
        double dz = mcAttacker.locZ - mcTarget.locZ;

        // When the two entities are less than 0.01 blocks apart horizontally, a random direction
        // is drawn, with each part in (-0.01, 0.01). The loop repeats until the squared length
        // reaches 0.0001, so the vector passed on is never near zero.
        while ((dx * dx + dz * dz) < 0.0001) {
            dx = (Math.random() - Math.random()) * 0.01;
            dz = (Math.random() - Math.random()) * 0.01;
        }

        // atan2 gives radians, which are scaled to degrees and offset by the target's yaw before
        // being stored in az.
        mcTarget.az = (float) (Math.atan2(dz, dx) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.a(mcAttacker, knockbackStrength, dx, dz);
    }

    /**
     * Resends the player's current health and saturation with a caller-chosen food level. Only the
     * packet carries that food level; this method does not change the player's food level on the
     * server.
     */
    @Override
    public void sendPlayerUpdateHealthPacket(Player player, int foodLevel) {
        PacketPlayOutUpdateHealth packet = new PacketPlayOutUpdateHealth((float) player.getHealth(), foodLevel,
                player.getSaturation());
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Returns false without effect when the target is already dead or at zero health, or when a
     * listener cancels the damage event. Otherwise it applies the damage and returns true. The
     * attacker is cast to a craft entity and its handle is stored as lastDamager.
     */
    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause,
                                float knockback) {

        if (target.isDead() || target.getHealth() <= 0) {
            return false;
        }

        // Clear NoDamageTicks so this hit isn't ignored; restored if the event is cancelled or the target survives
        int originalNoDamageTicks = target.getNoDamageTicks();
        // The original no-damage ticks are put back on cancellation and on survival. On death they
        // are left at zero.
        target.setNoDamageTicks(0);

        // Call a Bukkit event so other plugins can see this coming.
        EntityDamageByEntityEvent damageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        org.bukkit.Bukkit.getServer().getPluginManager().callEvent(damageEvent);

        // From this point the event's damage is used instead of the argument, so listeners that
        // change the damage change what is applied.
        if (damageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        // Grab the NMS Entity.
        EntityLiving living = ((CraftLivingEntity) target).getHandle();

        // Record the damage cause
        target.setLastDamageCause(damageEvent);

        // Absorption hearts take the damage first.
        double remainingDamage = damageEvent.getDamage();
        // For example, shield 4 and damage 6 gives newShield -2, clamped to 0, and remainingDamage
        // 6-4=2. Shield 10 and damage 6 gives newShield 4 and remainingDamage 0.
        double oldShield = living.getAbsorptionHearts();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0) {
            newShield = 0;
        }
        remainingDamage -= (oldShield - newShield);

        // Calculate the expected health after the absorption hearts.
        double oldHealth = target.getHealth();
        // Continuing the first example, 20 health minus 2 gives 18. Any overkill is clamped to 0
        // so setHealth never receives a negative value.
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0D) {
            newHealth = 0D;
        }

        // Setup knockback/effects.
        living.lastDamage = (float) damageEvent.getDamage();
        living.aG = (float) oldHealth;
        living.aw = 10;
        living.hurtTicks = 10;
        living.az = 0;

        // Knockback runs only for positive strength and happens before health is written. Its own
        // write to az replaces the 0 just set.
        if (knockback > 0) {
            knockBack(target, attacker, knockback);
        }

        // Play Damage Effects
        living.world.broadcastEntityEffect(living, (byte) 2);

        // Set the last damager so the attacker gets credit for the kill.
        living.lastDamager = ((CraftLivingEntity) attacker).getHandle();

        // Set the private field lastDamageByPlayerTime via reflection so the death counts as a player kill.
        if (attacker instanceof Player) {
            try {
                // A value of 60 is written each time a player lands a hit.
                lastDamageByPlayerTimeField.set(living, 60);
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
        }

        // Set the new health and absorption hearts.
        living.setHealth((float) newHealth);
        living.setAbsorptionHearts((float) newShield);

        // Death goes through die with a damage source that names the attacker. A player attacker
        // is also stored as killer before die is called.
        if (newHealth <= 0) {
            // Death Effects
            living.a(getSoundEffect(target.getType()), 1.0f, getSoundStrength(target));

            // If the attacker wasn't a player, then the only way they can kill a target is by MOB_ATTACK.
            if (attacker instanceof Player) {
                EntityPlayer attackerPlayer = ((CraftPlayer) attacker).getHandle();
                living.killer = attackerPlayer;
                living.die(DamageSource.playerAttack(attackerPlayer));
            } else {
                EntityLiving attackerLiving = ((CraftLivingEntity) attacker).getHandle();
                living.die(DamageSource.mobAttack(attackerLiving));
            }
        } else {
            // Only surviving targets get their original no-damage ticks back and may turn on the
            // attacker.
            target.setNoDamageTicks(originalNoDamageTicks);

            // Make the target retaliate against the attacker
            EntityLiving attackerEntity = ((CraftLivingEntity) attacker).getHandle();

            // In the Bukkit API a PigZombie is also a Monster, so after being set angry it also
            // goes through the Monster branch below.
            if (target instanceof PigZombie) {
                ((PigZombie) target).setAngry(true);
            }
            // In each branch the target switches to the attacker only when it has no goal target
            // or its current one is dead, so an existing live target is kept. Snowmen are left out
            // of the golem case, and a wolf is considered only when Bukkit reports no current
            // target.
            if (target instanceof Monster) {
                EntityMonster monster = (EntityMonster) (Object) living;
                if (monster.getGoalTarget() == null || !monster.getGoalTarget().isAlive()) {
                    monster.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof Golem && !(target instanceof Snowman)) {
                EntityGolem golem = (EntityGolem) (Object) living;
                if (golem.getGoalTarget() == null || !golem.getGoalTarget().isAlive()) {
                    golem.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof Wolf && ((Wolf) target).getTarget() == null) {
                EntityWolf wolf = (EntityWolf) (Object) living;
                if (wolf.getGoalTarget() == null || !wolf.getGoalTarget().isAlive()) {
                    wolf.setAngry(true);
                    wolf.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            }
        }

        return true;
    }

    @Override
    public void playInstantFirework(Firework firework, FireworkEffect fe, Location loc) {
        FireworkMeta meta = firework.getFireworkMeta();
        // The effect is added to whatever effects the meta already has, and the meta is written
        // back before detonate, so the added effect is present when the firework goes off.
        meta.addEffect(fe);
        firework.setFireworkMeta(meta);
        firework.detonate();
    }

    /**
     * Picks the death sound played in damageEntity. Magma cubes share the slime sound, ocelots use
     * the cat sound, and any type not listed gets the generic death sound.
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

    /**
     * Two uniform draws are subtracted, giving a value centred on 1.5 for babies and on 1.0
     * otherwise, in a range of plus or minus 0.2. For example, draws of 0.9 and 0.4 give 0.1 above
     * the centre, which is 1.6 for a baby.
     */
    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving living = ((CraftLivingEntity) entity).getHandle();
        return living.isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2f + 1.5f
                : (random.nextFloat() - random.nextFloat()) * 0.2f + 1;
    }

    @Override
    public void playClientEffect(Player player, org.bukkit.Location startLocation, String particle, Vector offset,
                                 float speed, int count, boolean sendToAll) {
        try {
            // The name is upper-cased before the lookup, so "flame" resolves like "FLAME". An
            // unknown name throws inside the try and is only printed.
            Particle particleEffect = Particle.valueOf(particle.toUpperCase());

            // Fixed amounts are added to each offset, so a zero vector becomes (0.5, 0.3, 0.5).
            // speed goes into the final extra argument.
            double offsetX = offset.getX() + .5D;
            double offsetY = offset.getY() + .3D;
            double offsetZ = offset.getZ() + .5D;
            // Without sendToAll only this player sees the particles; with it, they are spawned in
            // the player's world.
            if (!sendToAll) {
                player.spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            } else {
                player.getWorld().spawnParticle(particleEffect, startLocation, count, offsetX, offsetY, offsetZ, speed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only Mob entities have a target to clear, so other entities are ignored.
        if (!(entity instanceof Mob)) {
            return;
        }

        Mob mob = (Mob) entity;
        // The target is cleared only if it is this player, so a mob already targeting someone else
        // keeps that target.
        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_14_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Priority order: the off-hand item while sneaking, then the main-hand item, then the
        // off-hand item, then AIR. For example, a sneaking player holding a sword with a shield in
        // the off hand gets SHIELD; without sneaking the same player gets the sword.
        if (player.isSneaking() && (player.getInventory().getItemInOffHand() != null) && (player.getInventory().getItemInOffHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInOffHand().getType();
        } else if ((player.getInventory().getItemInMainHand() != null) && (player.getInventory().getItemInMainHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInMainHand().getType();
        } else if ((player.getInventory().getItemInOffHand() != null) && (player.getInventory().getItemInOffHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInOffHand().getType();
        }
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // True for an off-hand interact while the main hand holds a real item. That event is
        // treated as the second of a pair, leaving only the main-hand event to be handled.
        return (event.getHand() == EquipmentSlot.OFF_HAND) && (event.getPlayer().getInventory().getItemInMainHand() != null) && (event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR);
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman human = ((CraftPlayer) player).getHandle();

        long swingTime = 0;
        // swingTime comes from the first value of the LastSwingTime metadata. With no metadata it
        // stays 0, so the elapsed time is the whole clock value and the multiplier comes out at
        // its top value.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = ((MetadataValue) player.getMetadata("LastSwingTime").get(0)).asLong();
        }

        // Milliseconds become ticks at 50 ms per tick; for example, 250 ms since the swing gives 5
        // ticks.
        float swingToTicks = (System.currentTimeMillis() - swingTime) / 50.0F;

        // Half a tick is added before dividing by human.dY(), and the quotient is passed to
        // MathHelper.a with bounds 0 and 1.
        float swingProgress = MathHelper.a((swingToTicks + 0.5F) / human.dY(), 0.0F, 1.0F);
        // The progress is squared, so the multiplier rises slowly at first. Progress 0 gives 0.2,
        // 0.5 gives 0.2+0.25*0.8=0.4, and 1 gives 1.0.
        return 0.2F + swingProgress * swingProgress * 0.8F;
    }

    @Override
    public Material[][] getWeaponCategories() {
        return weaponCategories;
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
        // Materials that are not in the map return 0 instead of null, so callers can add the
        // result directly.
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
