/*
 * Implements the plugin's server hooks for the 1_12_R1 server classes by casting Bukkit objects to
 * their CraftBukkit types and working on the underlying server entities. Static initializers build
 * extended material sets and a food value table from the base handler's collections, and look up
 * reflective handles to private members of the data watcher and of the entity metadata packet. The
 * absorption methods use those handles to swap a watcher item and to send client-only metadata.
 * damageEntity applies damage outside the normal server path: it fires a damage event, drains
 * absorption before health, writes hurt state, may call knockBack, and then either kills the
 * target or restores its cooldown and retargets mobs. Other methods send potion, animation and
 * particle packets, or read held items and the swing cooldown.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_12_R1;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_12_R1;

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

import net.minecraft.server.v1_12_R1.CombatMath;
import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.DataWatcher;
import net.minecraft.server.v1_12_R1.DataWatcherObject;
import net.minecraft.server.v1_12_R1.EntityFireworks;
import net.minecraft.server.v1_12_R1.EntityGolem;
import net.minecraft.server.v1_12_R1.EntityHuman;
import net.minecraft.server.v1_12_R1.EntityInsentient;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.EntityMonster;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntityWolf;
import net.minecraft.server.v1_12_R1.MathHelper;
import net.minecraft.server.v1_12_R1.MobEffect;
import net.minecraft.server.v1_12_R1.MobEffectList;
import net.minecraft.server.v1_12_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_12_R1.SoundEffect;
import net.minecraft.server.v1_12_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Golem;
import org.bukkit.entity.LivingEntity;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Handler_v1_12_R1 extends NMSHandler {
    /**
     * Rows group materials by tool kind, with the shield in a row of its own. getWeaponCategories
     * hands out this static array itself rather than a copy.
     */
    protected static final Material[][] weaponCategories = { { Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD },
            { Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE },
            { Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE },
            { Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE },
            { Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE },
            { Material.SHIELD } };
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;
    static {
        // Each set starts as a copy of the base handler's collection and gains the extra materials
        // of this server version. The result is wrapped unmodifiable, so lookups in isWeapon and
        // the other checks can't be changed at runtime.
        Set<Material> set = new HashSet<>(NMSHandler.weaponSet);
        set.add(Material.SHIELD);
        weaponSet = Collections.unmodifiableSet(set);
        set = new HashSet<>(NMSHandler.armorSet);
        // SHIELD goes into both weaponSet and armorSet, so isWeapon and isArmor are both true for
        // it.
        set.add(Material.SHIELD);
        armorSet = Collections.unmodifiableSet(set);
        set = new HashSet<>(NMSHandler.foodSet);
        set.add(Material.COOKED_MUTTON);
        set.add(Material.COOKED_RABBIT);
        set.add(Material.RABBIT_STEW);
        foodSet = Collections.unmodifiableSet(set);
        set = new HashSet<>(NMSHandler.rawFoodSet);
        set.add(Material.MUTTON);
        set.add(Material.RABBIT);
        rawFoodSet = Collections.unmodifiableSet(set);
        Map<Material, Integer> map = new HashMap<>(NMSHandler.foodValueMap);
        map.put(Material.CHORUS_FRUIT, 3);
        map.put(Material.BEETROOT, 3);
        map.put(Material.COOKED_MUTTON, 6);
        map.put(Material.COOKED_RABBIT, 6);
        map.put(Material.RABBIT_STEW, 6);
        map.put(Material.BEETROOT_SOUP, 6);
        // Raw mutton and rabbit map to -1. getFoodValue returns 0 for any material not in the map,
        // so -1 sets these listed raw foods apart from unknown materials.
        map.put(Material.MUTTON, -1);
        map.put(Material.RABBIT, -1);
        foodValueMap = Collections.unmodifiableMap(map);
    }

    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;
    static {
        // Any lookup failure becomes an ExceptionInInitializerError, so the class fails to load
        // instead of running later with null handles.
        try {
            // Read by both absorption methods to get the watcher key held on EntityHuman.
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("c", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);
            // The lock from this field guards the item map from DATA_WATCHER_ITEMS_FIELD;
            // injectAbsorptionHeartWatcher holds its write lock while it replaces an entry.
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("e");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Field ENTITY_ID_FIELD;
    /**
     * Field that holds the entity metadata list in packet
     * {@link PacketPlayOutEntityMetadata}
     */
    private static final Field ENTITY_METADATA_FIELD;
    static {
        try {
            // sendAbsorptionHearts builds the packet with the no-argument constructor and fills
            // both fields through these handles.
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);
            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Field lastDamageByPlayerTimeField;
    /**
     * Shared by every getSoundStrength call on this handler.
     */
    private Random random;
    private NMSPhysics_v1_12_R1 nmsPhysics;

    public Handler_v1_12_R1() {
        try {
            lastDamageByPlayerTimeField = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            lastDamageByPlayerTimeField.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException ex) {}
        this.random = new Random();
        this.nmsPhysics = new NMSPhysics_v1_12_R1();
        // Logs which physics implementation getNMSPhysics will return for the whole life of this
        // handler.
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // Damage is narrowed to float for CombatMath.a, and the result is widened back, so it
        // carries float precision only.
        return (double) CombatMath.a((float) damage, ((CraftLivingEntity) defender).getHandle().getArmorStrength());
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        return ((CraftPlayer) player).getHandle().getAbsorptionHearts();
    }

    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        ((CraftPlayer) player).getHandle().setAbsorptionHearts(hearts);
    }

    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        // Replaces the watcher item under the key read from DATA_WATCHER_OBJECT_FIELD with a
        // DataWatcherItem_v1_12_R1 that has the same key and the value from the old item's b().
        // The true flag passed here differs from the false used in sendAbsorptionHearts. Any
        // reflection failure is printed and leaves the watcher unchanged.
        final EntityHuman entity = ((CraftPlayer) player).getHandle();
        final DataWatcher watcher = entity.getDataWatcher();
        try {
            final DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            final DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);
            final DataWatcherItem_v1_12_R1<Float> newItem = new DataWatcherItem_v1_12_R1<Float>(watcherObject, item.b(), true);
            final ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            // The write lock is taken after the old item has been read and before the map entry is
            // swapped. Other users of the same lock therefore can't read the map while it is being
            // changed.
            lock.writeLock().lock();
            final Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);
            // The map is keyed by the integer from the watcher key's a(), so put overwrites the
            // existing entry for that key.
            items.put(watcherObject.a(), newItem);
            lock.writeLock().unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAbsorptionHearts(Player player, float hearts) {
        // Builds an entity metadata packet holding a single absorption item and sends it only on
        // this player's own connection. Only that client gets the value; the server-side
        // absorption is not changed here.
        final EntityPlayer entity = ((CraftPlayer) player).getHandle();
        entity.getDataWatcher();
        final PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            // The packet's entity id must be the player's own id so the client applies the
            // metadata to itself.
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());
            final DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            final List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            metadata.add(new DataWatcherItem_v1_12_R1<Float>(watcherObject, hearts, false));
            ENTITY_METADATA_FIELD.set(packet, metadata);
            entity.playerConnection.sendPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        ((CraftArrow) arrow).getHandle().c(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Progress, total and level are all cleared, so no experience is left in any of the three
        // counters.
        entityPlayer.exp = 0.0f;
        entityPlayer.expTotal = 0;
        entityPlayer.expLevel = 0;
    }

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, double damage) {
        // Pushes the target horizontally away from the attacker. deltaX and deltaZ point from the
        // target toward the attacker, and both are handed to the entity's a method along with a
        // fixed 0.5.
        final EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        final EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();
        // Marks the target's velocity as changed.
        mcTarget.velocityChanged = true;
        double deltaX = mcAttacker.locX - mcTarget.locX;
        double deltaZ = mcAttacker.locZ - mcTarget.locZ;
        // When the two entities are almost on the same spot (squared distance under 0.0001, so
        // under 0.01 blocks), the direction is random. Offsets are drawn in (-0.01, 0.01) until
        // they clear that threshold.
        while (deltaX * deltaX + deltaZ * deltaZ < 1.0E-4D) {
            deltaX = (Math.random() - Math.random()) * 0.01D;
            deltaZ = (Math.random() - Math.random()) * 0.01D;
        }
        // The angle from atan2 in radians is converted to degrees with pi as a float constant, and
        // the target's yaw is subtracted. For example, deltaX 0 and deltaZ 1 give 90 degrees, so a
        // yaw of 30 stores 60.
        mcTarget.aA = (float) (Math.atan2(deltaZ, deltaX) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.a(mcAttacker, (float) 0.5, deltaX, deltaZ);
    }

    @Override
    public void refreshLastPlayerDamageTime(LivingEntity entity) {
        try {
            // Writes 60 into the private lastDamageByPlayerTime field. Access errors are
            // swallowed, so a failure leaves the entity unchanged.
            this.lastDamageByPlayerTimeField.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
        }
    }

    @Override
    public void sendPlayerAnimationPacket(Player player, int id) {
        final CraftPlayer craftPlayer = (CraftPlayer) player;
        // The packet goes only to the same player, so the animation is seen only by that client.
        final PacketPlayOutAnimation packet = new PacketPlayOutAnimation(craftPlayer.getHandle(), id);
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, boolean knockback) {
        // Dead or zero-health targets are skipped and reported as not damaged.
        if (target.isDead() || target.getHealth() <= 0.0D) {
            return false;
        }

        // Set damage cooldown to zero and remember period for later
        final int originalNoDamageTicks = target.getNoDamageTicks();
        // The target's damage cooldown is zeroed for the duration of the hit. It is put back on
        // cancel and on survival, but not when the target dies.
        target.setNoDamageTicks(0);

        // Fire event
        final EntityDamageByEntityEvent edbe = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        // Listeners may cancel the hit or change its damage; everything below uses
        // edbe.getDamage(), not the damage argument.
        Bukkit.getServer().getPluginManager().callEvent(edbe);
        if (edbe.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        // Calculate final health
        final EntityLiving targetHandle = ((CraftLivingEntity) target).getHandle();

        // Recorded before any health change, so code running from die later sees this event as the
        // cause.
        target.setLastDamageCause(edbe);

        double remainingDamage = edbe.getDamage();
        final double oldShield = targetHandle.getAbsorptionHearts();
        // Absorption is drained first. Example: 6 damage against 4 absorption gives a shield of 0
        // and leaves 6 - (4 - 0) = 2 for health. With 10 absorption the shield becomes 4 and
        // remaining damage is 0.
        double newShield = oldShield - remainingDamage;
        if (newShield < 0.0D) {
            newShield = 0.0D;
        }
        remainingDamage -= oldShield - newShield;

        final double oldHealth = target.getHealth();
        // Continuing that example, 20 health minus 2 gives 18. Damage beyond the remaining health
        // stops at 0, which takes the death branch below.
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0.0D) {
            newHealth = 0.0D;
        }

        // Set new fake last damage and hurt state
        targetHandle.lastDamage = (float) edbe.getDamage();
        targetHandle.aD = (float) oldHealth; // Store old health
        targetHandle.ax = 10;
        targetHandle.hurtTicks = 10;
        // Cleared here, before knockBack, because knockBack writes its own value to aA; with
        // knockback on, that value replaces this 0.
        targetHandle.aA = 0; // Reset the hurt direction

        // Velocity update
        if (knockback) {
            knockBack(target, attacker, edbe.getDamage());
        }
        targetHandle.world.broadcastEntityEffect(targetHandle, (byte) 2);

        // Set for any attacker type. Only player attackers also refresh the player damage timer.
        targetHandle.lastDamager = ((CraftLivingEntity) attacker).getHandle();
        if (attacker instanceof Player) {
            try {
                this.lastDamageByPlayerTimeField.set(targetHandle, 60);
            } catch (IllegalArgumentException | IllegalAccessException ex) {
            }
        }
        // Health and absorption are written straight to the handle, so no further damage event
        // fires for this hit.
        targetHandle.setHealth((float) newHealth);
        targetHandle.setAbsorptionHearts((float) newShield);

        // Death update
        if (newHealth <= 0.0D) {
            // The sound comes from getSoundEffect by entity type, and the last argument is
            // getSoundStrength's randomized value.
            targetHandle.a(getSoundEffect(target.getType()), 1.0F, getSoundStrength(target)); // die sound

            if (attacker instanceof Player) {
                final EntityPlayer attackerPlayer = ((CraftPlayer) attacker).getHandle();
                // The killer is assigned before die, and a player attack source is used, only when
                // the attacker is a player. Other attackers die as a mob attack with no killer set
                // here.
                targetHandle.killer = attackerPlayer;
                targetHandle.die(DamageSource.playerAttack(attackerPlayer));
            } else {
                final EntityLiving attackerLiving = ((CraftLivingEntity) attacker).getHandle();
                targetHandle.die(DamageSource.mobAttack(attackerLiving));
            }
        } else {
            // Restore damage cooldown and make mobs target the attacker
            target.setNoDamageTicks(originalNoDamageTicks);

            final EntityLiving attackerEntity = ((CraftLivingEntity) attacker).getHandle();

            // PigZombie is also a Monster, so it is made angry here and can then be retargeted in
            // the Monster branch.
            if (target instanceof PigZombie) {
                ((PigZombie) target).setAngry(true);
            }
            if (target instanceof Monster) {
                final EntityMonster monster = (EntityMonster) targetHandle;
                // An existing live goal target is kept. Only a missing or dead target is replaced
                // by the attacker.
                if (monster.getGoalTarget() == null || !monster.getGoalTarget().isAlive()) {
                    monster.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof Golem && !(target instanceof Snowman)) {
                final EntityGolem golem = (EntityGolem) targetHandle;
                if (golem.getGoalTarget() == null || !golem.getGoalTarget().isAlive()) {
                    golem.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof Wolf) {
                // Wolves react only when the Bukkit-level target is also empty, and only then are
                // they made angry.
                if (((Wolf) target).getTarget() == null) {
                    final EntityWolf wolf = (EntityWolf) targetHandle;
                    if (wolf.getGoalTarget() == null || !wolf.getGoalTarget().isAlive()) {
                        wolf.setAngry(true);
                        wolf.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void playInstantFirework(FireworkEffect fe, Location loc) {
        // The firework is spawned with its meta set, then hidden and silenced. It is advanced
        // through inactiveTick expectedLifespan - 1 times, leaving it one tick short of its
        // expected lifespan.
        final Firework spigotFirework = (Firework) loc.getWorld().spawn(loc, Firework.class);
        final FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        try {
            final CraftFirework nmsFirework = (CraftFirework) spigotFirework;
            final EntityFireworks nmsEntFireworks = nmsFirework.getHandle();
            nmsEntFireworks.setSilent(true);
            nmsEntFireworks.setInvisible(true);

            for (int i = 0; i < nmsEntFireworks.expectedLifespan - 1; ++i) {
                nmsEntFireworks.inactiveTick();
            }

        } catch (Exception ex) {
            // Failures are only printed; the spawned firework stays in the world.
            ex.printStackTrace();
        }
    }

    /**
     * Falls back to the default case for any entity type not listed, so every type gets a sound.
     */
    private SoundEffect getSoundEffect(EntityType type) {
        switch (type) {
            case BLAZE:
                return SoundEffects.E;
            case CHICKEN:
                return SoundEffects.ab;
            case CREEPER:
                return SoundEffects.at;
            case MAGMA_CUBE:
            case SLIME:
                return SoundEffects.fZ;
            case SKELETON:
                return SoundEffects.hE;
            case IRON_GOLEM:
                return SoundEffects.cX;
            case GHAST:
                return SoundEffects.bW;
            case PIG:
                return SoundEffects.eq;
            case OCELOT:
                return SoundEffects.S;
            case SHEEP:
                return SoundEffects.eM;
            case SPIDER:
                return SoundEffects.fs;
            case WOLF:
                return SoundEffects.hJ;
            case ZOMBIE:
                return SoundEffects.ii;
            default:
                return SoundEffects.bM;
        }
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        final EntityLiving el = ((CraftLivingEntity) entity).getHandle();
        // (nextFloat - nextFloat) lies in (-1, 1) and is scaled by 0.2. Babies get a value in
        // (1.3, 1.7); others get one in (0.8, 1.2).
        return el.isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2f + 1.5f : (random.nextFloat() - random.nextFloat()) * 0.2f + 1f;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        // This check runs before the try, so the IllegalArgumentException reaches the caller.
        // Failures inside the try are only logged.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }
        try {
            // The particle string is matched by Effect name.
            final Effect effect = Effect.getByName(particle);
            if (!sendToAll) {
                // Both branches play at the start location with offsets shifted by (+0.5,
                // +0.3, +0.5). sendToAll only widens the view radius from 5 to 10.
                player.getWorld().spigot().playEffect(startLocation, effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3),
                        (float) (offset.getZ() + 0.5), speed, count, 5);
            } else {
                player.getWorld().spigot().playEffect(startLocation, effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3),
                        (float) (offset.getZ() + 0.5), speed, count, 10);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendFakePotionEffectPacket(PotionEffect effect, Player player) {
        final EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
    }

    @Override
    public void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        final EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
        }
    }

    @Override
    public void removeFakePotionEffectPacket(PotionEffect effect, Player player) {
        // Removes the effect on the client only; any server-side effect of the same type stays
        // active.
        final EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
    }

    @Override
    public void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        final EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        if (entity instanceof CraftLivingEntity) {
            // The player is cast to CraftLivingEntity so its handle can be compared with the mob's
            // current goal target.
            final EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            final EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();

            if (mcEntity instanceof EntityInsentient) {
                if (((EntityInsentient) mcEntity).getGoalTarget() != null) {
                    if (((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer)) {
                        final EntityInsentient nmsInsentient = (EntityInsentient) mcEntity;
                        nmsInsentient.setGoalTarget(null);
                    }
                }
            }
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_12_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return this.nmsPhysics;
    }

    @Override
    public TeamScoreboard generateTeamScoreboard(String name) {
        return new TeamScoreboard_v_1_12_R1(name);
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Sneaking players prefer the off hand item
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null
                && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        if (player.getInventory().getItemInMainHand() != null
                && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        }
        if (player.getInventory().getItemInOffHand() != null
                && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An off-hand interaction counts as a duplicate only while the main hand holds a non-air
        // item. With an empty main hand, the off-hand event is kept.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null
                && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        final EntityHuman humanHandle = ((CraftPlayer) player).getHandle();
        long swingTime = 0L;
        // Without LastSwingTime metadata the swing time is 0, so the elapsed time is the full
        // current clock value.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0L;
        } else {
            swingTime = ((MetadataValue) player.getMetadata("LastSwingTime").get(0)).asLong();
        }
        // Convert elapsed milliseconds to ticks
        final float swingToTicks = (System.currentTimeMillis() - swingTime) / 50.0F;
        // The tick count plus 0.5 is divided by the handle's dr() value and passed to MathHelper.a
        // with the bounds 0 and 1.
        final float strength = MathHelper.a((swingToTicks + 0.5F) / humanHandle.dr(), 0.0F, 1.0F);
        // Maps strength s to 0.2 + 0.8·s², so s = 0 gives 0.2, s = 0.5 gives 0.4 and s = 1 gives
        // 1.0.
        return 0.2F + strength * strength * 0.8F;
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
        // Unmapped materials return 0, while the raw foods listed above return -1.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type).intValue() : 0;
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
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory, boolean onlyIfOffHandExists) {
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack, boolean onlyIfOffHandExists) {
        inventory.setItemInOffHand(stack);
    }

}
