// Stand-in of the Minecraft server (CraftBukkit), written for this project: an entity of a CraftWorld (place, motion, box, names, metadata, permissions).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Keeps an entity's state in plain fields and, where the server would consult game logic, works it
 * out from the CraftWorld instead: blocks for ground contact, the world's entity list for validity
 * and neighbours, and the world's tick counter for fire and other timers. Permissions come from
 * its attachments, expanded through the registered permission tree.
 */
public class CraftEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uniqueId;
    private final EntityType type;
    private final double width;
    private final double height;
    protected CraftWorld world;
    private Location location;
    private Vector velocity = new Vector();
    protected boolean dead;
    private long fireUntilTick;
    private boolean invulnerable;
    private EntityDamageEvent lastDamageCause;
    private String customName;
    private boolean customNameVisible;
    // Metadata by key, one value per owning plugin.
    private final Map<String, Map<Plugin, MetadataValue>> metadata = new LinkedHashMap<>();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    // The values the attachments set, with the children of each node, after recalculatePermissions.
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public CraftEntity(CraftWorld world, Location location, EntityType type, UUID uniqueId, double width, double height) {
        this.world = world;
        this.location = new Location(world, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        this.type = type;
        this.uniqueId = uniqueId;
        this.width = width;
        this.height = height;
    }

    public CraftEntity(CraftWorld world, Location location, EntityType type, double width, double height) {
        this(world, location, type, UUID.randomUUID(), width, height);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    // Moves the entity, into the location's world if that is another one; the dead stay where they are.
    @Override
    public boolean teleport(Location target) {
        if (dead) {
            return false;
        }
        if (target.getWorld() instanceof CraftWorld && target.getWorld() != world) {
            world.removeEntity(this);
            world = (CraftWorld) target.getWorld();
            world.addEntity(this);
        }
        location = new Location(world, target.getX(), target.getY(), target.getZ(), target.getYaw(), target.getPitch());
        return true;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    // Standing on the top of a solid block.
    @Override
    public boolean isOnGround() {
        // Worked out on each call from the block just below the feet, unlike the server, which
        // reports the flag its movement code last set. For example, at y 64.0 it reads block y 63,
        // so any non-air, non-fire block there counts as ground.
        return !world.getBlockAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.001), location.getBlockZ()).isPassable();
    }

    // A box of the entity's width and height standing at its location.
    @Override
    public BoundingBox getBoundingBox() {
        double half = width / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + height, location.getZ() + half);
    }

    public double getHeight() {
        return height;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return new ArrayList<>(world.getNearbyEntities(getBoundingBox().expand(x, y, z), entity -> entity != this));
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    // Alive and still in its world.
    @Override
    public boolean isValid() {
        return !dead && world.getEntities().contains(this);
    }

    @Override
    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    // Burning lasts this many ticks from now; 0 or less puts the fire out.
    @Override
    public void setFireTicks(int ticks) {
        fireUntilTick = CraftWorld.currentTick() + Math.max(ticks, 0);
    }

    public int getFireTicks() {
        return (int) Math.max(fireUntilTick - CraftWorld.currentTick(), 0);
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    // No clients: the animation is not shown.
    @Override
    public void playEffect(EntityEffect effect) {
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    // The custom name, else the type's name in words ("Zombified Piglin").
    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        StringBuilder name = new StringBuilder();
        for (String word : type.name().split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }

    // Mobs have no chat: the message goes nowhere.
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // Metadata lives on this object only, unlike CraftBukkit, which keeps it in a server-wide
        // store keyed by entity. Two objects for the same UUID therefore do not share values, and
        // a value stored by the same plugin under the same key replaces the earlier one.
        metadata.computeIfAbsent(metadataKey, key -> new LinkedHashMap<>()).put(newMetadataValue.getOwningPlugin(), newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        Map<Plugin, MetadataValue> values = metadata.get(metadataKey);
        return values == null ? new ArrayList<>() : new ArrayList<>(values.values());
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        Map<Plugin, MetadataValue> values = metadata.get(metadataKey);
        if (values != null) {
            values.remove(owningPlugin);
            if (values.isEmpty()) {
                metadata.remove(metadataKey);
            }
        }
    }

    @Override
    public boolean isOp() {
        return false;
    }

    // A value an attachment set (or inherited from a parent node it set), else the registered
    // permission's default, else only operators have it.
    @Override
    public boolean hasPermission(String name) {
        String node = name.toLowerCase(Locale.ROOT);
        Boolean value = permissions.get(node);
        if (value != null) {
            return value;
        }
        Permission permission = registeredPermission(node);
        return permission != null ? permission.getDefault().getValue(isOp()) : isOp();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        recalculatePermissions();
        return attachment;
    }

    // Attachments apply in the order they were added; a later one wins.
    @Override
    public void recalculatePermissions() {
        permissions.clear();
        for (PermissionAttachment attachment : attachments) {
            for (Map.Entry<String, Boolean> entry : attachment.getPermissions().entrySet()) {
                setPermissionWithChildren(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue(), new ArrayList<>());
            }
        }
    }

    // A child set true under its parent follows the parent's value; one set false gets the opposite.
    private void setPermissionWithChildren(String node, boolean value, List<String> seen) {
        permissions.put(node, value);
        Permission permission = registeredPermission(node);
        if (permission == null || seen.contains(node)) {
            return;
        }
        seen.add(node);
        for (Map.Entry<String, Boolean> child : permission.getChildren().entrySet()) {
            setPermissionWithChildren(child.getKey().toLowerCase(Locale.ROOT), child.getValue() == value, seen);
        }
    }

    private static Permission registeredPermission(String node) {
        return Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(node);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + ", type=" + type + ", name=" + getName() + "}";
    }
}
