/*
 * Version-specific adapter that carries out the NMSHandler operations against the v1_7_R4 server
 * internals, mostly by casting Bukkit objects to their Craft classes and working on the underlying
 * handles. Private members that have no public accessor are reached through reflection handles
 * resolved once in static initialisers. The absorption-heart methods share those handles: one
 * swaps a custom watchable entry into a player's DataWatcher under its lock, and another builds a
 * metadata packet for one client only. damageEntity chains several of the other members: it fires
 * the damage event, applies knockBack, writes the damage-time field, picks a death sound through
 * getSoundStrength, and then either kills the target or makes it retaliate.
 */
package com.caltevik.heroes.nms.versions;

import com.google.common.collect.Lists;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_7_R4;
import com.caltevik.heroes.nms.versions.scoreboard.TeamScoreboard_v_1_7_R4;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

import net.minecraft.server.v1_7_R4.DamageSource;
import net.minecraft.server.v1_7_R4.DataWatcher;
import net.minecraft.server.v1_7_R4.EntityArrow;
import net.minecraft.server.v1_7_R4.EntityCreature;
import net.minecraft.server.v1_7_R4.EntityGhast;
import net.minecraft.server.v1_7_R4.EntityGolem;
import net.minecraft.server.v1_7_R4.EntityHuman;
import net.minecraft.server.v1_7_R4.EntityInsentient;
import net.minecraft.server.v1_7_R4.EntityLiving;
import net.minecraft.server.v1_7_R4.EntityMonster;
import net.minecraft.server.v1_7_R4.EntityPigZombie;
import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.EntitySlime;
import net.minecraft.server.v1_7_R4.EntityWolf;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.PacketPlayOutEntityEffect;
import net.minecraft.server.v1_7_R4.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_7_R4.PacketPlayOutRemoveEntityEffect;
import net.minecraft.server.v1_7_R4.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_7_R4.WatchableObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftGhast;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftGolem;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPigZombie;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftSlime;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftWolf;
import org.bukkit.craftbukkit.v1_7_R4.event.CraftEventFactory;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Golem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Handler_v1_7_R4 extends NMSHandler {
    /**
     * Metadata type id and watcher index passed to every WatchableObject_v1_7_R4 built for
     * absorption hearts, so the injected entry and the sent packet use the same slot.
     */
    private static final int FLOAT_DATA_ID = 3;
    private static final int ABSORPTION_ID = 17;

    /**
     * Reflection handles shared by all instances. A lookup failure stops the class from loading
     * instead of failing later at call time.
     */
    private static final Field DATA_WATCHER_ITEMS_FIELD;
    private static final Method DATA_WATCHER_ITEM_METHOD;
    private static final Field DATA_WATCHER_LOCK_FIELD;

    private static final Field ENTITY_ID_FIELD;
    private static final Field ENTITY_METADATA_FIELD;

    /**
     * Source of the randomness in getSoundStrength.
     */
    private final Random random = new Random();
    private Field ldbpt; // Last Damage By Player Time field of EntityLiving

    /**
     * Created once in the constructor and returned by getNMSPhysics, so every caller shares this
     * one instance.
     */
    private NMSPhysics_v1_7_R4 nmsPhysics;

    static {
        // The items field is used as a Map<Integer, WatchableObject> and the lock field as a
        // ReadWriteLock in injectAbsorptionHeartWatcher, and the method is invoked with a watcher
        // index.
        try {
            DATA_WATCHER_ITEMS_FIELD = DataWatcher.class.getDeclaredField("d");
            DATA_WATCHER_ITEMS_FIELD.setAccessible(true);
            DATA_WATCHER_ITEM_METHOD = DataWatcher.class.getDeclaredMethod("i", int.class);
            DATA_WATCHER_ITEM_METHOD.setAccessible(true);

            DATA_WATCHER_LOCK_FIELD = DataWatcher.class.getDeclaredField("f");
            DATA_WATCHER_LOCK_FIELD.setAccessible(true);
        } catch (final Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static {
        // Field "a" receives the entity id and field "b" receives the list of watchable objects in
        // sendAbsorptionHearts.
        try {
            ENTITY_ID_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("a");
            ENTITY_ID_FIELD.setAccessible(true);
            ENTITY_METADATA_FIELD = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
            ENTITY_METADATA_FIELD.setAccessible(true);
        } catch (final Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Handler_v1_7_R4() {
        try {
            ldbpt = EntityLiving.class.getDeclaredField("lastDamageByPlayerTime");
            ldbpt.setAccessible(true);
        } catch (NoSuchFieldException | SecurityException ignored) {
        }
        nmsPhysics = new NMSPhysics_v1_7_R4();
    }

    /**
     * Worked example: if aV() returns 10, armor is 15, so 8 damage becomes 8 * 15 / 25 = 4.8. The
     * arithmetic is done in float, so the double input loses precision.
     */
    @Override
    public final double getPostArmorDamage(final LivingEntity defender, double damage) {
        final CraftLivingEntity craft = (CraftLivingEntity) defender;
        // Scales the damage by the defender's armor value out of 25.
        final int armor = 25 - craft.getHandle().aV();
        final float scaledDamage = (float) damage * armor;
        // Armor durability is left untouched here.
        damage = scaledDamage / 25.0F;
        return damage;
    }

    // ---------------------------------------
    // Fake Absorption Hearts
    // ---------------------------------------

    /**
     * Returns the actual number of absorption hearts the player has
     * through NMS
     *
     * @param player to get hearts of
     */
    @Override
    public float getAbsorptionHearts(Player player) {
        return ((CraftPlayer) player).getHandle().getAbsorptionHearts();
    }

    /**
     * Set the number of absorption hearts for actual NMS data.
     *
     * @param player to set hearts
     * @param hearts to set
     */
    @Override
    public void setAbsorptionHearts(Player player, float hearts) {
        ((CraftPlayer) player).getHandle().setAbsorptionHearts(hearts);
    }

    /**
     * Injects an abosrption heart watcher in the absorption hearts field
     * of the entity
     *
     * @param player to inject field
     */
    @Override
    public void injectAbsorptionHeartWatcher(Player player) {
        EntityHuman entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();
        try {
            // Reads the entity's existing entry at the absorption index so its current value,
            // taken from b(), carries over into the replacement.
            WatchableObject item = (WatchableObject) DATA_WATCHER_ITEM_METHOD.invoke(watcher, ABSORPTION_ID);
            WatchableObject_v1_7_R4 newItem = new WatchableObject_v1_7_R4(FLOAT_DATA_ID, ABSORPTION_ID,
                    item.b(), true);

            // The write lock is held while the entry is replaced, so the swap happens under the
            // watcher's own lock.
            ReadWriteLock lock = (ReadWriteLock) DATA_WATCHER_LOCK_FIELD.get(watcher);
            lock.writeLock().lock();
            Map<Integer, WatchableObject> items = (Map<Integer, WatchableObject>) DATA_WATCHER_ITEMS_FIELD
                    .get(watcher);
            items.put(ABSORPTION_ID, newItem);
            lock.writeLock().unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a metadata packet that sets the absorption index to the given value for this player's
     * client alone. The server-side DataWatcher is not changed.
     */
    @Override
    public void sendAbsorptionHearts(Player player, float hearts) {
        EntityPlayer entity = ((CraftPlayer) player).getHandle();
        DataWatcher watcher = entity.getDataWatcher();

        // The no-argument packet is empty, so both fields are filled through reflection before
        // sending.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();

        try {
            // EntityID
            ENTITY_ID_FIELD.setInt(packet, player.getEntityId());

            // DataWatcher
            List<WatchableObject> metadata = Lists.newArrayList(); // PacketPlayOutEntityMetadata expects the values to
            // be a list
            WatchableObject_v1_7_R4 floatData = new WatchableObject_v1_7_R4(FLOAT_DATA_ID, ABSORPTION_ID, hearts, false);
            // The list holds one entry, so only the absorption value is updated on the client.
            metadata.add(floatData);

            ENTITY_METADATA_FIELD.set(packet, metadata);

            entity.playerConnection.sendPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------
    // Projectiles
    // ----------------------------------------

    @Override
    public void bukkit_setArrowDamage(final Arrow arrow, final double damage) {
        // Passes the damage straight to the handle's b method.
        final EntityArrow nmsArrow = ((CraftArrow) arrow).getHandle();
        nmsArrow.b(damage);
    }

    /**
     * Writes the three experience fields directly on the handle, skipping any Bukkit setter.
     */
    @Override
    public void setPlayerExpZero(final Player player) {
        final EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        mcPlayer.exp = 0F;
        mcPlayer.expTotal = 0;
        mcPlayer.expLevel = 0;
    }

    /**
     * Pushes target away from attacker, using the horizontal offset from target to attacker as the
     * direction. The damage is passed as the strength argument of the handle's a method.
     */
    @Override
    public void knockBack(final LivingEntity target, final LivingEntity attacker, final double damage) {
        final EntityLiving mcTarget = ((CraftLivingEntity) target).getHandle();
        final EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();
        mcTarget.velocityChanged = true;
        double dirX = mcAttacker.locX - mcTarget.locX;
        double dirZ = mcAttacker.locZ - mcTarget.locZ;
        // When the two entities stand at almost the same spot, the offset is replaced with random
        // values in (-0.01, 0.01) until the squared length reaches 0.0001 (a length of 0.01). This
        // gives atan2 and the knockback a usable direction.
        while (dirX * dirX + dirZ * dirZ < 0.0001D) {
            dirX = (Math.random() - Math.random()) * 0.01D;
            dirZ = (Math.random() - Math.random()) * 0.01D;
        }
        // Converts the direction to degrees using the float value of pi, then subtracts the
        // target's yaw.
        mcTarget.az = (float) (Math.atan2(dirZ, dirX) * 180.0D / 3.1415927410125732D) - mcTarget.yaw;
        mcTarget.a(mcAttacker, (float) damage, dirX, dirZ);
    }

    /**
     * Writes 60 into the reflected lastDamageByPlayerTime field, the same value damageEntity
     * writes when a player attacks.
     */
    @Override
    public void refreshLastPlayerDamageTime(final LivingEntity entity) {
        try {
            ldbpt.set(((CraftLivingEntity) entity).getHandle(), 60);
        } catch (IllegalAccessException | IllegalArgumentException e) {
        }
    }

    /**
     * Returns false if the target is already dead or at zero health, or if a listener cancels the
     * event. Otherwise it applies the damage and returns true.
     */
    @Override
    public boolean damageEntity(final LivingEntity target, final LivingEntity attacker, double damage,
            final EntityDamageEvent.DamageCause cause, final boolean knockback) {
        if (target.isDead() || target.getHealth() <= 0.0D) {
            return false;
        }
        // No-damage ticks are cleared for the whole operation and restored only if the target
        // survives.
        final int originalNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);

        // Everything after this point reads edbe.getDamage(), so any change a listener makes to
        // the damage is what gets applied.
        final EntityDamageByEntityEvent edbe = new EntityDamageByEntityEvent(attacker, target, cause, damage);

        Bukkit.getServer().getPluginManager().callEvent(edbe);

        if (edbe.isCancelled()) {
            return false;
        }

        target.setLastDamageCause(edbe);
        final double oldHealth = target.getHealth();
        // Worked example: at 6 health, event damage 9 gives -3, which is clamped to 0, so the
        // death branch below runs.
        double newHealth = oldHealth - edbe.getDamage();
        if (newHealth < 0D) {
            newHealth = 0D;
        }

        final EntityLiving mcLiving = ((CraftLivingEntity) target).getHandle();
        mcLiving.lastDamage = (float) edbe.getDamage();
        mcLiving.ay = (int) oldHealth;
        mcLiving.ay = 10;
        mcLiving.hurtTicks = 10;
        mcLiving.az = 0F;
        // Knockback uses the damage after event listeners have run, so a listener that changes the
        // damage also changes the push.
        if (knockback) {
            knockBack(target, attacker, edbe.getDamage());
        }
        mcLiving.world.broadcastEntityEffect(mcLiving, (byte) 2);
        mcLiving.lastDamager = ((CraftLivingEntity) attacker).getHandle();

        // The damage-time field is written only for player attackers, as in
        // refreshLastPlayerDamageTime.
        if (attacker instanceof Player) {
            try {
                ldbpt.set(mcLiving, 60);
            } catch (IllegalAccessException | IllegalArgumentException e) {
            }
        }

        // Health is set before the death check, so the target is at 0 before die is called.
        mcLiving.setHealth((float) newHealth);

        // A player attacker is recorded as killer and the player-attack damage source is used. Any
        // other attacker gets a mob-attack source.
        if (newHealth <= 0D) {
            mcLiving.world.makeSound(mcLiving, getSoundName(target.getType()), 1F, getSoundStrength(target));
            if (attacker instanceof Player) {
                final EntityPlayer mcPlayer = ((CraftPlayer) attacker).getHandle();
                mcLiving.killer = mcPlayer;
                mcLiving.die(DamageSource.playerAttack(mcPlayer));
            } else {
                final EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();
                mcLiving.die(DamageSource.mobAttack(mcAttacker));
            }
        } else {
            target.setNoDamageTicks(originalNoDamageTicks);
            final EntityLiving mcAttacker = ((CraftLivingEntity) attacker).getHandle();
            EntityTargetEvent event;
            // The checks run in order and only the first match makes the target retaliate.
            // EntityMonster is tested on the NMS handle, and the later branches are tested on the
            // Bukkit interfaces. Every branch first fires an EntityTargetEvent and acts only if
            // that event is not cancelled.
            if (mcLiving instanceof EntityMonster) {
                final EntityMonster mcMonster = (EntityMonster) mcLiving;
                event = CraftEventFactory.callEntityTargetEvent(mcMonster, mcAttacker,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                if (!event.isCancelled()) {
                    // A pig zombie is also given an anger level of 400 before it targets the
                    // attacker.
                    if (target instanceof PigZombie) {
                        final EntityPigZombie pigZombie = ((CraftPigZombie) target).getHandle();
                        pigZombie.angerLevel = 400;
                    }
                    mcMonster.setGoalTarget(mcAttacker);
                    mcMonster.setTarget(mcAttacker);
                }
            } else if (target instanceof Ghast) {
                final EntityGhast mcGhast = ((CraftGhast) target).getHandle();
                event = CraftEventFactory.callEntityTargetEvent(mcGhast, mcAttacker,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                if (!event.isCancelled()) {
                    mcGhast.setGoalTarget(mcAttacker);
                }
            } else if (target instanceof Golem) {
                final EntityGolem mcGolem = ((CraftGolem) target).getHandle();
                event = CraftEventFactory.callEntityTargetEvent(mcGolem, mcAttacker,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                if (!event.isCancelled()) {
                    mcGolem.setGoalTarget(mcAttacker);
                }
            } else if (target instanceof Slime) {
                final EntitySlime mcSlime = ((CraftSlime) target).getHandle();
                event = CraftEventFactory.callEntityTargetEvent(mcSlime, mcAttacker,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                if (!event.isCancelled()) {
                    mcSlime.setGoalTarget(mcAttacker);
                }
            } else if (target instanceof Wolf) {
                final EntityWolf wolf = ((CraftWolf) target).getHandle();
                event = CraftEventFactory.callEntityTargetEvent(wolf, mcAttacker,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                if (!event.isCancelled()) {
                    // A wolf is made to stand and turn angry before it targets the attacker.
                    wolf.setSitting(false);
                    wolf.setAngry(true);
                    wolf.setGoalTarget(mcAttacker);
                }
            }
        }
        return true;
    }

    /**
     * Two uniform floats are subtracted, giving a spread of about ±0.2 around 1.5 for babies and
     * 1.0 for adults, so roughly 1.3–1.7 or 0.8–1.2. damageEntity passes this as the last argument
     * of makeSound.
     */
    @Override
    protected float getSoundStrength(final LivingEntity entity) {
        final EntityLiving mcLiving = ((CraftLivingEntity) entity).getHandle();
        final float strengthModifier = mcLiving.isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F
                : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
        return strengthModifier;
    }

    @Override
    public void playClientEffect(final Player player, final Location startLocation, final String particle,
            final Vector offset, float speed, int count, final boolean sendToAll) {
        // This check sits before the try, so the exception reaches the caller instead of being
        // printed.
        if (!(player instanceof CraftPlayer)) {
            throw new IllegalArgumentException("The provided player is NOT a CraftPlayer!");
        }
        try {
            // The particle is raised 0.5 above the location, and the offsets are increased by 0.5,
            // 0.3 and 0.5 on X, Y and Z.
            final PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(particle,
                    (float) startLocation.getX(), (float) (startLocation.getY() + 0.5), (float) startLocation.getZ(),
                    (float) (offset.getX() + 0.5), (float) (offset.getY() + 0.3), (float) (offset.getZ() + 0.5), speed,
                    count);
            // With sendToAll, the world's entity tracker sends the packet through
            // sendPacketToEntity for this player. Otherwise only this player's connection gets it.
            if (sendToAll) {
                ((CraftWorld) startLocation.getWorld()).getHandle().getTracker()
                        .sendPacketToEntity(((CraftPlayer) player).getHandle(), packet);
            } else {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MobEffect from the Bukkit effect's type id, duration and amplifier and sends it
     * only to this player's client. No effect is added on the server.
     */
    @Override
    public void sendFakePotionEffectPacket(final PotionEffect effect, final Player player) {
        final EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        mcPlayer.playerConnection.sendPacket(
                new PacketPlayOutEntityEffect(mcPlayer.getId(), new MobEffect(effect.getType().getId(),
                        effect.getDuration(), effect.getAmplifier())));
    }

    /**
     * Runs the single-effect logic once per element, so an empty set sends nothing.
     */
    @Override
    public void sendFakePotionEffectPackets(final Set<PotionEffect> effects, final Player player) {
        final EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        for (final PotionEffect effect : effects) {
            mcPlayer.playerConnection.sendPacket(new PacketPlayOutEntityEffect(mcPlayer.getId(), new MobEffect(effect
                    .getType().getId(), effect.getDuration(), effect.getAmplifier())));
        }
    }

    /**
     * Builds the removal packet from a MobEffect made the same way as in
     * sendFakePotionEffectPacket, sent only to this player.
     */
    @Override
    public void removeFakePotionEffectPacket(final PotionEffect effect, final Player player) {
        final EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        mcPlayer.playerConnection
                .sendPacket(new PacketPlayOutRemoveEntityEffect(mcPlayer.getId(), new MobEffect(effect.getType()
                        .getId(), effect.getDuration(), effect.getAmplifier())));
    }

    /**
     * Sends one removal packet per effect, so an empty set sends nothing.
     */
    @Override
    public void removeFakePotionEffectPackets(final Set<PotionEffect> effects, final Player player) {
        final EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();
        for (final PotionEffect effect : effects) {
            mcPlayer.playerConnection.sendPacket(new PacketPlayOutRemoveEntityEffect(mcPlayer.getId(),
                    new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier())));
        }
    }

    /**
     * Non-living entities are ignored. For a living entity, its targets are cleared only if they
     * currently point at this player, so a mob chasing someone else is left as it is.
     */
    @Override
    public void hidePlayerFromEntity(final Player player, final Entity entity) {
        if (entity instanceof CraftLivingEntity) {
            final EntityLiving mcPlayer = ((CraftLivingEntity) player).getHandle();
            final EntityLiving mcEntity = ((CraftLivingEntity) entity).getHandle();
            // Clears the insentient goal target, which is the field damageEntity sets on ghasts,
            // golems, slimes and wolves.
            if (mcEntity instanceof EntityInsentient
                    && ((EntityInsentient) mcEntity).getGoalTarget() != null
                    && ((EntityInsentient) mcEntity).getGoalTarget().equals(mcPlayer)) {
                final EntityInsentient nmsInsentient = (EntityInsentient) mcEntity;
                nmsInsentient.setGoalTarget(null);
            }
            // Clears the creature target as a separate check, because monsters in damageEntity
            // receive both a goal target and a target.
            if (mcEntity instanceof EntityCreature
                    && ((EntityCreature) mcEntity).target != null
                    && ((EntityCreature) mcEntity).target.equals(mcPlayer)) {
                final EntityCreature nmsCreature = (EntityCreature) mcEntity;
                nmsCreature.setTarget(null);
            }
        }
    }

    /**
     * Returns a new attribute object on each call.
     */
    @Override
    public ICharacterAttribute createCharacterAttribute(final String name, final byte id) {
        return new CharacterAttribute_v1_7_R4(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    /**
     * Returns a new scoreboard on each call, with no caching by name.
     */
    @Override
    public TeamScoreboard generateTeamScoreboard(final String name) {
        return new TeamScoreboard_v_1_7_R4(name);
    }
}
