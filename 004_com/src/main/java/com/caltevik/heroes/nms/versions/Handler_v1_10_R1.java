/*
 * Adapts the plugin's version-neutral NMSHandler operations to one server build by casting Bukkit
 * objects to their CraftBukkit handles and working on the underlying server entities, packets and
 * watcher data directly. A static block extends the parent's material tables and resolves private
 * fields and a method by reflection once, so the class fails to load if any of them cannot be
 * found; the constructor resolves one more field but swallows a failed lookup. Absorption display
 * works in two steps: injectAbsorptionHeartWatcher swaps the player's watcher entry, and
 * sendAbsorptionHearts pushes a value to that player's own client. damageEntity is the central
 * path: it fires a Bukkit damage event, splits the damage between absorption and health, and then
 * either kills the target or makes it retaliate.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_10_R1;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_10_R1;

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

import net.minecraft.server.v1_10_R1.CombatMath;
import net.minecraft.server.v1_10_R1.DamageSource;
import net.minecraft.server.v1_10_R1.DataWatcher;
import net.minecraft.server.v1_10_R1.DataWatcherObject;
import net.minecraft.server.v1_10_R1.EntityGolem;
import net.minecraft.server.v1_10_R1.EntityHuman;
import net.minecraft.server.v1_10_R1.EntityInsentient;
import net.minecraft.server.v1_10_R1.EntityLiving;
import net.minecraft.server.v1_10_R1.EntityMonster;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.MathHelper;
import net.minecraft.server.v1_10_R1.MobEffect;
import net.minecraft.server.v1_10_R1.MobEffectList;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_10_R1.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_10_R1.SoundEffect;
import net.minecraft.server.v1_10_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * Each method casts its Bukkit arguments to CraftPlayer, CraftLivingEntity or CraftArrow, so
 * callers must pass server-backed objects or get a ClassCastException.
 */
public class Handler_v1_10_R1 extends NMSHandler {

    /**
     * Groups weapons by family, each row ordered diamond, iron, gold, stone, wood, with a final
     * one-element row for the shield; getWeaponCategories hands out this same array instance.
     */
    protected static final Material[][] weaponCategories = {
        new Material[] { Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD },
        new Material[] { Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE },
        new Material[] { Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE },
        new Material[] { Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE },
        new Material[] { Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE },
        new Material[] { Material.SHIELD }
    };
    /**
     * These shadow the parent's static sets of the same names and are filled once in the static
     * block from the parent's contents plus this build's extra materials, then wrapped
     * unmodifiable.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    /**
     * Raw mutton and rabbit map to -1, which is distinct from the 0 that getFoodValue returns for
     * materials that have no entry.
     */
    private static final Map<Material, Integer> foodValueMap;

    /**
     * The reflective handles below are static and shared by every handler instance; they are
     * resolved once in the static block.
     */
    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;

    private static final Field DATA_WATCHER_LOCK_FIELD;

    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;

    /**
     * Resolved per instance in the constructor; written by refreshLastPlayerDamageTime and
     * damageEntity.
     */
    private Field lastDamageByPlayerTime;

    /**
     * Only getSoundStrength draws from this, to vary the pitch of death sounds.
     */
    private Random random;
    /**
     * Created once per handler, so every getNMSPhysics call returns the same object.
     */
    private NMSPhysics_v1_10_R1 nmsPhysics;


