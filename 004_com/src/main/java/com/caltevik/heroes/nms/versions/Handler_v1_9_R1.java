/*
 * Adapts the plugin's version-neutral handler to one server build by working directly on server
 * internals: combat damage and knockback, absorption-heart display, fake potion packets, mob
 * targeting, and item classification. Static initializers extend the base class's material sets
 * and food values with this build's items, and they resolve the reflected fields and methods once;
 * if any lookup fails, class loading fails. damageEntity is the main path: it fires a damage
 * event, writes the event's final damage straight into the target's health, optionally calls
 * knockBack, then either kills the target or turns it on the attacker.
 * injectAbsorptionHeartWatcher and sendAbsorptionHearts both rely on the same reflected watcher
 * key. Most methods cast Bukkit objects to their CraftBukkit types, so they need entities from
 * that implementation.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_9_R1;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_9_R1;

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

import net.minecraft.server.v1_9_R1.CombatMath;
import net.minecraft.server.v1_9_R1.DamageSource;
import net.minecraft.server.v1_9_R1.DataWatcher;
import net.minecraft.server.v1_9_R1.DataWatcherObject;
import net.minecraft.server.v1_9_R1.EntityGolem;
import net.minecraft.server.v1_9_R1.EntityHuman;
import net.minecraft.server.v1_9_R1.EntityInsentient;
import net.minecraft.server.v1_9_R1.EntityLiving;
import net.minecraft.server.v1_9_R1.EntityMonster;
import net.minecraft.server.v1_9_R1.EntityPlayer;
import net.minecraft.server.v1_9_R1.MathHelper;
import net.minecraft.server.v1_9_R1.MobEffect;
import net.minecraft.server.v1_9_R1.MobEffectList;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_9_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_9_R1.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_9_R1.SoundEffect;
import net.minecraft.server.v1_9_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Handler_v1_9_R1 extends NMSHandler {

    /**
     * Each row groups one tool kind, ordered from diamond down to wood, and the last row holds
     * only the shield. getWeaponCategories hands back this array itself.
     */
    protected static final Material[][] weaponCategories = {
            {Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD},
            {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE},
            {Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE},
            {Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE},
            {Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE},
            {Material.SHIELD}};

    /**
     * These private statics hide the same-named sets in NMSHandler, so the static block below must
     * name NMSHandler.weaponSet and the others explicitly to read the base values.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Copies the base set before adding, so the parent's sets stay as they were and this
        // class's copy is then wrapped read-only.
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
        // The shield goes into both weaponSet and armorSet, so isWeapon and isArmor both return
        // true for it.
        weapons.add(Material.SHIELD);
        weaponSet = Collections.unmodifiableSet(weapons);
        Set<Material> armors = new HashSet<>(NMSHandler.armorSet);
        armors.add(Material.SHIELD);
        armorSet = Collections.unmodifiableSet(armors);

        Set<Material> foods = new HashSet<>(NMSHandler.foodSet);
        foods.add(Material.COOKED_MUTTON);
        foods.add(Material.COOKED_RABBIT);
        foods.add(Material.RABBIT_STEW);
        foodSet = Collections.unmodifiableSet(foods);

        Set<Material> rawFoods = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoods.add(Material.MUTTON);
        rawFoods.add(Material.RABBIT);
        rawFoodSet = Collections.unmodifiableSet(rawFoods);

        // Raw mutton and rabbit are stored as -1, not left out. getFoodValue therefore returns -1
        // for them and 0 for any material missing from the map.
        Map<Material, Integer> foodValues = new HashMap<>(NMSHandler.foodValueMap);
        foodValues.put(Material.CHORUS_FRUIT, 3);
        foodValues.put(Material.BEETROOT, 3);

        foodValues.put(Material.COOKED_MUTTON, 6);
        foodValues.put(Material.COOKED_RABBIT, 6);
        foodValues.put(Material.RABBIT_STEW, 6);
        foodValues.put(Material.BEETROOT_SOUP, 6);
        foodValues.put(Material.MUTTON, -1);
        foodValues.put(Material.RABBIT, -1);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;
    static {
        // Any failed lookup is rethrown as ExceptionInInitializerError, so the class fails to load
        // instead of carrying null reflection handles into later calls.
        try {
            // Use reflection to modify the absorption hearts.
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("c");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("c", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;
    static {
        try {
            // Field "a" receives the entity id and field "b" the list of watcher items when
            // sendAbsorptionHearts fills a packet built with the no-argument constructor.
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);
            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Holds the reflected lastDamageByPlayerTime field of EntityLiving. damageEntity and
     * refreshLastPlayerDamageTime both write 60 into it.
     */
    private Field ldbpt;
    private Random random;
    private NMSPhysics_v1_9_R1 nmsPhysics;

    public Handler_v1_9_R1() {
        try {
            // The lookup is by exact field name, and an exception here is swallowed, so ldbpt is
            // left unset when the field is missing.
            ldbpt = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            ldbpt.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {
        }

        random = new Random();
        // A single physics instance is created per handler, and getNMSPhysics returns that same
        // object on every call.
        nmsPhysics = new NMSPhysics_v1_9_R1();
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // Narrows the damage to float and passes it to CombatMath.a together with the handle's
        // armor strength. The float result is widened back to double on return.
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

    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        // Replaces the watcher's stored entry for the absorption key with a
        // DataWatcherItem_v1_9_R1 that keeps the same key and the value read from the old item's
        // b(), with the flag set to true.
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        try {
            //noinspection unchecked
            DataWatcherObject<Float> watcherObject = (DataWatcherObject) DATA_WATCHER_OBJECT_FIELD.get(entity);
            //noinspection unchecked
            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);
            DataWatcherItem_v1_9_R1<Float> newItem = new DataWatcherItem_v1_9_R1<>(watcherObject, item.b(), true);
            // The items map is changed only while holding the watcher's own write lock, so the put
            // cannot interleave with other code that takes that lock to read or write the map.
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            lock.writeLock().lock();
            //noinspection unchecked
            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);
            // The map is keyed by the integer from watcherObject.a(), so putting under that key
            // replaces the old item instead of adding a second one.
            items.put(watcherObject.a(), newItem);
            lock.writeLock().unlock();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendAbsorptionHearts(Player player, float hearts) {
        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        // Fills a fresh metadata packet by reflection and sends it on this player's connection
        // only. Other viewers get no packet, and the entity's own watcher is not written.
        entity.getDataWatcher();
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());
            //noinspection unchecked
            DataWatcherObject<Float> watcherObject = (DataWatcherObject) DATA_WATCHER_OBJECT_FIELD.get(entity);
            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            // The list holds exactly one item, the absorption key paired with the given hearts
            // value, with the flag set to false.
            metadata.add(new DataWatcherItem_v1_9_R1<>(watcherObject, hearts, false));
            ENTITY_METADATA_FIELD.set(packet, metadata);
            entity.playerConnection.sendPacket(packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        ((CraftArrow) arrow).getHandle().c(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        // All three experience fields are cleared together: the progress fraction, the total, and
        // the level.
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.exp = 0.0F;
        entityPlayer.expTotal = 0;
        entityPlayer.expLevel = 0;
    }

    @Override
    public void knockBack(final LivingEntity target, LivingEntity attacker, double damage) {
        EntityLiving mcTarget = (((CraftLivingEntity) target).getHandle());
        EntityLiving mcAttacker = (((CraftLivingEntity) attacker).getHandle());
        // Marks the velocity as changed so the new motion set by the handle's a(...) call below is
        // treated as changed.
        mcTarget.velocityChanged = true;
        // d0 and d1 are the horizontal offsets from the target to the attacker. For example, an
        // attacker at x=10, z=5 and a target at x=8, z=5 give d0=2 and d1=0.
        double d0 = mcAttacker.locX - mcTarget.locX;
        double d1 = mcAttacker.locZ - mcTarget.locZ;

        // Pick a small random direction when both entities stand on the same spot
        while (d0 * d0 + d1 * d1 < 0.0001D) {
            d0 = (Math.random() - Math.random()) * 0.01D;
            d1 = (Math.random() - Math.random()) * 0.01D;
        }

        // atan2 gives radians, and multiplying by 180 over π (written as π rounded to float)
        // converts them to degrees. Subtracting the target's yaw makes the angle relative to where
        // the target faces. For d0=0 and d1=1, the result is 90 degrees minus the yaw.
        float f = (float) (Math.atan2(d1, d0) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.az = f;
        // The damage parameter is not used. The call always passes a fixed 0.5F along with the two
        // offsets.
        mcTarget.a(mcAttacker, 0.5F, d0, d1);
    }

    @Override
    public void refreshLastPlayerDamageTime(LivingEntity entity) {
        try {
            // Writes 60, the same value damageEntity stores for player attackers.
            ldbpt.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalArgumentException | IllegalAccessException e2) {
        }
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, boolean knockback) {
        // Dead or already-zero-health targets are refused before any event fires, and the method
        // returns false.
        if (target.isDead() || target.getHealth() <= 0) {
            return false;
        }

        int originalNoDamageTicks = target.getNoDamageTicks();
        // No-damage ticks are zeroed before the event so the hit is not blocked. The original
        // value is put back only on the survival branch further down.
        target.setNoDamageTicks(0);

        EntityDamageByEntityEvent edbe = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(edbe);

        if (edbe.isCancelled()) {
            return false;
        }

        // From here on, only edbe.getDamage() is used, so any change listeners made to the event's
        // damage takes effect.
        target.setLastDamageCause(edbe);

        double oldHealth = target.getHealth();
        // Health is clamped at zero. For example, 5 health minus 8 damage gives -3, which is
        // stored as 0 and takes the death branch.
        double newHealth = oldHealth - edbe.getDamage();
        if (newHealth < 0) {
            newHealth = 0;
        }

        EntityLiving targetHandle = (((CraftLivingEntity) target).getHandle());

        // Writes the hurt state straight into the handle: last damage, old health into aB, and 10
        // into av and hurtTicks. It also resets az to 0, which knockBack may overwrite right
        // after.
        targetHandle.lastDamage = (float) edbe.getDamage();
        targetHandle.aB = (float) oldHealth;
        targetHandle.av = 10;
        targetHandle.hurtTicks = 10;
        targetHandle.az = 0.0F;

        if (knockback) {
            knockBack(target, attacker, edbe.getDamage());
        }

        // Broadcasts entity status byte 2 to clients watching the target.
        targetHandle.world.broadcastEntityEffect(targetHandle, (byte) 2);
        // lastDamager is always set to the attacker, while the player-damage timer is set only
        // when the attacker is a player.
        targetHandle.lastDamager = ((CraftLivingEntity) attacker).getHandle();

        if (attacker instanceof Player) {
            try {
                ldbpt.set(targetHandle, 60);
            } catch (IllegalArgumentException | IllegalAccessException e2) {
            }
        }

        targetHandle.setHealth((float) newHealth);

        if (newHealth <= 0) {
            // The death sound is chosen by entity type, and getSoundStrength supplies the third
            // argument.
            targetHandle.a(getSoundEffect(target.getType()), 1.0F, this.getSoundStrength(target));
            if (attacker instanceof Player) {
                EntityPlayer p = ((CraftPlayer) attacker).getHandle();
                // killer is set before die is called, and only for player attackers. Other
                // attackers get a mob-attack damage source instead.
                targetHandle.killer = p;
                targetHandle.die(DamageSource.playerAttack(p));
            } else {
                EntityLiving att = ((CraftLivingEntity) attacker).getHandle();
                targetHandle.die(DamageSource.mobAttack(att));
            }
        } else {
            target.setNoDamageTicks(originalNoDamageTicks);
            EntityLiving attackEntity = ((CraftLivingEntity) attacker).getHandle();
            /* Handle entity targeting/aggroing */
            if (target instanceof Monster) {
                // Among monsters, only these five types get a goal target. Other monsters,
                // including the PigZombie case below, get no new goal target here.
                if (((target instanceof Blaze) ||
                        (target instanceof Enderman) ||
                        (target instanceof Spider) ||
                        (target instanceof Giant) ||
                        (target instanceof Silverfish))) {
                    EntityMonster monster = (EntityMonster) targetHandle;
                    monster.setGoalTarget(attackEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof IronGolem) {
                EntityGolem golem = (EntityGolem) targetHandle;
                golem.setGoalTarget(((CraftLivingEntity) attacker).getHandle(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
            } else if (target instanceof Wolf) {
                // A wolf that already has a target keeps it. Only an untargeted wolf is made angry
                // and pointed at the attacker.
                if (((Wolf) target).getTarget() == null) {
                    Wolf wolf = (Wolf) target;
                    wolf.setAngry(true);
                    wolf.setTarget(attacker);
                }
            }
            /* Zombie pigmen are a special case */
            if (target instanceof PigZombie) {
                PigZombie pigman = (PigZombie) target;
                pigman.setAngry(true);
            }
        }

        return true;
    }

    private SoundEffect getSoundEffect(EntityType type) {
        // Maps a few entity types to specific SoundEffects constants. Magma cubes and slimes share
        // one constant, and every type not listed falls back to the default.
        switch (type) {
            case BLAZE:
                return SoundEffects.D;
            case CHICKEN:
                return SoundEffects.Z;
            case CREEPER:
                return SoundEffects.ar;
            case MAGMA_CUBE:
            case SLIME:
                return SoundEffects.fr;
            case SKELETON:
                return SoundEffects.fi;
            case IRON_GOLEM:
                return SoundEffects.cH;
            case GHAST:
                return SoundEffects.bK;
            case PIG:
                return SoundEffects.dQ;
            case OCELOT:
                return SoundEffects.Q;
            case SHEEP:
                return SoundEffects.eM;
            case SPIDER:
                return SoundEffects.fR;
            case WOLF:
                return SoundEffects.gL;
            case ZOMBIE:
                return SoundEffects.hk;
            default:
                return SoundEffects.bA;
        }
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving el = (((CraftLivingEntity) entity).getHandle());
        // Each nextFloat is in [0, 1), so their difference is in (-1, 1) and times 0.2 it lies in
        // (-0.2, 0.2). Babies therefore get a value between 1.3 and 1.7, and adults a value
        // between 0.8 and 1.2.
        return el.isBaby() ?
                (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F :
                (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed,
                                 int count, boolean sendToAll) {
        // Only the CraftPlayer check throws to the caller. Exceptions inside the try are printed
        // and swallowed.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }

        try {
            // The effect is played at startLocation in the player's world, with 0.5, 0.3 and 0.5
            // added to the offset components. The two branches differ only in the final argument,
            // 5 or 10.
            Effect effect = Effect.getByName(particle);
            if (!sendToAll) {
                player.getWorld().spigot().playEffect(startLocation, effect, 0, 0, (float) (offset.getX() + 0.5),
                        (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 5);
            } else {
                player.getWorld().spigot().playEffect(startLocation, effect, 0, 0, (float) (offset.getX() + 0.5),
                        (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 10);
            }
        } catch (Exception ex) {
            System.out.println("Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void sendFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // Only a packet is sent to this player's connection, and no effect is applied to the
        // entity here. The effect type is matched across by its numeric id.
        ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(
                ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()),
                effect.getDuration(), effect.getAmplifier())));
    }

    @Override
    public void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // Sends one packet per effect. An empty set sends nothing.
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(
                    ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()),
                    effect.getDuration(), effect.getAmplifier())));
        }
    }

    @Override
    public void removeFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // Sends the removal packet for a single effect type, which needs only the id. Duration and
        // amplifier are ignored.
        ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(
                ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
    }

    @Override
    public void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(
                    ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Entities that are not living, or that have no goal-target AI, are left alone.
        if (entity instanceof CraftLivingEntity) {
            EntityLiving mcPlayer = (((CraftLivingEntity) player).getHandle());
            EntityLiving mcEntity = (((CraftLivingEntity) entity).getHandle());

            if (mcEntity instanceof EntityInsentient) {
                // The goal target is cleared only when it is this player. A mob aiming at someone
                // else keeps its target.
                if (((EntityInsentient) mcEntity).getGoalTarget() != null
                        && ((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer)) {
                    EntityInsentient nmsInsentient = (EntityInsentient) mcEntity;
                    nmsInsentient.setGoalTarget(null);
                }
            }
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_9_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public TeamScoreboard generateTeamScoreboard(String name) {
        return new TeamScoreboard_v_1_9_R1(name);
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Priority order: while sneaking, a non-air off-hand item wins, then a non-air main-hand
        // item, then a non-air off-hand item. If both hands are empty or air, the result is AIR.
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
        // An off-hand interaction counts as a duplicate only when the main hand holds a non-air
        // item. Main-hand events always return false.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null
                && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman human = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        // Without a LastSwingTime entry, swingTime stays 0, so the elapsed time is the full
        // current epoch millisecond count.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = ((MetadataValue) player.getMetadata("LastSwingTime").get(0)).asLong();
        }

        // Divides elapsed milliseconds by 50 to get ticks. For example, 500 ms gives 10 ticks, and
        // 0.5 is added before dividing by human.cY().
        float swingToTicks = (float) (System.currentTimeMillis() - swingTime)/50f;
        float swingFactor = MathHelper.a((swingToTicks + 0.5F) / human.cY(), 0.0F, 1.0F);
        // The factor is squared and scaled. A factor of 0 gives 0.2, 0.5 gives 0.2 + 0.25 × 0.8 =
        // 0.4, and 1 gives 1.0.
        return 0.2F + swingFactor * swingFactor * 0.8F;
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
        // Materials with no entry return 0. Raw meats given -1 above return -1, so callers can
        // tell them apart from unknown items.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type) : 0;
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        // The inventory's own main-hand and off-hand accessors are used directly here.
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInMainHand(stack);
    }

    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory, boolean onlyIfOffHandExists) {
        // Returns the off-hand item whatever onlyIfOffHandExists holds.
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack, boolean onlyIfOffHandExists) {
        inventory.setItemInOffHand(stack);
    }
}
