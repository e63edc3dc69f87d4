// Stand-in of the Minecraft server (CraftBukkit), written for this project: a living entity (health, attributes, damage and death, potion effects, equipment).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<Attribute, CraftAttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final CraftEntityEquipment equipment = new CraftEntityEquipment();
    // Active effects by type, with the tick each was added at.
    private final Map<PotionEffectType, PotionEffect> potionEffects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> potionEffectStarts = new LinkedHashMap<>();
    private double health;
    private double absorption;
    private double lastDamage;
    private long noDamageUntilTick;
    private int maximumNoDamageTicks = 20;
    // The last player that hurt this entity through damage(amount, source).
    private Player lastPlayerDamager;

    public CraftLivingEntity(CraftWorld world, Location location, EntityType type, UUID uniqueId) {
        super(world, location, type, uniqueId, 0.6, 1.8);
        for (Attribute attribute : Attribute.values()) {
            attributes.put(attribute, new CraftAttributeInstance(attribute, defaultValue(attribute)));
        }
        health = getMaxHealth();
    }

    public CraftLivingEntity(CraftWorld world, Location location, EntityType type) {
        this(world, location, type, UUID.randomUUID());
    }

    // The base value each attribute starts at.
    protected double defaultValue(Attribute attribute) {
        switch (attribute) {
        case GENERIC_MAX_HEALTH:
            return 20;
        case GENERIC_FOLLOW_RANGE:
            return 32;
        case GENERIC_MOVEMENT_SPEED:
            return 0.25;
        case GENERIC_ATTACK_DAMAGE:
            return 2;
        default:
            return 0;
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    // Never above the maximum, which attribute modifiers may have lowered.
    @Override
    public double getHealth() {
        return Math.min(health, getMaxHealth());
    }

    // Between 0 and the maximum; reaching 0 kills the entity.
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health
                    + ". (attribute base value: " + getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() + ")");
        }
        this.health = health;
        if (health == 0 && !dead) {
            die();
        }
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    // Sets the base of the max health attribute; health above the new maximum comes down to it.
    @Override
    public void setMaxHealth(double health) {
        if (health <= 0) {
            throw new IllegalArgumentException("Max health amount (" + health + ") must be greater than 0");
        }
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
        if (this.health > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    // A hit through the server, which raises the damage event first and then applies what is left.
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        if (source instanceof Player) {
            lastPlayerDamager = (Player) source;
        }
        EntityDamageEvent.DamageCause cause = source == null ? EntityDamageEvent.DamageCause.CUSTOM : EntityDamageEvent.DamageCause.ENTITY_ATTACK;
        ((CraftServer) Bukkit.getServer()).damage(this, source, cause, amount);
    }

    // Takes the amount from absorption first, then from health; at 0 health the entity dies.
    public void applyDamage(double amount) {
        if (dead || amount <= 0) {
            return;
        }
        double absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        lastDamage = amount;
        setHealth(Math.max(0, getHealth() - (amount - absorbed)));
    }

    // Marks the entity dead, raises EntityDeathEvent with what it carries, drops what the listeners
    // left in the event, and takes a non-player out of its world.
    protected void die() {
        dead = true;
        List<ItemStack> drops = getDeathDrops();
        EntityDeathEvent event = new EntityDeathEvent(this, drops);
        if (Bukkit.getServer() != null) {
            Bukkit.getPluginManager().callEvent(event);
        }
        for (ItemStack drop : event.getDrops()) {
            world.dropItemNaturally(getLocation(), drop);
        }
        if (!(this instanceof Player)) {
            world.removeEntity(this);
        }
    }

    // A mob drops copies of the equipment it wears and holds.
    protected List<ItemStack> getDeathDrops() {
        return equipment.getDrops();
    }

    @Override
    public double getAbsorptionAmount() {
        return absorption;
    }

    @Override
    public void setAbsorptionAmount(double amount) {
        // A negative amount becomes 0 here, where CraftBukkit throws IllegalArgumentException.
        this.absorption = Math.max(0, amount);
    }

    @Override
    public double getLastDamage() {
        return lastDamage;
    }

    @Override
    public void setLastDamage(double damage) {
        this.lastDamage = damage;
    }

    @Override
    public int getNoDamageTicks() {
        return (int) Math.max(noDamageUntilTick - CraftWorld.currentTick(), 0);
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        noDamageUntilTick = CraftWorld.currentTick() + ticks;
    }

    @Override
    public int getMaximumNoDamageTicks() {
        return maximumNoDamageTicks;
    }

    @Override
    public void setMaximumNoDamageTicks(int ticks) {
        this.maximumNoDamageTicks = ticks;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getHeight() * 0.9, 0);
    }

    // The first solid block along the line of sight, or null within the distance.
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        RayTraceResult hit = world.rayTraceBlocks(eye, eye.getDirection(), maxDistance, FluidCollisionMode.NEVER, false);
        return hit == null ? null : hit.getHitBlock();
    }

    // The player behind the last damage cause (directly or as a projectile's shooter), else the last
    // player that hit this entity.
    @Override
    public Player getKiller() {
        if (getLastDamageCause() instanceof EntityDamageByEntityEvent) {
            Entity damager = ((EntityDamageByEntityEvent) getLastDamageCause()).getDamager();
            if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
                return (Player) ((Projectile) damager).getShooter();
            }
            if (damager instanceof Player) {
                return (Player) damager;
            }
        }
        return lastPlayerDamager;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    // Replaces an effect of the same type unless that one is stronger or, as strong, lasts longer;
    // force replaces it anyway.
    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect current = getPotionEffect(effect.getType());
        if (current != null && !force && (current.getAmplifier() > effect.getAmplifier()
                || (current.getAmplifier() == effect.getAmplifier() && current.getDuration() > effect.getDuration()))) {
            return false;
        }
        potionEffects.put(effect.getType(), effect);
        potionEffectStarts.put(effect.getType(), CraftWorld.currentTick());
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
        potionEffectStarts.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return getPotionEffect(type) != null;
    }

    // The active effect of the type with the ticks it has left, or null once it has run out.
    public PotionEffect getPotionEffect(PotionEffectType type) {
        PotionEffect effect = potionEffects.get(type);
        if (effect == null) {
            return null;
        }
        long left = effect.getDuration() - (CraftWorld.currentTick() - potionEffectStarts.get(type));
        if (left <= 0) {
            removePotionEffect(type);
            return null;
        }
        return new PotionEffect(type, (int) left, effect.getAmplifier());
    }

    public List<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> active = new ArrayList<>();
        for (PotionEffectType type : new ArrayList<>(potionEffects.keySet())) {
            PotionEffect effect = getPotionEffect(type);
            if (effect != null) {
                active.add(effect);
            }
        }
        return active;
    }
}