    static {
        // The shield counts both as a weapon and as armor, so it is added to both copied sets.
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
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

        // Any missing name here is rethrown as ExceptionInInitializerError, so the class fails to
        // load rather than running with null handles.
        try {
            // This is read from EntityHuman, so it names the watcher key used for the absorption
            // value in both absorption methods.
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("c", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("e");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e) {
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
     * Unlike the static lookups, a missing lastDamageByPlayerTime field is swallowed here, so
     * construction does not fail on it.
     */
    public Handler_v1_10_R1() {
        try {
            lastDamageByPlayerTime = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            lastDamageByPlayerTime.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {}

        this.random = new Random();
        this.nmsPhysics = new NMSPhysics_v1_10_R1();
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) { //TODO Is this the correct damage?
        // The damage is narrowed to float and passed with the defender's armor strength to
        // CombatMath.a, whose result is returned unchanged.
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
    @SuppressWarnings("unchecked")
    public void injectAbsorptionHeartWatcher(Player player) {
        // Replaces the player's existing watcher entry with a DataWatcherItem_v1_10_R1 built from
        // the same key and the value copied from item.b(); any reflection failure is printed and
        // the watcher is left as it was before that step.
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        try {
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity); // Getting EntityHuman's DataWatcherObject

            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);

            DataWatcherItem_v1_10_R1<Float> newItem = new DataWatcherItem_v1_10_R1<>(watcherObject, item.b(), true);

            // The write lock is taken only around the map write, so readers that hold the
            // watcher's read lock never see the entry half-replaced.
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            lock.writeLock().lock();

            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);
            // The replacement is stored under watcherObject.a(), the key the old entry was filed
            // under, so it takes the old entry's place instead of sitting beside it.
            items.put(watcherObject.a(), newItem);

            lock.writeLock().unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendAbsorptionHearts(Player player, float hearts) {
        // Sends one metadata packet over this player's own connection only; the server-side
        // absorption value is not changed here, so other clients and later server updates keep the
        // entity's real value.
        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        entity.getDataWatcher();

        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            // The packet is built with its no-argument constructor and filled through the private
            // fields "a" and "b", because no constructor taking an entity id and a custom item
            // list is used.
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());

            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity); // Getting EntityHuman's DataWatcherObject

            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            metadata.add(new DataWatcherItem_v1_10_R1<>(watcherObject, hearts, false));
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
        // Writes all three experience fields on the server entity directly, so progress, total and
        // level all end at zero together.
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.exp = 0;
        entityPlayer.expTotal = 0;
        entityPlayer.expLevel = 0;
    }

    // Ignores shields
    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, double damage)
    {
        // Turns the target away from the attacker on the horizontal plane; the damage argument
        // takes no part in the result.
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();

        mcTarget.velocityChanged = true;
        double distX = mcAttacker.locX - mcTarget.locX;
        double distZ = mcAttacker.locZ - mcTarget.locZ;
        // When the two entities stand less than 0.01 blocks apart horizontally (squared distance
        // below 0.0001), random offsets of up to ±0.01 are drawn until they are not, so the angle
        // and the direction passed on are never both zero.
        while (distX * distX + distZ * distZ < 0.0001D)
        {
            distX = (Math.random() - Math.random()) * 0.01D;
            distZ = (Math.random() - Math.random()) * 0.01D;
        }
        // atan2 gives the angle in radians, converted to degrees and taken relative to the
        // target's yaw; for example, distX 0 and distZ 1 give 90 degrees, so with yaw 30 the value
        // written to aB is 60.
        mcTarget.aB = (float) (Math.atan2(distZ, distX) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.a(mcAttacker, 0.5F, distX, distZ);
    }

    @Override
    public void refreshLastPlayerDamageTime(LivingEntity entity) {
        try {
            // Sets the field to 60 ticks; if the constructor could not resolve the field or the
            // write fails, the reflection errors are silently ignored.
            lastDamageByPlayerTime.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalArgumentException | IllegalAccessException e) {}
    }

    /**
     * Simulates the damage event that MineCraft uses.
     * @param target
     * @param attacker
     * @param damage
     * @param cause
     * @param knockback
     * @return true if the damage was applied, false if the target was already dead or the event was cancelled.
     */
    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, boolean knockback) {
        // Already-dead targets are rejected before any event fires, so no event and no side
        // effects happen for them.
        if (target.isDead() || target.getHealth() <= 0)
            return false;

        // Invulnerability ticks are cleared for this hit, and the original value is kept so it can
        // be restored when the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);

        EntityDamageByEntityEvent damageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(damageEvent);

        if (damageEvent.isCancelled()) {
            return false;
        }


        EntityLiving nmsTarget = ((CraftLivingEntity) target).getHandle();
        target.setLastDamageCause(damageEvent);

        // Damage the absorption hearts
        double remainingDamage = damageEvent.getDamage();
        double oldShield = nmsTarget.getAbsorptionHearts();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0) newShield = 0;
        remainingDamage -= oldShield - newShield;

        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;
        // Health is floored at 0, so overkill damage still yields exactly 0 and the death branch
        // below.
        if (newHealth < 0) newHealth = 0;

        boolean deathByPlayer = false;
        // do regular minecraft stuff
        // See EntityLiving.damageEntity
        {
            nmsTarget.lastDamage = (float) damageEvent.getDamage();
            nmsTarget.aD = (float) oldHealth; // health before the hit

            nmsTarget.ax = 10;
            nmsTarget.hurtTicks = 10;
            // aB is zeroed here, but when knockback is on, knockBack writes its own angle into aB
            // right after, and that later value is the one kept.
            nmsTarget.aB = 0;

            if (knockback) {
                knockBack(target , attacker, damageEvent.getDamage());
            }
            nmsTarget.world.broadcastEntityEffect(nmsTarget, (byte) 2); // Hurt effect

            nmsTarget.lastDamager = ((CraftLivingEntity) attacker).getHandle();
            if (attacker instanceof Player) {
                // Have 60 ticks to receive kill credit to mob
                try {
                    lastDamageByPlayerTime.set(nmsTarget, 60);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                }
                deathByPlayer = true;
            }

            // Health and absorption are written after the hurt state and the damager are recorded,
            // so that state is in place when the entity's health changes.
            nmsTarget.setHealth((float) newHealth);
            nmsTarget.setAbsorptionHearts((float) newShield);
        }

        if (newHealth <= 0) {
            // The death sound is chosen by entity type, and its pitch comes from getSoundStrength.
            nmsTarget.a(getSoundEffect(target.getType()), 1.0F, getSoundStrength(target));
            if (!deathByPlayer) {
                EntityLiving nmsAttacker = ((CraftLivingEntity) attacker).getHandle();
                nmsTarget.die(DamageSource.mobAttack(nmsAttacker));
            } else {
                // This cast is reached only when attacker is a Player, and setting killer before
                // die makes the player the recorded killer.
                EntityPlayer nmsPlayer = ((CraftPlayer) attacker).getHandle();
                nmsTarget.killer = nmsPlayer;
                nmsTarget.die(DamageSource.playerAttack(nmsPlayer));
            }
        } else {
            // The saved invulnerability ticks come back only on this surviving path.
            target.setNoDamageTicks(originalNoDamageTicks);

            EntityLiving attackEntity = ((CraftLivingEntity)attacker).getHandle();
            // Among monsters, only the listed kinds are made to target the attacker; others keep
            // their current goal.
            if (target instanceof Monster) {
                if (target instanceof Blaze ||
                        target instanceof Enderman ||
                        target instanceof Spider ||
                        target instanceof Giant ||
                        target instanceof Silverfish) {
                        EntityMonster monster = (EntityMonster) nmsTarget;
                        monster.setGoalTarget(attackEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                    }
            } else if (target instanceof IronGolem) {
                EntityGolem golem = (EntityGolem) nmsTarget;
                golem.setGoalTarget(((CraftLivingEntity)attacker).getHandle(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
            } else if ((target instanceof Wolf) && ((Wolf) target).getTarget() == null) {
                Wolf wolf = (Wolf) target;
                wolf.setAngry(true);
                wolf.setTarget(attacker);
            }

            // This check stands outside the else-if chain, so it runs for every surviving target;
            // a pig zombie also passes the Monster check above, but being outside the listed kinds
            // it only becomes angry here.
            if (target instanceof PigZombie) {
                PigZombie zombie = (PigZombie) target;
                zombie.setAngry(true);
            }
        }

        return true;
    }

    /**
     * Maps an entity type to the death sound passed in damageEntity; slimes and magma cubes share
     * one entry, and every unlisted type falls back to SoundEffects.bA.
     */
    private SoundEffect getSoundEffect(EntityType type) {
        switch (type) {
            case BLAZE: return SoundEffects.D;
            case CHICKEN: return SoundEffects.Z;
            case CREEPER: return SoundEffects.ar;
            case MAGMA_CUBE:
            case SLIME: return SoundEffects.fr;
            case SKELETON: return SoundEffects.fi;
            case IRON_GOLEM: return SoundEffects.cH;
            case GHAST: return SoundEffects.bK;
            case PIG: return SoundEffects.dQ;
            case OCELOT: return SoundEffects.Q;
            case SHEEP: return SoundEffects.eM;
            case SPIDER: return SoundEffects.fR;
            case WOLF: return SoundEffects.gL;
            case ZOMBIE: return SoundEffects.hk;
            default: return SoundEffects.bA;
        }
    }


    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving el = ((CraftLivingEntity)entity).getHandle();
        // The difference of two uniform floats lies in (-1, 1), so after scaling by 0.2 a baby
        // gets a pitch in (1.3, 1.7) and an adult one in (0.8, 1.2).
        return el.isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        // Non-CraftPlayer implementations are rejected up front, before any effect lookup.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }

        try {
            // The particle is looked up by name, and the effect is always drawn at the player's
            // eye location with the offset shifted by 0.5, 0.3 and 0.5 on x, y and z; only the
            // final argument differs between the two cases.
            Effect effect = Effect.getByName(particle);
            if (!sendToAll) {
                player.getWorld().spigot().playEffect(player.getEyeLocation(), effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 05);
            } else {
                player.getWorld().spigot().playEffect(player.getEyeLocation(), effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 10);
            }
        } catch (Exception e) {
            // Failures are printed and not rethrown, so a bad particle name does not interrupt the
            // caller.
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();

        // The effect is sent to the player's own client only and never added to the entity, so the
        // server sees no potion effect; the Bukkit type is mapped through its numeric id.
        ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
    }


    @Override
    public void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // Same packet as the single-effect version, sent once per element; an empty set sends
        // nothing.
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
        }
    }

    @Override
    public void removeFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();

        // Only the client is told to drop the effect; no server-side effect is removed here.
        ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
    }

