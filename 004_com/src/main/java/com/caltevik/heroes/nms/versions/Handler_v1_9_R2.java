/*
 * Version-specific bridge that carries out the plugin's server-internal operations for one server
 * build. It casts Bukkit objects to their CraftBukkit handles and reads or writes internal fields,
 * some of them through reflection resolved once in static initializers. Static item tables extend
 * the base handler's sets and food values with extra materials, are frozen as unmodifiable
 * collections, and are queried by the isX and getFoodValue lookups. damageEntity runs a custom
 * hit: it fires a damage event, writes health and hurt state on the handle, optionally calls
 * knockBack, and on a kill picks a sound through getSoundEffect and getSoundStrength. Absorption
 * and potion methods send packets to a single player's connection.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_9_R2;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_9_R2;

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

import net.minecraft.server.v1_9_R2.CombatMath;
import net.minecraft.server.v1_9_R2.DamageSource;
import net.minecraft.server.v1_9_R2.DataWatcher;
import net.minecraft.server.v1_9_R2.DataWatcherObject;
import net.minecraft.server.v1_9_R2.EntityGolem;
import net.minecraft.server.v1_9_R2.EntityHuman;
import net.minecraft.server.v1_9_R2.EntityInsentient;
import net.minecraft.server.v1_9_R2.EntityLiving;
import net.minecraft.server.v1_9_R2.EntityMonster;
import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.MathHelper;
import net.minecraft.server.v1_9_R2.MobEffect;
import net.minecraft.server.v1_9_R2.MobEffectList;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_9_R2.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_9_R2.SoundEffect;
import net.minecraft.server.v1_9_R2.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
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

public class Handler_v1_9_R2 extends NMSHandler {
    /**
     * Six rows: five tool families, each ordered diamond, iron, gold, stone, wood, followed by a
     * row holding only the shield. getWeaponCategories returns this array itself, so callers share
     * and can see any change to these inner arrays.
     */
    protected static final Material[][] weaponCategories = {{Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD},
            {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE},
            {Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE},
            {Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE},
            {Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE},
            {Material.SHIELD}};

    /**
     * These static fields have the same names as the NMSHandler fields they are built from. Code
     * in this class therefore reads the extended versions, and the static block must refer to the
     * base ones as NMSHandler.weaponSet and so on.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    @Override
    public TeamScoreboard generateTeamScoreboard(String identifier) {
        return new TeamScoreboard_v_1_9_R2(identifier);
    }

    static {
        // Copying before adding leaves the base handler's set untouched. The unmodifiable wrapper
        // then stops later callers from changing this version's table.
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
        weapons.add(Material.SHIELD);
        weaponSet = Collections.unmodifiableSet(weapons);

        Set<Material> armors = new HashSet<>(NMSHandler.armorSet);
        // The shield is added to both the weapon set and the armor set, so isWeapon and isArmor
        // both return true for it.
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

        // Entries copied from the base map keep their values unless a put below replaces them for
        // the same material.
        Map<Material, Integer> foodValues = new HashMap<>(NMSHandler.foodValueMap);
        foodValues.put(Material.CHORUS_FRUIT, 3);
        foodValues.put(Material.BEETROOT, 3);
        foodValues.put(Material.COOKED_MUTTON, 6);
        foodValues.put(Material.COOKED_RABBIT, 6);
        foodValues.put(Material.RABBIT_STEW, 6);
        foodValues.put(Material.BEETROOT_SOUP, 6);
        // Raw meats added here get -1 instead of a positive value. getFoodValue passes that -1
        // through, while materials with no entry give 0.
        foodValues.put(Material.MUTTON, -1);
        foodValues.put(Material.RABBIT, -1);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;

    static {
        try {
            // The reflected members are looked up on EntityHuman and DataWatcher and made
            // accessible once. They are later cast to DataWatcherObject, DataWatcher.Item,
            // ReadWriteLock and a Map of items.
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);

            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("c");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);

            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("c", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);

            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);

        } catch (Exception e) {
            // Any failed lookup aborts class initialization, so the handler cannot load at all
            // rather than failing later on each call.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;

    static {
        try {
            // Packet fields "a" and "b" are set in sendAbsorptionHearts to the entity id and to
            // the list of metadata items.
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);

            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Resolved per instance in the constructor. If the lookup throws, the exception is ignored and
     * the field stays null.
     */
    private Field lastDamageByPlayerTimeField;

    /**
     * Only getSoundStrength draws from this generator, to vary the pitch of death sounds.
     */
    private Random random;

    private NMSPhysics_v1_9_R2 nmsPhysics;

    public Handler_v1_9_R2() {
        try {
            this.lastDamageByPlayerTimeField = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            this.lastDamageByPlayerTimeField.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {}

        random = new Random();
        nmsPhysics = new NMSPhysics_v1_9_R2();
    }

    @Override
    public final double getPostArmorDamage(LivingEntity entity, double damage) {

        // The damage is narrowed to float and passed to CombatMath.a together with the handle's
        // armor strength. The result is widened back to double.
        return CombatMath.a((float) damage, ((CraftLivingEntity) entity).getHandle().getArmorStrength());
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        return ((CraftPlayer) player).getHandle().getAbsorptionHearts();
    }

    @Override
    public void setAbsorptionHearts(Player player, float amount) {
        ((CraftPlayer) player).getHandle().setAbsorptionHearts(amount);
    }

    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();

        try {
            // The key object is read from the entity and used to fetch the watcher's current item.
            // The replacement item reuses that key and the value returned by item.b().
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);
            DataWatcherItem_v1_9_R2<Float> newItem = new DataWatcherItem_v1_9_R2<>(watcherObject, item.b(), true);

            // The item map is replaced while holding the watcher's own write lock, so the swap is
            // made under the same lock object the watcher exposes.
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            lock.writeLock().lock();
            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);
            // The entry is keyed by watcherObject.a(), so it overwrites the existing entry for
            // that key rather than adding a second one.
            items.put(watcherObject.a(), newItem);
            lock.writeLock().unlock();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAbsorptionHearts(Player player, float amount) {
        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();

        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            // The packet is built with its no-argument constructor and filled by reflection,
            // giving it only the player's own entity id.
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());

            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            // The list holds exactly one item, carrying the given amount with the false flag. The
            // server-side value set by setAbsorptionHearts is not changed here.
            metadata.add(new DataWatcherItem_v1_9_R2<>(watcherObject, amount, false));
            ENTITY_METADATA_FIELD.set(packet, metadata);

            // The packet goes only to this player's connection.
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
        EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        // All three experience fields are written directly on the handle rather than through
        // Bukkit setters.
        mcPlayer.exp = 0;
        mcPlayer.expTotal = 0;
        mcPlayer.expLevel = 0;
    }

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, double damage) {
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();

        mcTarget.velocityChanged = true;
        // d0 and d1 are the horizontal X and Z offsets from the target to the attacker.
        double d0 = mcAttacker.locX - mcTarget.locX;

        double d1;
        // While the two points are under 0.01 blocks apart (squared distance below 1.0E-4), both
        // offsets are replaced by small random values of up to ±0.01 and the check repeats. The
        // loop ends only once the offset is non-zero.
        for (d1 = mcAttacker.locZ - mcTarget.locZ; d0 * d0 + d1 * d1 < 1.0E-4D; d1 = (Math.random() - Math.random()) * 0.01D) {
            d0 = (Math.random() - Math.random()) * 0.01D;
        }
        // The offset direction is converted from radians to degrees with atan2 and made relative
        // to the target's yaw. When called from damageEntity, this value replaces the 0 assigned
        // there.
        mcTarget.aA = (float) (Math.atan2(d1, d0) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.a(mcAttacker, 0.5F, d0, d1);
    }

    @Override
    public void refreshLastPlayerDamageTime(LivingEntity entity) {
        try {
            // Writes the same value of 60 that damageEntity uses for player attackers. Reflection
            // errors are ignored.
            this.lastDamageByPlayerTimeField.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalArgumentException | IllegalAccessException e) {}
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, boolean knockback) {
        // Dead or zero-health targets are rejected before anything is changed, so no event fires
        // for them.
        if (target.isDead() || target.getHealth() <= 0.0) { return false; }

        int originalNoDamageTicks = target.getNoDamageTicks();
        // No-damage ticks are cleared so the hit is not absorbed. The original count is restored
        // only on the survival path further down.
        target.setNoDamageTicks(0);

        EntityDamageByEntityEvent edbe = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        // Listeners may cancel the event or change its damage. Everything below uses
        // edbe.getDamage(), not the damage argument.
        Bukkit.getServer().getPluginManager().callEvent(edbe);
        if (edbe.isCancelled()) { return false; }
        target.setLastDamageCause(edbe);

        double oldHealth = target.getHealth();
        // Health is clamped at 0. For example, 5 health and 8 damage give -3, which becomes 0 and
        // takes the death branch.
        double newHealth = oldHealth - edbe.getDamage();
        if (newHealth < 0) {
            newHealth = 0;
        }
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        // Record the damage dealt on the handle
        mcTarget.lastDamage = (float) edbe.getDamage();
        // The pre-hit health and the hurt counters are written before the optional knockBack call.
        mcTarget.aC = (float) oldHealth;
        mcTarget.aw = 10;

        mcTarget.hurtTicks = 10;
        mcTarget.aA = 0.0F;
        if (knockback) {
            knockBack(target, attacker, edbe.getDamage());
        }
        // Make the target flinch
        mcTarget.world.broadcastEntityEffect(mcTarget, (byte) 2);

        mcTarget.lastDamager = ((CraftLivingEntity) attacker).getHandle();
        if (attacker instanceof Player) {
            try {
                // Only player attackers refresh this timer, to the same value of 60 used by
                // refreshLastPlayerDamageTime.
                this.lastDamageByPlayerTimeField.set(mcTarget, 60);
            } catch (IllegalArgumentException | IllegalAccessException e) {}
        }

        // Health is set before the death check, so die() is called on an entity that already has 0
        // health.
        mcTarget.setHealth((float) newHealth);
        if (newHealth <= 0.0) {
            // The death sound is chosen by entity type, and its pitch comes from getSoundStrength.
            mcTarget.a(getSoundEffect(target.getType()), 1.0F, getSoundStrength(target));
            if (attacker instanceof Player) {
                EntityPlayer attackerPlayer = ((CraftPlayer) attacker).getHandle();
                // A player attacker is recorded as killer and the death is attributed through
                // DamageSource.playerAttack. Any other attacker goes through
                // DamageSource.mobAttack with no killer set.
                mcTarget.killer = attackerPlayer;
                mcTarget.die(DamageSource.playerAttack(attackerPlayer));
            } else {
                EntityLiving attackerEntity = ((CraftLivingEntity) attacker).getHandle();
                mcTarget.die(DamageSource.mobAttack(attackerEntity));
            }
        } else {
            // Restored only when the target survives, so the next ordinary hit still respects the
            // original invulnerability window.
            target.setNoDamageTicks(originalNoDamageTicks);
            EntityLiving attackEntity = ((CraftLivingEntity) attacker).getHandle();
            // Among monsters, only the five listed types are retargeted onto the attacker. Other
            // monsters keep their current goal.
            if (target instanceof Monster) {
                if (target instanceof Blaze || target instanceof Enderman || target instanceof Spider || target instanceof Giant || target instanceof Silverfish) {
                    EntityMonster monster = (EntityMonster) mcTarget;
                    monster.setGoalTarget(attackEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (target instanceof IronGolem) {
                EntityGolem golem = (EntityGolem) mcTarget;
                golem.setGoalTarget(((CraftLivingEntity) attacker).getHandle(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
            } else if (target instanceof Wolf) {
                // A wolf is angered and retargeted only if it has no target yet, so an existing
                // target is kept.
                if (((Wolf) target).getTarget() == null) {
                    Wolf wolf = (Wolf) target;
                    wolf.setAngry(true);
                    wolf.setTarget(attacker);
                }
            }
            // This check is separate from the chain above. A PigZombie is a Monster but not one of
            // the five listed types, so it skips that branch and is only made angry here.
            if (target instanceof PigZombie) {
                ((PigZombie) target).setAngry(true);
            }
        }
        return true;
    }

    private SoundEffect getSoundEffect(EntityType type) {
        // Slime and magma cube share one sound. Every type not listed gets the default.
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
        EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();
        // The difference of two uniform floats lies between -1 and 1; scaling by 0.2 gives a
        // spread of ±0.2. The pitch is therefore about 1.3 to 1.7 for babies and 0.8 to 1.2
        // otherwise.
        return mcEntity.isBaby() ?
                (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F :
                (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean broadcastAll) {
        // Only CraftPlayer instances are accepted; anything else throws before an effect is looked
        // up.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }
        try {
            Effect effect = Effect.getByName(particle);
            // The effect plays at the player's eye location, with the offsets shifted by 0.5, 0.3
            // and 0.5. The final radius argument is 5, or 10 when broadcastAll is set.
            if (!broadcastAll) player.getWorld().spigot().playEffect(player.getEyeLocation(), effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 5);
            else player.getWorld().spigot().playEffect(player.getEyeLocation(), effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 10);
        } catch (Exception e) {
            // Lookup and playback exceptions are printed and not rethrown.
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // The Bukkit effect type is mapped through its numeric id to MobEffectList.fromId. Only
        // this client receives the packet; the player's real effects are not changed.
        ePlayer.playerConnection.sendPacket(
                new PacketPlayOutEntityEffect(
                        ePlayer.getId(),
                        new MobEffect(
                                MobEffectList.fromId(effect.getType().getId()),
                                effect.getDuration(),
                                effect.getAmplifier()
                        )
                )
        );
    }

    @Override
    public void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // Sends one packet per effect in the set. An empty set sends nothing.
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(
                    new PacketPlayOutEntityEffect(
                            ePlayer.getId(),
                            new MobEffect(
                                    MobEffectList.fromId(effect.getType().getId()),
                                    effect.getDuration(),
                                    effect.getAmplifier()
                            )
                    )
            );
        }
    }

    @Override
    public void removeFakePotionEffectPacket(PotionEffect effect, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        // The removal packet identifies the effect by type alone, so duration and amplifier play
        // no part here.
        ePlayer.playerConnection.sendPacket(
                new PacketPlayOutRemoveEntityEffect(
                        ePlayer.getId(),
                        MobEffectList.fromId(effect.getType().getId())
                )
        );
    }

    @Override
    public void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(
                    new PacketPlayOutRemoveEntityEffect(
                            ePlayer.getId(),
                            MobEffectList.fromId(effect.getType().getId())
                    )
            );
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Non-living entities are ignored.
        if (entity instanceof CraftLivingEntity) {
            EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();
            // The goal target is cleared only when the mob is an EntityInsentient whose current
            // target equals this player. Mobs targeting someone else are left alone.
            if (mcEntity instanceof EntityInsentient && ((EntityInsentient) mcEntity).getGoalTarget() != null && (((EntityInsentient) mcEntity).getGoalTarget()).equals(mcPlayer)) {
                EntityInsentient nmsInsentient = (EntityInsentient) mcEntity;
                nmsInsentient.setGoalTarget(null);
            }

        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String attribute, byte type) {
        return new CharacterAttribute_v1_9_R2(attribute, type);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Priority: a sneaking player's non-air off-hand item wins, then the main hand, then the
        // off hand, else AIR. For example, a sword in the main hand with a shield in the off hand
        // gives SHIELD when sneaking and the sword otherwise.
        if (player.isSneaking() && (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInOffHand().getType();
        } else if ((player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInMainHand().getType();
        } else if ((player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR)) {
            return player.getInventory().getItemInOffHand().getType();
        }
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // Only off-hand events can count as duplicates, and only while the main hand holds a
        // non-air item. Main-hand events always return false.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman human = ((CraftPlayer) player).getHandle();
        long swingTime = 0;
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            // With no "LastSwingTime" metadata the swing time stays 0, so the elapsed time is the
            // full current clock value.
            swingTime = ((MetadataValue) player.getMetadata("LastSwingTime").get(0)).asLong();
        }
        // Milliseconds are divided by 50 to get ticks; for example, 500 ms gives 10 ticks.
        float swingToTicks = (float) (System.currentTimeMillis() - swingTime) / 50.0F;
        // The half-tick-adjusted tick count is divided by human.cZ() and passed to MathHelper.a
        // with bounds 0 and 1.
        float strength = MathHelper.a((swingToTicks + 0.5F) / human.cZ(), 0.0F, 1.0F);
        // The multiplier grows with the square of strength: strength 0 gives 0.2, 0.5 gives 0.4,
        // and 1 gives 1.0.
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
        // Materials without an entry give 0; raw meats added above give -1.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type) : 0;
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory, boolean onlyIfOffHandExists) {
        // onlyIfOffHandExists is not consulted; the off-hand item is always returned. The setter
        // below likewise always writes it.
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack item, boolean onlyIfOffHandExists) {
        inventory.setItemInOffHand(item);
    }
}
