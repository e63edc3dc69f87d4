/*
 * Implements the handler operations for one server internals version: applying ability damage by
 * hand, showing and storing absorption hearts, knockback, swing-cooldown scaling, particles,
 * fireworks and item classification. Reflective handles to internal watcher and packet members are
 * resolved once when the class loads, and construction fails if any of them is absent.
 * damageEntity drives most of the combat path: it fires a Bukkit damage event, splits the damage
 * between absorption and health, and calls knockBack, getSoundEffect and getSoundStrength. The
 * item sets are frozen copies of the base handler's sets, and the physics handler is created once
 * per instance.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_13_R2;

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

import net.minecraft.server.v1_13_R2.CombatMath;
import net.minecraft.server.v1_13_R2.DamageSource;
import net.minecraft.server.v1_13_R2.DataWatcher;
import net.minecraft.server.v1_13_R2.DataWatcherObject;
import net.minecraft.server.v1_13_R2.EntityFireworks;
import net.minecraft.server.v1_13_R2.EntityGolem;
import net.minecraft.server.v1_13_R2.EntityHuman;
import net.minecraft.server.v1_13_R2.EntityInsentient;
import net.minecraft.server.v1_13_R2.EntityLiving;
import net.minecraft.server.v1_13_R2.EntityMonster;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.EntityWolf;
import net.minecraft.server.v1_13_R2.MathHelper;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_13_R2.PacketPlayOutUpdateHealth;
import net.minecraft.server.v1_13_R2.SoundEffect;
import net.minecraft.server.v1_13_R2.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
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
import org.bukkit.util.Vector;

public class Handler_v1_13_R2 extends NMSHandler {

    /**
     * Seven groups in all. The five tool groups list materials from diamond down to wooden, and
     * the last two groups hold only the shield and only the trident. getWeaponCategories hands out
     * this same array, so a caller that writes into it changes it for every later caller.
     */
    protected static final Material[][] weaponCategories = {
            // Swords
            {
                    Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD
            },

            // Axes
            {
                    Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE
            },

            // Pickaxes
            {
                    Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE
            },

            // Shovels
            {
                    Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL
            },

            // Hoes
            {
                    Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE
            },

            {
                    Material.SHIELD
            },

            {
                    Material.TRIDENT
            }
    };

    /**
     * These static fields have the same names as the base class fields they are copied from. The
     * lookups in this class read these copies.
     */
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Each set is copied once at class initialisation, so later changes to NMSHandler's sets
        // are not seen here. The unmodifiable wrapper makes add or remove throw
        // UnsupportedOperationException.
        Set<Material> weaponCopy = new HashSet<>(NMSHandler.weaponSet);
        weaponSet = Collections.unmodifiableSet(weaponCopy);

        Set<Material> armorCopy = new HashSet<>(NMSHandler.armorSet);
        armorSet = Collections.unmodifiableSet(armorCopy);

        Set<Material> foodCopy = new HashSet<>(NMSHandler.foodSet);
        foodSet = Collections.unmodifiableSet(foodCopy);

        Set<Material> rawFoodCopy = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFoodCopy);

        // The same snapshot applies to food values; getFoodValue treats a material missing from
        // this map as 0.
        Map<Material, Integer> foodValueCopy = new HashMap<>(NMSHandler.foodValueMap);
        foodValueMap = Collections.unmodifiableMap(foodValueCopy);
    }

    /**
     * These handles are resolved in the static block below, and setAccessible lets the handler
     * read and write non-public members.
     */
    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;
    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;
    /**
     * Unlike the static handles, this one is looked up per instance in the constructor, and a
     * failed lookup there does not stop construction.
     */
    private Field lastDamageByPlayerTimeField;

    static {
        try {
            // Data watcher key for the absorption hearts on EntityHuman
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);

            // Map of watcher entries by id
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);

            // Looks up the entry for a watcher key
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("b", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);

            // Lock guarding the entry map
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("e");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception e1) {
            // Wrapping the failure makes class initialisation abort, so any later use of the class
            // fails with NoClassDefFoundError instead of failing at each call.
            throw new ExceptionInInitializerError(e1);
        }

        try {
            // sendAbsorptionHearts uses these two handles to fill in the entity id and the item
            // list of a packet built with the no-argument constructor.
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);

            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only getSoundStrength reads this; it sets the pitch of death sounds.
     */
    private final Random random;
    private final NMSPhysics_v1_13_R2 nmsPhysics;

    public Handler_v1_13_R2() {
        try {
            // SecurityException and NoSuchFieldException are swallowed, so construction continues
            // without this handle.
            this.lastDamageByPlayerTimeField = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            this.lastDamageByPlayerTimeField.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException e) {
        }
        this.random = new Random();
        this.nmsPhysics = new NMSPhysics_v1_13_R2();

        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // The damage is narrowed to float and passed to CombatMath.a together with the defender's
        // NMS armor strength, and the float result is widened back to double.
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

    @SuppressWarnings("unchecked")
    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        // Replaces the watcher's existing absorption entry with a DataWatcherItem_v1_13_R2. The
        // new entry keeps the current value, taken from b() of the old entry, and is built with
        // true as its third argument.
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        try {
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);

            DataWatcherItem_v1_13_R2<Float> newItem = new DataWatcherItem_v1_13_R2<Float>(watcherObject, item.b(), true);
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            // The write lock is held around the map update so other users of the watcher do not
            // read the map while its entry is being swapped. The entry goes under
            // watcherObject.a(), the id the map is keyed by.
            lock.writeLock().lock();
            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);

            items.put(watcherObject.a(), newItem);
            lock.writeLock().unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sendAbsorptionHearts(Player player, float hearts) {
        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        // Builds a metadata packet by hand that holds only the absorption entry with the given
        // value. It goes to this player's connection alone, and the server-side absorption value
        // is left unchanged.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            metadata.add(new DataWatcherItem_v1_13_R2<Float>(watcherObject, hearts, false));

            ENTITY_METADATA_FIELD.set(packet, metadata);
            entity.playerConnection.sendPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        ((CraftArrow) arrow).getHandle().setDamage(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // Only the server-side experience fields are written here, and all three are zeroed
        // together. No packet is sent by this method.
        entityPlayer.exp = 0;
        entityPlayer.expTotal = 0;
        entityPlayer.expLevel = 0;
    }


    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float knockbackStrength) {
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();

        // Marking the velocity as changed lets the new velocity set by a(...) below be sent out.
        mcTarget.velocityChanged = true;
        double dx = mcAttacker.locX - mcTarget.locX;
        double dz = mcAttacker.locZ - mcTarget.locZ;
        // When attacker and target are almost in the same spot (squared horizontal distance below
        // 1.0E-4, so under 0.01 blocks apart), a small random direction is used instead. Each
        // component lies in (-0.01, 0.01), so the loop may run more than once. Example: dx 0.005
        // and dz 0 give 2.5E-5, which triggers the loop.
        while (dx * dx + dz * dz < 1.0E-4D) {
            dx = (Math.random() - Math.random()) * 0.01D;
            dz = (Math.random() - Math.random()) * 0.01D;
        }
        // aD becomes the angle from target to attacker in degrees, minus the target's yaw. For
        // example, dx 0 and dz 1 give atan2 = 90 degrees, so aD is 90 minus the yaw.
        mcTarget.aD = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - mcTarget.yaw;
        mcTarget.a(mcAttacker, knockbackStrength, dx, dz);
    }

    @Override
    public void sendPlayerUpdateHealthPacket(Player player, int foodLevel) {
        // Health and saturation come from the player, but the food level is the caller's value, so
        // the client is shown that food level whatever the server holds.
        PacketPlayOutUpdateHealth packet = new PacketPlayOutUpdateHealth((float) player.getHealth(), foodLevel, player.getSaturation());
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        // Dead targets, or targets already at zero health, are skipped without firing an event,
        // and false is returned.
        if (target.isDead() || target.getHealth() <= 0.0D) {
            return false;
        }
        // Zeroed so the hit is not swallowed by invulnerability frames. It is put back if the event
        // is cancelled or the target survives.
        int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);

        // The event carries the raw damage; listeners may change it or cancel it, and only its
        // final damage is applied below.
        EntityDamageByEntityEvent damageEvent = new EntityDamageByEntityEvent(attacker, target, cause, damage);
        Bukkit.getServer().getPluginManager().callEvent(damageEvent);
        if (damageEvent.isCancelled()) {
            target.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }
        EntityLiving nmsTarget = ((CraftLivingEntity) target).getHandle();
        target.setLastDamageCause(damageEvent);

        // Absorption hearts take the event damage before health does
        double remainingDamage = damageEvent.getDamage();
        double oldShield = nmsTarget.getAbsorptionHearts();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0.0) {
            newShield = 0.0;
        }
        remainingDamage = remainingDamage - (oldShield - newShield);

        double oldHealth = target.getHealth();
        double newHealth = oldHealth - remainingDamage;
        if (newHealth < 0.0D) {
            newHealth = 0.0D;
        }
        // lastDamage records the full event damage, including any part the absorption took, and aG
        // records the health before this hit.
        nmsTarget.lastDamage = (float) damageEvent.getDamage();
        nmsTarget.aG = (float) oldHealth;

        // Both fields are set to 10 on every hit that gets this far.
        nmsTarget.aA = 10;
        nmsTarget.hurtTicks = 10;

        // aD is reset to 0 first; knockBack then sets its own value when knockback is positive,
        // and with zero knockback it stays 0.
        nmsTarget.aD = 0.0F;
        if (knockback > 0.0F) {
            knockBack(target, attacker, knockback);
        }
        // Broadcasts entity effect 2 for the target, and records the attacker's handle as
        // lastDamager.
        nmsTarget.world.broadcastEntityEffect(nmsTarget, (byte) 2);
        nmsTarget.lastDamager = ((CraftLivingEntity) attacker).getHandle();
        if ((attacker instanceof Player)) {
            try {
                // 60 is written only for player attackers. An access failure is swallowed, so
                // damage still proceeds.
                lastDamageByPlayerTimeField.set(nmsTarget, 60);
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
        }

        // Health is written before absorption. Both are clamped above at zero, so neither goes
        // negative.
        nmsTarget.setHealth((float) newHealth);
        nmsTarget.setAbsorptionHearts((float) newShield);
        // On the death path, the result of getSoundEffect, a volume of 1.0F and the pitch from
        // getSoundStrength are passed to a(...). A player attacker is stored as killer before die
        // gets a player attack source; any other attacker gives a mob attack source. Here
        // noDamageTicks is left at 0.
        if (newHealth <= 0.0D) {
            nmsTarget.a(getSoundEffect(target.getType()), 1.0F, getSoundStrength(target));
            if ((attacker instanceof Player)) {
                EntityPlayer killer = ((CraftPlayer) attacker).getHandle();
                nmsTarget.killer = killer;
                nmsTarget.die(DamageSource.playerAttack(killer));
            } else {
                EntityLiving nmsAttacker = ((CraftLivingEntity) attacker).getHandle();
                nmsTarget.die(DamageSource.mobAttack(nmsAttacker));
            }
        } else {
            // Invulnerability ticks are restored only when the target survives.
            target.setNoDamageTicks(originalNoDamageTicks);

            EntityLiving attackerEntity = ((CraftLivingEntity) attacker).getHandle();
            // A PigZombie is also a Bukkit Monster, so it is both made angry and handled by the
            // monster branch below. Monsters, golems other than snow golems, and wolves take the
            // attacker as goal target only when they have none or theirs is dead.
            if ((target instanceof PigZombie)) {
                ((PigZombie) target).setAngry(true);
            }
            if ((target instanceof Monster)) {
                EntityMonster nmsMonster = (EntityMonster) nmsTarget;
                if ((nmsMonster.getGoalTarget() == null) || (!nmsMonster.getGoalTarget().isAlive())) {
                    nmsMonster.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (((target instanceof Golem)) && (!(target instanceof Snowman))) {
                EntityGolem nmsGolem = (EntityGolem) nmsTarget;
                if ((nmsGolem.getGoalTarget() == null) || (!nmsGolem.getGoalTarget().isAlive())) {
                    nmsGolem.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (((target instanceof Wolf)) && (((Wolf) target).getTarget() == null)) {
                EntityWolf nmsWolf = (EntityWolf) nmsTarget;
                if ((nmsWolf.getGoalTarget() == null) || (!nmsWolf.getGoalTarget().isAlive())) {
                    nmsWolf.setAngry(true);
                    nmsWolf.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            }
        }
        // True means the event was not cancelled and the damage was applied, whether or not the
        // target died.
        return true;
    }

    @Override
    public void playInstantFirework(Firework firework, FireworkEffect fe, Location loc) {
        // The effect is added to the firework's meta, and then the NMS entity is ticked
        // expectedLifespan - 1 times at once; a lifespan of 30 runs 29 inactive ticks. Failures
        // there are printed and the firework is left as it is.
        Firework spigotFirework = firework;
        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        try {
            CraftFirework nmsFirework = (CraftFirework) spigotFirework;
            EntityFireworks nmsEntFireworks = nmsFirework.getHandle();

            for (int i = 0; i < nmsEntFireworks.expectedLifespan - 1; ++i) {
                nmsEntFireworks.inactiveTick();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slime and magma cube share one sound, and any type not listed falls back to the generic
     * death sound.
     */
    private SoundEffect getSoundEffect(EntityType type) {
        switch (type) {
            case BLAZE:
                return SoundEffects.ENTITY_BLAZE_DEATH;
            case CHICKEN:
                return SoundEffects.ENTITY_CHICKEN_DEATH;
            case CREEPER:
                return SoundEffects.ENTITY_CREEPER_DEATH;
            case SLIME:
            case MAGMA_CUBE:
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
        }
        return SoundEffects.ENTITY_GENERIC_DEATH;
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();
        // nextFloat() - nextFloat() lies in (-1, 1), so scaled by 0.2 it shifts the pitch by less
        // than 0.2. Babies get a pitch in (1.3, 1.7) and others get one in (0.8, 1.2).
        return nmsEntity.isBaby() ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location startLocation, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        // The check is made before the try block, so this exception reaches the caller instead of
        // being printed.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }

        try {
            // valueOf needs the exact enum constant name. An unknown name throws
            // IllegalArgumentException, which is caught and printed, and no particle is shown.
            Particle particleEffect = Particle.valueOf(particle);
            // Fixed amounts are added to the caller's offset, so a zero vector still gives a
            // spread of 0.5, 0.3 and 0.5.
            double offsetX = offset.getX() + 0.5;
            double offsetY = offset.getY() + 0.3;
            double offsetZ = offset.getZ() + 0.5;

            // When false, only this player sees the particles; when true, every viewer in the
            // player's world sees them.
            if (!sendToAll) {
                player.spawnParticle(particleEffect, startLocation.getX(), startLocation.getY(), startLocation.getZ(), count, offsetX, offsetY, offsetZ, speed);
            } else {
                player.getWorld().spawnParticle(particleEffect, startLocation.getX(), startLocation.getY(), startLocation.getZ(), count, offsetX, offsetY, offsetZ, speed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only living entities are handled. A mob's goal target is cleared only when it is this
        // player, so a mob chasing someone else keeps its target.
        if ((entity instanceof CraftLivingEntity)) {
            EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();
            if (((mcEntity instanceof EntityInsentient)) && (((EntityInsentient) mcEntity).getGoalTarget() != null) && (((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer))) {
                EntityInsentient nmsInsentient = (EntityInsentient) mcEntity;
                nmsInsentient.setGoalTarget(null);
            }
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_v1_13_R2(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return this.nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Sneaking with a non-air off-hand item picks that item. Otherwise the main hand is tried
        // first, then the off hand, and AIR is returned if both are empty. Example: sneaking with
        // an empty off hand and a sword in the main hand returns the sword.
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        } else {
            if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
                return player.getInventory().getItemInMainHand().getType();
            }
            if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
                return player.getInventory().getItemInOffHand().getType();
            }
            return Material.AIR;
        }
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An off-hand interaction counts as a duplicate only when the main hand holds a non-air
        // item. An off-hand event with an empty main hand is kept.
        return event.getHand() == EquipmentSlot.OFF_HAND && !((event.getPlayer()).getInventory().getItemInMainHand() == null || (event.getPlayer()).getInventory().getItemInMainHand().getType() == Material.AIR);
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman nmsHuman = ((CraftPlayer) player).getHandle();
        long swingTime = 0L;
        // LastSwingTime is read as milliseconds from the first metadata value. Without it,
        // swingTime is 0, so the elapsed time is the whole current epoch time.
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0L;
        } else {
            swingTime = ((MetadataValue) player.getMetadata("LastSwingTime").get(0)).asLong();
        }
        // Dividing by 50 turns milliseconds into server ticks; 250 ms gives 5 ticks, and 5.5 is
        // then divided by dG() and passed to MathHelper.a with the bounds 0 and 1.
        float swingToTicks = (float) (System.currentTimeMillis() - swingTime) / 50.0F;
        float swingFraction = MathHelper.a((swingToTicks + 0.5F) / nmsHuman.dG(), 0.0F, 1.0F);
        // The fraction is squared and scaled into a range starting at 0.2. A fraction of 0 gives
        // 0.2, 0.5 gives 0.2 + 0.25 * 0.8 = 0.4, and 1 gives 1.0.
        return 0.2F + swingFraction * swingFraction * 0.8F;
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
        // A material with no entry gives 0 instead of a null unboxing.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type) : 0;
    }

    /**
     * This method and the three hand methods below pass straight through to the inventory's own
     * main-hand and off-hand accessors.
     */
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
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack) { inventory.setItemInOffHand(stack); }
}
