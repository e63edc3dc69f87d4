/*
 * Implements the version-specific NMSHandler operations for the 1.11 server internals by casting
 * Bukkit objects to their CraftBukkit classes and working on the underlying server entities.
 * Custom damage runs through damageEntity, which fires a Bukkit damage event, drains absorption
 * before health, optionally calls knockBack, and then either kills the target or makes it retarget
 * the attacker. Several members reach private server state through reflective Field and Method
 * handles, most resolved once in static initializers and one in the constructor, which also picks
 * the physics implementation from the server version. Packet helpers send absorption and
 * potion-effect updates to a single player's connection, and the static material tables extend the
 * parent's sets and food values with extra items.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_11_2_R1;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_11_R1;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_11_R1;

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

import net.minecraft.server.v1_11_R1.CombatMath;
import net.minecraft.server.v1_11_R1.DamageSource;
import net.minecraft.server.v1_11_R1.DataWatcher;
import net.minecraft.server.v1_11_R1.DataWatcherObject;
import net.minecraft.server.v1_11_R1.EntityFireworks;
import net.minecraft.server.v1_11_R1.EntityHuman;
import net.minecraft.server.v1_11_R1.EntityInsentient;
import net.minecraft.server.v1_11_R1.EntityLiving;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.MathHelper;
import net.minecraft.server.v1_11_R1.MobEffect;
import net.minecraft.server.v1_11_R1.MobEffectList;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_11_R1.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_11_R1.SoundEffect;
import net.minecraft.server.v1_11_R1.SoundEffects;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Handler_v1_11_R1 extends NMSHandler {

    @Override
    public final double getPostArmorDamage(LivingEntity defender, double damage) {
        // Damage is narrowed to float and passed with the handle's armor strength to CombatMath.a;
        // the result is widened back to double.
        return CombatMath.a((float) damage, ((CraftLivingEntity) defender).getHandle().getArmorStrength());
    }

    @Override
    public float getAbsorptionHearts(Player p) {
        return ((CraftPlayer) p).getHandle().getAbsorptionHearts();
    }

    @Override
    public void setAbsorptionHearts(Player p, float amount) {
        ((CraftPlayer) p).getHandle().setAbsorptionHearts(amount);
    }

    @Override
    public void injectAbsorptionHeartWatcher(Player p) {
        EntityHuman entity = ((CraftPlayer) p).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        try {
            // The DataWatcherObject is read reflectively from the EntityHuman handle and used
            // twice: to fetch the current item through DATA_WATCHER_ITEM_METHOD and as the source
            // of the map key below.
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            DataWatcher.Item<Float> item = (DataWatcher.Item<Float>) DATA_WATCHER_ITEM_METHOD.invoke(watcher, watcherObject);
            // The replacement keeps the current value from item.b() and differs from the packet
            // items built in sendAbsorptionHearts only by its true flag.
            DataWatcherItem_v1_11_R1<Float> newItem = new DataWatcherItem_v1_11_R1<>(watcherObject, item.b(), true);

            // The watcher's own ReadWriteLock is taken for writing so the map put does not
            // interleave with other code holding that lock; a put under a key already present
            // replaces that entry.
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            lock.writeLock().lock();

            Map<Integer, DataWatcher.Item<?>> items = (Map<Integer, DataWatcher.Item<?>>) DATA_WATCHER_ITEMS_FIELD.get(watcher);
            items.put(watcherObject.a(), newItem);

            lock.writeLock().unlock();
        } catch (Exception e) {
            // Any reflective failure, including a bad cast, is only printed and the method returns
            // normally.
            e.printStackTrace();
        }
    }

    @Override
    public void sendAbsorptionHearts(Player p, float amount) {
        EntityPlayer entity = ((CraftPlayer) p).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        // The packet is created empty and its entity id and metadata list are filled through
        // ENTITY_ID_FIELD and ENTITY_METADATA_FIELD, so it carries just the given amount as a
        // single item; it goes only to this player's own connection and the server-side absorption
        // value is not touched here.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
        try {
            // The id comes from the Bukkit player, which names the same entity as the handle.
            ENTITY_ID_FIELD.setInt(packet, p.getEntityId());
            DataWatcherObject<Float> watcherObject = (DataWatcherObject<Float>) DATA_WATCHER_OBJECT_FIELD.get(entity);
            List<DataWatcher.Item<?>> metadata = Lists.newArrayList();
            metadata.add(new DataWatcherItem_v1_11_R1<>(watcherObject, amount, false));
            ENTITY_METADATA_FIELD.set(packet, metadata);
            entity.playerConnection.sendPacket(packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the damage unchanged to the arrow handle's c.
     */
    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        ((CraftArrow) arrow).getHandle().c(damage);
    }

    @Override
    public void setPlayerExpZero(Player player) {
        // Writes the three experience fields straight onto the handle rather than through Bukkit
        // setters.
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.exp = 0;
        entityPlayer.expTotal = 0;
        entityPlayer.expLevel = 0;
    }

    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, double damage) {
        EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();

        mcTarget.velocityChanged = true;

        double d1;
        double d0;

        // d0 and d1 are the horizontal attacker-minus-target offsets; while their squared length
        // is under 0.0001 (closer than 0.01 blocks) both are replaced by random values within
        // ±0.01, the body drawing d0 and the update step drawing d1, so the loop only ends with a
        // non-zero direction even when both stand on the same spot.
        for (d0 = mcAttacker.locX - mcTarget.locX, d1 = mcAttacker.locZ - mcTarget.locZ; d0 * d0 + d1 * d1 < 0.0001D; d1 = (Math.random() - Math.random()) * 0.01D) {
            d0 = (Math.random() - Math.random()) * 0.01D;
        }

        // atan2 gives the offset's angle in radians, converted to degrees with a float-precision
        // pi; e.g. d0 = 1, d1 = 1 gives 45 degrees, from which the target's yaw is subtracted
        // before storing in aA.
        mcTarget.aA = (float) (Math.atan2(d1, d0) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        // The attacker, a fixed 0.5F and the two offsets are handed to the target handle's a.
        mcTarget.a(mcAttacker, 0.5F, d0, d1);
    }

    /**
     * Reflective handle for EntityLiving.lastDamageByPlayerTime, resolved in the constructor; it
     * stays null if the lookup fails, since both exceptions are swallowed there.
     */
    private Field ldbpt;

    public Handler_v1_11_R1() {
        try {
            ldbpt = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            ldbpt.setAccessible(true);
        } catch (SecurityException | NoSuchFieldException ex) {
        }

        // random is assigned only here and is read by getSoundStrength.
        random = new Random();

        // The physics variant is chosen by a substring test on the server version string: anything
        // containing 1.11.2 gets the 1.11.2 class, any other string the base class.
        if (Bukkit.getServer().getVersion().contains("1.11.2")) {
            nmsPhysics = new NMSPhysics_v1_11_2_R1();
        } else {
            nmsPhysics = new NMSPhysics_v1_11_R1();
        }
        // Logs the chosen class through the logger of the plugin looked up by name.
        Bukkit.getPluginManager().getPlugin("Heroes").getLogger().info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    @Override
    public void refreshLastPlayerDamageTime(LivingEntity entity) {
        try {
            // Writes 60 into the reflected field, the same value damageEntity writes when a player
            // is the damager; access failures are ignored.
            ldbpt.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
        }
    }

    @Override
    public boolean damageEntity(LivingEntity damagee, LivingEntity damager, double damage, EntityDamageEvent.DamageCause cause, boolean knockback) {
        // Dead targets or targets at zero health are rejected before any state changes, returning
        // false.
        if (damagee.isDead() || damagee.getHealth() <= 0) {
            return false;
        }
        // No-damage ticks are cleared for the rest of the call and put back only on the path where
        // the target survives.
        int originalNoDamageTicks = damagee.getNoDamageTicks();
        damagee.setNoDamageTicks(0);

        // The Bukkit event carries the raw damage; listeners may change or cancel it, and
        // everything below reads damageEvent.getDamage() rather than the argument.
        EntityDamageByEntityEvent damageEvent = new EntityDamageByEntityEvent(damager, damagee, cause, damage);

        Bukkit.getServer().getPluginManager().callEvent(damageEvent);
        if (damageEvent.isCancelled())
            return false;

        net.minecraft.server.v1_11_R1.EntityLiving nmsTarget = ((CraftLivingEntity) damagee).getHandle();
        damagee.setLastDamageCause(damageEvent);
        double remainingDamage = damageEvent.getDamage();
        // Absorption is drained first and only the overflow reaches health; e.g. 6 damage against
        // 4 absorption and 20 health gives newShield 0, remainingDamage 6 - 4 = 2 and newHealth
        // 18, while 3 damage against 4 absorption leaves 1 absorption and health untouched. No
        // armor reduction is applied in this method.
        double oldShield = nmsTarget.getAbsorptionHearts();
        double newShield = oldShield - remainingDamage;
        if (newShield < 0D) {
            newShield = 0D;
        }
        remainingDamage = remainingDamage - (oldShield - newShield);
        double oldHealth = damagee.getHealth();
        double newHealth = oldHealth - remainingDamage;
        // Health is floored at 0, which selects the death branch below.
        if (newHealth < 0D) {
            newHealth = 0D;
        }
        // lastDamage records the full event damage, including the part taken by absorption; the
        // previous health goes to aD, 10 goes to both ax and hurtTicks, and aA is reset to 0,
        // though knockBack overwrites aA when it runs.
        nmsTarget.lastDamage = (float) damageEvent.getDamage();
        nmsTarget.aD = (float) oldHealth;
        nmsTarget.ax = 10;
        nmsTarget.hurtTicks = nmsTarget.ax;
        nmsTarget.aA = 0f;

        // Knockback runs before health is written, so it applies even to a killing blow.
        if (knockback) {
            knockBack(damagee, damager, damageEvent.getDamage());
        }

        // Status byte 2 is broadcast for the target before health and absorption are written.
        nmsTarget.world.broadcastEntityEffect(nmsTarget, (byte) 2);
        // lastDamager is set for any living damager, player or not.
        nmsTarget.lastDamager = ((CraftLivingEntity) damager).getHandle();

        // Player damagers also set the reflected lastDamageByPlayerTime to 60, matching
        // refreshLastPlayerDamageTime.
        if (damager instanceof Player) {
            try {
                ldbpt.set(nmsTarget, 60);
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
        }

        // Health and absorption are written only after the event, knockback and broadcast.
        nmsTarget.setHealth((float) newHealth);
        nmsTarget.setAbsorptionHearts((float) newShield);

        // On death the sound from getSoundEffect is played with 1.0F and the randomized value from
        // getSoundStrength, then die is called with a player-attack source (after setting killer)
        // for players or a mob-attack source otherwise; no-damage ticks are not restored on this
        // path.
        if (newHealth <= 0D) {
            nmsTarget.a(getSoundEffect(damagee.getType()), 1.0F, getSoundStrength(damagee));
            if (damager instanceof Player) {
                net.minecraft.server.v1_11_R1.EntityPlayer nmsPlayer = ((CraftPlayer) damager).getHandle();
                nmsTarget.killer = nmsPlayer;
                nmsTarget.die(DamageSource.playerAttack(nmsPlayer));
            } else {
                net.minecraft.server.v1_11_R1.EntityLiving attackerHandle = (((CraftLivingEntity) damager).getHandle());
                nmsTarget.die(DamageSource.mobAttack(attackerHandle));
            }
        } else {
            damagee.setNoDamageTicks(originalNoDamageTicks);

            net.minecraft.server.v1_11_R1.EntityLiving attackerEntity = ((CraftLivingEntity) damager).getHandle();
            // A PigZombie is angered first and, being a Monster too, then falls into the Monster
            // branch. Monsters, golems other than snowmen, and wolves with no Bukkit target adopt
            // the attacker only when their goal target is null or no longer alive, so an existing
            // live target is kept.
            if (damagee instanceof PigZombie) {
                ((PigZombie) damagee).setAngry(true);
            }
            if (damagee instanceof Monster) {
                // The casts to EntityMonster, EntityGolem and EntityWolf rely on each Bukkit
                // interface matching its handle class.
                net.minecraft.server.v1_11_R1.EntityMonster monster = (net.minecraft.server.v1_11_R1.EntityMonster) nmsTarget;
                if (monster.getGoalTarget() == null || !monster.getGoalTarget().isAlive()) {
                    monster.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (damagee instanceof Golem && !(damagee instanceof Snowman)) {
                net.minecraft.server.v1_11_R1.EntityGolem golem = (net.minecraft.server.v1_11_R1.EntityGolem) nmsTarget;
                if (golem.getGoalTarget() == null || !golem.getGoalTarget().isAlive()) {
                    golem.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            } else if (damagee instanceof Wolf && ((Wolf) damagee).getTarget() == null) {
                net.minecraft.server.v1_11_R1.EntityWolf wolf = (net.minecraft.server.v1_11_R1.EntityWolf) nmsTarget;
                if (wolf.getGoalTarget() == null || !wolf.getGoalTarget().isAlive()) {
                    // Wolves are also set angry before retargeting.
                    wolf.setAngry(true);
                    wolf.setGoalTarget(attackerEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
                }
            }
        }

        // true means the event went through and damage was applied, whether or not the target
        // died.
        return true;
    }

    @Override
    public void playInstantFirework(FireworkEffect fe, Location loc) {
        // Spawns a real firework entity at loc, adds fe to its meta and writes the meta back with
        // setFireworkMeta.
        Firework spigotFirework = (Firework) loc.getWorld().spawn(loc, Firework.class);
        FireworkMeta meta = spigotFirework.getFireworkMeta();
        meta.addEffect(fe);
        spigotFirework.setFireworkMeta(meta);
        try {
            CraftFirework nmsFirework = (CraftFirework) spigotFirework;
            EntityFireworks nmsEntFireworks = nmsFirework.getHandle();
            // The handle is silenced, then inactiveTick is called expectedLifespan - 1 times in
            // one loop; e.g. a lifespan of 30 means 29 calls within this method call. Failures are
            // printed and the spawned firework is not removed.
            nmsEntFireworks.setSilent(true);

            for (int i = 0; i < nmsEntFireworks.expectedLifespan - 1; i++) {
                nmsEntFireworks.inactiveTick();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the damaged entity's type to the SoundEffects constant played on death in damageEntity;
     * magma cubes and slimes share one, and any type not listed falls back to SoundEffects.bM.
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
        EntityLiving el = ((CraftLivingEntity) entity).getHandle();
        return el.isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    /**
     * Shared generator for getSoundStrength, assigned in the constructor.
     */
    private Random random;

    @Override
    public void playClientEffect(Player sender, Location loc, String particle, Vector offset, float speed, int count, boolean sendToAll) {
        // Only a CraftPlayer sender is accepted; beyond this check the sender is not used.
        if (!(sender instanceof CraftPlayer))
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");

        try {
            // The particle is looked up by Bukkit Effect name; lookup and playback failures are
            // caught and printed rather than thrown.
            Effect effect = Effect.getByName(particle);

            if (!sendToAll) {
                // Offsets are shifted by 0.5, 0.3 and 0.5. sendToAll only widens the radius from 5
                // to 10. The effect is played at the given location in that location's world.
                loc.getWorld().spigot().playEffect(loc, effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 5);
            } else {
                loc.getWorld().spigot().playEffect(loc, effect, 0, 0, (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed, count, 10);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendFakePotionEffectPacket(PotionEffect effect, Player player) {
        // Builds a MobEffect from the Bukkit effect's type id, duration and amplifier and sends it
        // only to this player; nothing is added to the player's effects on the server here.
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
    }

    @Override
    public void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        // Same packet as sendFakePotionEffectPacket, one per effect in the set's iteration order;
        // an empty set sends nothing.
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(ePlayer.getId(), new MobEffect(MobEffectList.fromId(effect.getType().getId()), effect.getDuration(), effect.getAmplifier())));
        }
    }

    @Override
    public void removeFakePotionEffectPacket(PotionEffect effect, Player player) {
        // The removal names only the effect type; duration and amplifier play no part.
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
    }

    @Override
    public void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player) {
        // One removal packet per effect in the set; an empty set sends nothing.
        EntityPlayer ePlayer = ((CraftPlayer) player).getHandle();
        for (PotionEffect effect : effects) {
            ePlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(ePlayer.getId(), MobEffectList.fromId(effect.getType().getId())));
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only living entities are examined; the goal target is cleared just when the entity is an
        // EntityInsentient currently aiming at this player, so other targets and non-insentient
        // entities are left alone.
        if (entity instanceof CraftLivingEntity) {
            // player is cast to CraftLivingEntity, which a CraftPlayer satisfies.
            EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();

            if (mcEntity instanceof EntityInsentient) {
                if (((EntityInsentient) mcEntity).getGoalTarget() != null) {
                    if (((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer)) {
                        EntityInsentient nmsInsentient = ((EntityInsentient) mcEntity);
                        nmsInsentient.setGoalTarget(null);
                    }
                }
            }
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte typeId) {
        // Each call returns a new attribute object.
        return new CharacterAttribute_v1_11_R1(name, typeId);
    }

    private NMSPhysics_v1_11_R1 nmsPhysics;

    @Override
    public NMSPhysics getNMSPhysics() {
        // Returns the physics instance picked in the constructor.
        return nmsPhysics;
    }

    @Override
    public TeamScoreboard generateTeamScoreboard(String displayName) {
        // Each call returns a new scoreboard.
        return new TeamScoreboard_v_1_11_R1(displayName);
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Sneaking gives priority to a non-air off-hand item; otherwise the main hand wins and the
        // off hand is the fallback, with AIR when both are empty. E.g. a sword in the main hand
        // and a shield in the off hand gives SHIELD while sneaking and the sword's material
        // otherwise.
        if (player.isSneaking() && player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR)
            return player.getInventory().getItemInOffHand().getType();

        if (player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR)
            return player.getInventory().getItemInMainHand().getType();
        if (player.getInventory().getItemInOffHand() != null && player.getInventory().getItemInOffHand().getType() != Material.AIR)
            return player.getInventory().getItemInOffHand().getType();
        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // An off-hand interaction counts as a duplicate whenever the main hand holds a non-air
        // item, so callers can handle only the main-hand event; with an empty main hand the
        // off-hand event is kept.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer().getInventory().getItemInMainHand() != null && event.getPlayer().getInventory().getItemInMainHand().getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        EntityHuman human = ((CraftPlayer) player).getHandle();
        // A missing LastSwingTime metadata entry leaves swingTime at 0, so the elapsed time is the
        // full epoch milliseconds; when present, the first metadata value is used.
        long swingTime = 0;
        if (!player.hasMetadata("LastSwingTime")) {
            swingTime = 0;
        } else {
            swingTime = player.getMetadata("LastSwingTime").get(0).asLong();
        }
        // Milliseconds are converted to ticks at 50 ms each; 0.5F is added and the sum divided by
        // human.dg() before MathHelper.a is given the bounds 0F and 1F.
        float swingToTicks = (float) (System.currentTimeMillis() - swingTime) / 50F;
        float progress = MathHelper.a(((swingToTicks + 0.5F) / human.dg()), 0F, 1F);
        // Along 0.2 + 0.8 * p * p the result runs from 0.2 at p = 0 to 1.0 at p = 1; e.g. p = 0.5
        // gives 0.2 + 0.25 * 0.8 = 0.4.
        return 0.2F + progress * progress * 0.8F;
    }

    /**
     * Six rows: swords, axes, pickaxes, spades and hoes, each ordered diamond, iron, gold, stone,
     * wood, then a row holding only SHIELD; getWeaponCategories returns this same array.
     */
    protected static final Material[][] weaponCategories = {new Material[] {Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD}, new Material[] {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE}, new Material[] {Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE}, new Material[] {Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE}, new Material[] {Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE}, new Material[] {Material.SHIELD}};

    /**
     * These hide the parent's static sets of the same names, which is why the initializer reads
     * NMSHandler.weaponSet and the others by class name; each is a copy of the parent set plus
     * this version's additions, wrapped unmodifiable.
     */
    private static final Set<Material> weaponSet, armorSet, foodSet, rawFoodSet;
    static {
        Set<Material> weapons = new HashSet<Material>(NMSHandler.weaponSet);
        // SHIELD is added to both the weapon and the armor set, so isWeapon and isArmor both
        // report it.
        weapons.add(Material.SHIELD);
        weaponSet = Collections.unmodifiableSet(weapons);

        Set<Material> armors = new HashSet<Material>(NMSHandler.armorSet);
        armors.add(Material.SHIELD);
        armorSet = Collections.unmodifiableSet(armors);

        Set<Material> foods = new HashSet<Material>(NMSHandler.foodSet);
        foods.add(Material.COOKED_MUTTON);
        foods.add(Material.COOKED_RABBIT);
        foods.add(Material.RABBIT_STEW);
        foodSet = Collections.unmodifiableSet(foods);

        // Raw mutton and rabbit join the raw-food set while their cooked forms and rabbit stew
        // join the food set.
        Set<Material> rawFoods = new HashSet<Material>(NMSHandler.rawFoodSet);
        rawFoods.add(Material.MUTTON);
        rawFoods.add(Material.RABBIT);
        rawFoodSet = Collections.unmodifiableSet(rawFoods);
    }

    private static final Map<Material, Integer> foodValueMap;
    static {
        // Starts from the parent's food values and adds or overrides entries for this version's
        // items; raw mutton and raw rabbit are stored as -1.
        Map<Material, Integer> foodValues = new HashMap<Material, Integer>(NMSHandler.foodValueMap);
        foodValues.put(Material.CHORUS_FRUIT, Integer.valueOf(3));
        foodValues.put(Material.BEETROOT, Integer.valueOf(3));

        foodValues.put(Material.COOKED_MUTTON, Integer.valueOf(6));
        foodValues.put(Material.COOKED_RABBIT, Integer.valueOf(6));
        foodValues.put(Material.RABBIT_STEW, Integer.valueOf(6));
        foodValues.put(Material.BEETROOT_SOUP, Integer.valueOf(6));

        foodValues.put(Material.MUTTON, Integer.valueOf(-1));
        foodValues.put(Material.RABBIT, Integer.valueOf(-1));

        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    /**
     * Reflective handles resolved once when the class loads; any lookup failure becomes an
     * ExceptionInInitializerError, so the class fails to load instead of failing at each use. The
     * object field is read from an EntityHuman, the items field is used as a Map of Integer to
     * DataWatcher.Item, method c takes a DataWatcherObject, and the lock field is used as a
     * ReadWriteLock.
     */
    private static final Field DATA_WATCHER_OBJECT_FIELD;
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;
    static {
        try {
            DATA_WATCHER_OBJECT_FIELD = EntityHuman.class.getDeclaredField("a");
            DATA_WATCHER_OBJECT_FIELD.setAccessible(true);
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("c", DataWatcherObject.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);
            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("e");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (Exception ffsevery) {
            throw new ExceptionInInitializerError(ffsevery);
        }
    }

    /**
     * Handles into PacketPlayOutEntityMetadata used by sendAbsorptionHearts: field a receives the
     * entity id through setInt and field b receives the metadata list.
     */
    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;
    static {
        try {
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);
            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (Exception ffsevery) {
            throw new ExceptionInInitializerError(ffsevery);
        }
    }

    @Override
    public Material[][] getWeaponCategories() {
        return weaponCategories;
    }

    @Override
    public boolean isWeapon(Material type) {
        // Lookups use this class's sets rather than the parent's, so the version additions are
        // included.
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
        // Materials absent from the map yield 0; present ones yield their stored value, which is
        // -1 for raw mutton and raw rabbit.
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
