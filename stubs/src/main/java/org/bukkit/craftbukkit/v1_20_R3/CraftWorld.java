// Stand-in of the Minecraft server (CraftBukkit), written for this project: a flat world of entities and blocks, with straight-line ray traces.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftAgeable;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftCreeper;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftGolem;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftMagmaCube;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftMonster;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPigZombie;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftProjectile;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftSlime;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftThrownPotion;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftTrident;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftWolf;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Golem;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Holds one flat world in memory. Blocks default to stone below GROUND_LEVEL and air above, and
 * only changed blocks are stored, by their coordinates. Entities sit in one list in spawn order,
 * which nearby searches and ray traces scan in full. spawnEntity picks a Craft class for each
 * type, teleports the entity and adds it, and the server's tick calls igniteEntitiesInFire. Unlike
 * the real server, there are no chunks to load, no fluids and no particles, and time follows the
 * server's tick count.
 */
public class CraftWorld implements World {
    // Blocks below this height are ground (STONE) until set otherwise; the rest is air.
    public static final int GROUND_LEVEL = 64;
    // The types a spawn(location, class) call asks for by interface.
    private static final Map<Class<?>, EntityType> TYPE_BY_CLASS = new HashMap<>();

    static {
        TYPE_BY_CLASS.put(Player.class, EntityType.PLAYER);
        TYPE_BY_CLASS.put(Firework.class, EntityType.FIREWORK);
        TYPE_BY_CLASS.put(Arrow.class, EntityType.ARROW);
        TYPE_BY_CLASS.put(Trident.class, EntityType.TRIDENT);
        TYPE_BY_CLASS.put(ThrownPotion.class, EntityType.SPLASH_POTION);
        TYPE_BY_CLASS.put(Creeper.class, EntityType.CREEPER);
        TYPE_BY_CLASS.put(PigZombie.class, EntityType.ZOMBIFIED_PIGLIN);
        TYPE_BY_CLASS.put(Slime.class, EntityType.SLIME);
        TYPE_BY_CLASS.put(MagmaCube.class, EntityType.MAGMA_CUBE);
        TYPE_BY_CLASS.put(Wolf.class, EntityType.WOLF);
        TYPE_BY_CLASS.put(Golem.class, EntityType.IRON_GOLEM);
    }

    private final String name;
    private final UUID uid;
    // Asynchronous tasks read these too.
    private final CopyOnWriteArrayList<Entity> entities = new CopyOnWriteArrayList<>();
    // Blocks whose type differs from the default ground/air, by coordinates.
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    public CraftWorld(String name) {
        this.name = name;
        // Derived from the name, so every boot gives the same id, where the real server keeps a
        // random one in the world's folder.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
    }

    // The server's tick count, which drives the world's time, effect durations and cooldowns.
    public static long currentTick() {
        return Bukkit.getServer() instanceof CraftServer ? ((CraftServer) Bukkit.getServer()).getCurrentTick() : 0;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    // The time of day, in ticks from 0 to 23999.
    @Override
    public long getTime() {
        return currentTick() % 24000;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND_LEVEL, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    public Material getBlockType(int x, int y, int z) {
        Material type = blocks.get(List.of(x, y, z));
        if (type != null) {
            return type;
        }
        return y < GROUND_LEVEL ? Material.STONE : Material.AIR;
    }

    public void setBlockType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    // Every chunk of the stand-in world is loaded.
    @Override
    public Chunk getChunkAt(Location location) {
        return () -> true;
    }

    @Override
    public boolean loadChunk(Chunk chunk) {
        return true;
    }

    // Entities in spawn order.
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) {
                living.add((LivingEntity) entity);
            }
        }
        return living;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public void addEntity(Entity entity) {
        entities.addIfAbsent(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // Entities standing in a fire block that are not burning yet catch fire for 8 seconds, unless a
    // plugin cancels the EntityCombustByBlockEvent.
    public void igniteEntitiesInFire() {
        for (Entity entity : entities) {
            Block block = entity.getLocation().getBlock();
            if (block.getType() == Material.FIRE && entity instanceof CraftEntity && ((CraftEntity) entity).getFireTicks() == 0) {
                EntityCombustByBlockEvent event = new EntityCombustByBlockEvent(block, entity, 8);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    entity.setFireTicks(event.getDuration() * 20);
                }
            }
        }
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(location, x, y, z, null);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z);
        return getNearbyEntities(box, filter);
    }