    @Override
    public void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
        }
    }
    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // TODO More testing to find out why the goal is not being removed fast enough
        if (entity instanceof CraftLivingEntity) { // Monster can target players
            EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();
            // The goal is cleared only when it currently equals this player, so a mob chasing
            // someone else keeps that target.
            if (mcEntity instanceof EntityInsentient && ((EntityInsentient) mcEntity).getGoalTarget() != null && ((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer)) {
                EntityInsentient inse = ((EntityInsentient)mcEntity);
                inse.setGoalTarget(null);
            }
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_10_R1(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public TeamScoreboard generateTeamScoreboard(String name) {
        return new TeamScoreboard_v_1_10_R1(name);
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Priority is sneaking with an off-hand item, then the main hand, then the off hand, then
        // AIR. For example, a sneaking player with a sword and a shield gets SHIELD, but the same
        // player standing gets the sword.
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        }
        //If you aren't sneaking and you aren't holding anything in your main hand, but you do have something in your offhand, then you are using that item.
        if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An off-hand interaction counts as a duplicate only when the main hand holds a real item,
        // so just the main-hand event is handled; with an empty main hand, the off-hand event is
        // kept.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman entityHuman = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        // With no LastSwingTime metadata the swing time is 0, so the elapsed time is the whole
        // epoch and the progress ratio becomes very large.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = player.getMetadata("LastSwingTime").get(0).asLong();
        }
        // Milliseconds are turned into ticks at 50 ms per tick, so a swing 250 ms ago counts as 5
        // ticks; half a tick is added before dividing by dd().
        float swingToTicks = (System.currentTimeMillis() - swingTime)/50F;
        float progress = MathHelper.a((swingToTicks + (0.5F)) / (float)entityHuman.dd(), 0.0F, 1.0F);
        // The multiplier grows with the square of progress: progress 0 gives 0.2, 0.5 gives 0.2 +
        // 0.25 × 0.8 = 0.4, and 1 gives 1.0.
        return 0.2F + progress * progress * 0.8F;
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
        // Materials with no entry give 0, so callers cannot tell an unlisted material from one
        // stored with value 0.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type) : 0;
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
        // Both off-hand accessors delegate straight to the inventory, since this build always has
        // an off-hand slot; the boolean argument takes no part in either.
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack, boolean onlyIfOffHandExists) {
        inventory.setItemInOffHand(stack);
    }
}