    // The entities whose boxes overlap the given box.
    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox boundingBox, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getBoundingBox().overlaps(boundingBox) && (filter == null || filter.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        CraftEntity entity;
        switch (type) {
        case PLAYER:
            entity = new CraftPlayer((CraftServer) Bukkit.getServer(), this, null, UUID.randomUUID());
            break;
        case ARROW:
            entity = new CraftArrow(this, location);
            break;
        case TRIDENT:
            entity = new CraftTrident(this, location);
            break;
        case EGG:
        case SNOWBALL:
            entity = new CraftProjectile(this, location, type);
            break;
        case SPLASH_POTION:
            entity = new CraftThrownPotion(this, location);
            break;
        case FIREWORK:
            entity = new CraftFirework(this, location);
            break;
        case DROPPED_ITEM:
            throw new IllegalArgumentException("Items are dropped with dropItemNaturally");
        case CREEPER:
            entity = new CraftCreeper(this, location);
            break;
        case ZOMBIFIED_PIGLIN:
            entity = new CraftPigZombie(this, location);
            break;
        case SLIME:
            entity = new CraftSlime(this, location, type);
            break;
        case MAGMA_CUBE:
            entity = new CraftMagmaCube(this, location);
            break;
        case WOLF:
            entity = new CraftWolf(this, location);
            break;
        case IRON_GOLEM:
            entity = new CraftGolem(this, location, type);
            break;
        case BEE:
        case CHICKEN:
        case OCELOT:
        case PIG:
        case SHEEP:
        case STRIDER:
        case ZOMBIE_HORSE:
            entity = new CraftAgeable(this, location, type);
            break;
        default:
            entity = new CraftMonster(this, location, type);
            break;
        }
        entity.teleport(location);
        addEntity(entity);
        return entity;
    }

    // Spawns the entity kind the class names; a Player is a player-shaped character, such as an NPC.
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Player maps to a spawnable type here, where the real server refuses to spawn a Player
        // this way.
        EntityType type = TYPE_BY_CLASS.get(clazz);
        if (type == null) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        return clazz.cast(spawnEntity(location, type));
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        CraftItem drop = new CraftItem(this, location, item.clone());
        addEntity(drop);
        return drop;
    }

    // No renderer and no clients: particles are not shown.
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    // No renderer and no clients: particles are not shown.
    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    // No renderer and no clients: particles are not shown.
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    // The first non-air block the ray meets within maxDistance; passable ones count unless ignored.
    // Fluids do not exist in this world, so the fluid mode changes nothing.
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks) {
        if (maxDistance < 0 || direction.lengthSquared() == 0) {
            return null;
        }
        Vector from = start.toVector();
        BlockIterator iterator = new BlockIterator(this, from, direction, 0, (int) Math.ceil(maxDistance));
        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.isEmpty() || (ignorePassableBlocks && block.isPassable())) {
                continue;
            }
            // Every non-air block counts as a full cube here, where the real server traces each
            // block's own shape, such as a slab's half height.
            BoundingBox box = new BoundingBox(block.getX(), block.getY(), block.getZ(), block.getX() + 1, block.getY() + 1, block.getZ() + 1);
            RayTraceResult hit = box.rayTrace(from, direction, maxDistance);
            if (hit != null) {
                return new RayTraceResult(hit.getHitPosition(), block, hit.getHitBlockFace(), null);
            }
        }
        return null;
    }

    // The nearest entity whose box, grown by raySize, the ray meets within maxDistance.
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter) {
        if (maxDistance < 0 || direction.lengthSquared() == 0) {
            return null;
        }
        Vector from = start.toVector();
        RayTraceResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : entities) {
            if (filter != null && !filter.test(entity)) {
                continue;
            }
            RayTraceResult hit = entity.getBoundingBox().expand(raySize).rayTrace(from, direction, maxDistance);
            if (hit != null) {
                double distance = from.distanceSquared(hit.getHitPosition());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new RayTraceResult(hit.getHitPosition(), null, hit.getHitBlockFace(), entity);
                }
            }
        }
        return nearest;
    }

    // Blocks and entities together: the nearer hit wins.
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks, double raySize, Predicate<Entity> filter) {
        RayTraceResult blockHit = rayTraceBlocks(start, direction, maxDistance, fluidCollisionMode, ignorePassableBlocks);
        double entityRange = maxDistance;
        if (blockHit != null) {
            entityRange = start.toVector().distance(blockHit.getHitPosition());
        }
        RayTraceResult entityHit = rayTraceEntities(start, direction, entityRange, raySize, filter);
        return entityHit != null ? entityHit : blockHit;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
