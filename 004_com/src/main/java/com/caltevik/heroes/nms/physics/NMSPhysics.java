package com.caltevik.heroes.nms.physics;

import com.google.common.base.Predicate;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Performs physics-related calculations via NMS. Methods of this class work with bukkit API objects.
 */
public abstract class NMSPhysics {

    /**
     * Each call asks NMSHandler for its current interface rather than caching it, so the result
     * follows whatever implementation NMSHandler holds at that moment.
     */
    public static NMSPhysics instance() {
        return NMSHandler.getInterface().getNMSPhysics();
    }

    // AABB

    /**
     * Creates an {@link AABB} with the specified bounds
     * 
     * @param minX the min x coordinate
     * @param minY the min y coordinate
     * @param minZ the min z coordinate
     * @param maxX the max x coordinate
     * @param maxY the max y coordinate
     * @param maxZ the max z coordinate
     * @return an {@link AABB} with the specified bounds
     */
    public abstract AABB createAABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);

    /**
     * 
     * @see {@link #createAABB(double, double, double, double, double, double)}
     */
    public final AABB createAABB(Vector v1, Vector v2) {
        // v1 supplies the min corner and v2 the max corner, in that order. Nothing here sorts the
        // coordinates, so callers must pass the lower corner first.
        return createAABB(v1.getX(), v1.getY(), v1.getZ(), v2.getX(), v2.getY(), v2.getZ());
    }

    /**
     * Creates an {@link AABB} with the bounds centered at the given point extended by the given boundary amounts in each
     * direction.
     * 
     * @param center the center of the AABB
     * @param boundsX the distance in the +x and -x directions
     * @param boundsY the distance in the +y and -y directions
     * @param boundsZ the distance in the +z and -z directions
     * @return An {@link AABB} centered at {@code center} with a size of {@code 2 * boundsX} along x and similarly for
     * y and z
     */
    public final AABB createAABB(Vector center, double boundsX, double boundsY, double boundsZ) {
        // Each axis spans center minus bounds to center plus bounds. For example, center (0, 64,
        // 0) with bounds 1, 2, 1 gives min (-1, 62, -1) and max (1, 66, 1). A negative bound makes
        // the min exceed the max on that axis.
        return createAABB(center.getX() - boundsX, center.getY() - boundsY, center.getZ() - boundsZ, center.getX()
                + boundsX, center.getY() + boundsY, center.getZ() + boundsZ);
    }

    /**
     * Creates an {@link AABB} with the bounds centered at the given point extended by the given boundary amount in each
     * direction.
     * 
     * @param center the center of the AABB
     * @param bounds the distance in the + and - directions of every axis
     * @return An {@link AABB} centered at {@code center} with a size of {@code 2 * bounds} along each axis
     */
    public final AABB createAABB(Vector center, double bounds) {
        // This uses the same half-extent on all three axes. For example, bounds 0.5 gives a 1-wide
        // cube around the center.
        return createAABB(center, bounds, bounds, bounds);
    }

    /**
     * Gets the bounding box of an entity.
     * 
     * @param entity the Entity whose hit box is of interest
     * @return The AABB of the entity
     */
    public abstract AABB getEntityAABB(Entity entity);

    /**
     * Checks if an entity can be collided with.
     * 
     * @param entity the entity to check
     * @return true if the entity can be collided
     */
    public abstract boolean isEntityCollidable(Entity entity);

    // Sphere

    /**
     * Creates a {@link Sphere} with the specified center and radius.
     * 
     * @param x the x coordinate of the center
     * @param y the y coordinate of the center
     * @param z the z coordinate of the center
     * @param radius the radius of the sphere
     * @return a {@link Sphere} with the specified center and radius
     */
    public abstract Sphere createSphere(double x, double y, double z, double radius);

    /**
     * 
     * @see {@link #createSphere(double, double, double, double)}
     */
    public final Sphere createSphere(Vector center, double radius) {
        // This only unpacks the vector. Later changes to center do not affect the sphere unless
        // the implementation keeps the Vector itself.
        return createSphere(center.getX(), center.getY(), center.getZ(), radius);
    }

    // Capsule

    /**
     * Creates a {@link Capsule} with the specified center line ends and radius.
     * 
     * @param x1 the x coordinate of the first end of the center line segment
     * @param y1 the y coordinate of the first end of the center line segment
     * @param z1 the z coordinate of the first end of the center line segment
     * @param x2 the x coordinate of the second end of the center line segment
     * @param y2 the y coordinate of the second end of the center line segment
     * @param z2 the z coordinate of the second end of the center line segment
     * @param radius the radius of the capsule
     * @return a {@link Capsule} with the specified center line and radius
     */
    public abstract Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius);

    /**
     * 
     * @see {@link #createCapsule(double, double, double, double, double, double, double)}
     */
    public final Capsule createCapsule(Vector v1, Vector v2, double radius) {
        // v1 and v2 become the two ends of the center segment in that order. If both vectors are
        // equal, the segment has zero length.
        return createCapsule(v1.getX(), v1.getY(), v1.getZ(), v2.getX(), v2.getY(), v2.getZ(), radius);
    }

    // Entities in Volume

    /**
     * Gets all entities in the given world that intersect the given ColliderVolume.
     * 
     * @param world the world to search in
     * @param source an entity to ignore, or null
     * @param volume the volume to check
     * @param filter a Predicate for filtering entities
     * @param includeSpectators whether spectators are considered
     * @return A List of all intersecting entities
     */
    public abstract List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume,
            Predicate<Entity> filter, boolean includeSpectators);

    /**
     * 
     * @see {@link #getEntitiesInVolume(World, Entity, ColliderVolume, Predicate, boolean)}
     */
    public final List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume,
            Predicate<Entity> filter) {
        // Spectators are excluded by default.
        return getEntitiesInVolume(world, source, volume, filter, false);
    }

    /**
     * 
     * @see {@link #getEntitiesInVolume(World, Entity, ColliderVolume, Predicate, boolean)}
     */
    public final List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume,
            boolean includeSpectators) {
        // A null filter is passed through here, and the docs of the full method call null "no
        // filtering" for the ray casts.
        return getEntitiesInVolume(world, source, volume, null, includeSpectators);
    }

    /**
     * 
     * @see {@link #getEntitiesInVolume(World, Entity, ColliderVolume, Predicate, boolean)}
     */
    public final List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume) {
        // This uses no filter and excludes spectators.
        return getEntitiesInVolume(world, source, volume, null, false);
    }

    /**
     * 
     * @see {@link #getEntitiesInVolume(World, Entity, ColliderVolume, Predicate, boolean)}
     */
    public final List<Entity> getEntitiesInVolume(World world, ColliderVolume volume, Predicate<Entity> filter,
            boolean includeSpectators) {
        // A null source means no entity is skipped on identity.
        return getEntitiesInVolume(world, null, volume, filter, includeSpectators);
    }

    /**
     * 
     * @see {@link #getEntitiesInVolume(World, Entity, ColliderVolume, Predicate, boolean)}
     */
    public final List<Entity> getEntitiesInVolume(World world, ColliderVolume volume, Predicate<Entity> filter) {
        // This uses no source, the given filter, and excludes spectators.
        return getEntitiesInVolume(world, null, volume, filter, false);
    }

    // rayCastBlocks

    /**
     * Performs a ray cast against blocks in a world from a specified start point to a specified end point.
     * <p>
     * While this is similar to
     * {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, RayCastFlag, RayCastFlag...)}, it only
     * checks blocks against the ray.
     * 
     * @param world the world to perform the ray cast in
     * @param start the start point of the ray
     * @param end the end point of the ray
     * @param filter a predicate for filtering blocks that may be hit by the ray, or null for no filtering
     * @param hitFluidSource true if fluid source blocks should be considered
     * @param ignoreNonSolid true if non-solid blocks should always be ignored
     * @param highDetail true if blocks should be tested using their full collision shape if they have one.
     * @return A {@link RayCastHit} containing details from the ray cast
     */
    public abstract RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter,
            boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail);

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter) {
        // All three block options default to false. Fluid sources are not hit, non-solid blocks
        // are not forced off, and shapes are not tested in high detail.
        return rayCastBlocks(world, start, end, filter, false, false, false);
    }

    /**
     * 
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter,
            Set<RayCastFlag> flags) {
        // A null or empty set gives the same result as the all-false defaults. This branch only
        // skips the three contains lookups.
        if (flags == null || flags.isEmpty()) {
            return rayCastBlocks(world, start, end, filter);
        }
        // Only the three BLOCK_ flags are read. Any ENTITY_ flags in the set are silently ignored
        // for a block-only cast.
        return rayCastBlocks(world, start, end, filter, flags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
                flags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID), flags.contains(RayCastFlag.BLOCK_HIGH_DETAIL));
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter,
            RayCastFlag flag, RayCastFlag... flags) {
        // The first flag is a separate parameter so EnumSet.of always has at least one element. A
        // null first flag falls back to the defaults. A null inside the varargs makes EnumSet.of
        // throw NullPointerException, and repeated flags collapse into one.
        if (flag == null) {
            return rayCastBlocks(world, start, end, filter);
        }
        // The EnumSet is never empty here, so the Set overload always reads the flags rather than
        // taking its defaults branch.
        return rayCastBlocks(world, start, end, filter, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, boolean hitFluidSource,
            boolean ignoreNonSolid, boolean highDetail) {
        // No block filter is applied. Every block the ray meets is a candidate, subject only to
        // the three switches.
        return rayCastBlocks(world, start, end, null, hitFluidSource, ignoreNonSolid, highDetail);
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end) {
        // This uses no filter and all options off.
        return rayCastBlocks(world, start, end, false, false, false);
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Set<RayCastFlag> flags) {
        // A null set is allowed here and means defaults.
        return rayCastBlocks(world, start, end, null, flags);
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // A null flag is allowed here and means defaults. The null filter is passed through
        // unchanged.
        return rayCastBlocks(world, start, end, null, flag, flags);
    }

    /**
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, RayCastInfo info) {
        // Only the block filter and the flags are taken from info; its entity filter is unused.
        // info itself must not be null.
        return rayCastBlocks(world, start, end, info.getBlockFilter(), info.getFlags());
    }

    // rayCastBlocksAll

    /**
     * Similar to {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}, except that the
     * returned iterator may provide more than one {@link RayCastHit}.
     * 
     * @see {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public abstract Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail);

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            Predicate<Block> filter) {
        // This has the same defaults as rayCastBlocks: every option is false.
        return rayCastBlocksAll(world, start, end, filter, false, false, false);
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            Predicate<Block> filter, Set<RayCastFlag> flags) {
        // A null or empty set maps to the all-false defaults.
        if (flags == null || flags.isEmpty()) {
            return rayCastBlocksAll(world, start, end, filter);
        }
        // ENTITY_ flags have no effect on a block-only cast and are dropped here.
        return rayCastBlocksAll(world, start, end, filter,
                flags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
                flags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID), flags.contains(RayCastFlag.BLOCK_HIGH_DETAIL));
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            Predicate<Block> filter, RayCastFlag flag, RayCastFlag... flags) {
        // EnumSet.of needs a non-null first element. The varargs must not contain null, or
        // EnumSet.of throws NullPointerException.
        if (flag == null) {
            return rayCastBlocksAll(world, start, end, filter);
        }
        // A non-empty set always reaches the flag-reading branch.
        return rayCastBlocksAll(world, start, end, filter, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // This applies no block filter.
        return rayCastBlocksAll(world, start, end, null, hitFluidSource, ignoreNonSolid, highDetail);
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end) {
        // This uses no filter and all options off.
        return rayCastBlocksAll(world, start, end, false, false, false);
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end,
            Set<RayCastFlag> flags) {
        // A null set is passed on and treated as defaults.
        return rayCastBlocksAll(world, start, end, null, flags);
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // A null flag is passed on and treated as defaults.
        return rayCastBlocksAll(world, start, end, null, flag, flags);
    }

    /**
     * @see {@link #rayCastBlocksAll(World, Vector, Vector, Predicate, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, RayCastInfo info) {
        // Only the block filter and flags from info are used. info must not be null.
        return rayCastBlocksAll(world, start, end, info.getBlockFilter(), info.getFlags());
    }

    // rayCastBlock

    /**
     * Performs a ray cast against a specific block from a specified start point to a specified end point.
     * 
     * @param block the block to perform the ray cast against
     * @param start the start point of the ray
     * @param end the end point of the ray
     * @param hitFluidSource true if fluid source blocks should be considered
     * @param ignoreNonSolid true if non-solid blocks should always be ignored
     * @param highDetail true if blocks should be tested using their full collision shape if they have one.
     * @return A {@link RayCastHit} containing details from the ray cast
     */
    public abstract RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource,
            boolean ignoreNonSolid, boolean highDetail);

    /**
     * @see {@link #rayCastBlock(Block, Vector, Vector, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end) {
        // All options are off for a single-block test.
        return rayCastBlock(block, start, end, false, false, false);
    }

    /**
     * @see {@link #rayCastBlock(Block, Vector, Vector, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, Set<RayCastFlag> flags) {
        // A null or empty set means all options are off.
        if (flags == null || flags.isEmpty()) {
            return rayCastBlock(block, start, end);
        }
        // Only BLOCK_ flags matter for one block. ENTITY_ flags are ignored.
        return rayCastBlock(block, start, end, flags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
                flags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID), flags.contains(RayCastFlag.BLOCK_HIGH_DETAIL));
    }

    /**
     * @see {@link #rayCastBlock(Block, Vector, Vector, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // A null first flag means defaults. A null in the varargs throws NullPointerException
        // inside EnumSet.of.
        if (flag == null) {
            return rayCastBlock(block, start, end);
        }
        // The set built here is never empty.
        return rayCastBlock(block, start, end, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCastBlock(Block, Vector, Vector, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, RayCastInfo info) {
        // Only info's flags apply. Its block filter is not consulted, since the target block is
        // already fixed.
        return rayCastBlock(block, start, end, info.getFlags());
    }

    // rayCastEntities

    /**
     * Performs a ray cast against entities from a specified start point to a specified end point.
     * <p>
     * While this is similar to
     * {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, RayCastFlag, RayCastFlag...)}, it only
     * checks entities against the ray.
     * 
     * @param world the world to perform the ray cast in
     * @param source an entity to ignore in the ray cast, or null.
     * @param start the start point of the ray
     * @param end the end point of the ray
     * @param filter a predicate for filtering entities that may be hit by the ray, or null for no filtering
     * @param hitNonCollidable true if non-collidable entities can be hit
     * @param hitSpectators true if spectators are considered
     * @return A {@link RayCastHit} containing details from the ray cast.
     */
    public abstract RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, boolean hitNonCollidable, boolean hitSpectators);

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter) {
        // Non-collidable entities and spectators are both excluded by default.
        return rayCastEntities(world, source, start, end, filter, false, false);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, Set<RayCastFlag> flags) {
        // A null or empty set means both entity options are false.
        if (flags == null || flags.isEmpty()) {
            return rayCastEntities(world, source, start, end, filter);
        }
        // Only the two ENTITY_ flags are read. BLOCK_ flags are ignored for an entity-only cast.
        return rayCastEntities(world, source, start, end, filter,
                flags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
                flags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS));
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, RayCastFlag flag, RayCastFlag... flags) {
        // A null first flag falls back to defaults. A null in the varargs makes EnumSet.of throw
        // NullPointerException.
        if (flag == null) {
            return rayCastEntities(world, source, start, end, filter);
        }
        // This routes through the Set overload with a set that is never empty.
        return rayCastEntities(world, source, start, end, filter, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            boolean hitNonCollidable, boolean hitSpectators) {
        // With no entity filter, every entity the ray meets is a candidate apart from source.
        return rayCastEntities(world, source, start, end, null, hitNonCollidable, hitSpectators);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end) {
        // This uses no filter and excludes non-collidables and spectators.
        return rayCastEntities(world, source, start, end, false, false);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            Set<RayCastFlag> flags) {
        // A null set is allowed and means defaults.
        return rayCastEntities(world, source, start, end, null, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end,
            RayCastFlag flag, RayCastFlag... flags) {
        // A null flag is allowed and means defaults.
        return rayCastEntities(world, source, start, end, null, flag, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end,
            Predicate<Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        // A null source means no entity is skipped. A ray starting inside an entity may therefore
        // report that entity.
        return rayCastEntities(world, null, start, end, filter, hitNonCollidable, hitSpectators);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end,
            Predicate<Entity> filter) {
        // This uses no source, the given filter, and both options off.
        return rayCastEntities(world, start, end, filter, false, false);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end,
            Predicate<Entity> filter, Set<RayCastFlag> flags) {
        // This uses no source, and the flags are interpreted by the Set overload.
        return rayCastEntities(world, null, start, end, filter, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end,
            Predicate<Entity> filter, RayCastFlag flag, RayCastFlag... flags) {
        // This uses no source, and the flags are interpreted by the varargs overload.
        return rayCastEntities(world, null, start, end, filter, flag, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, boolean hitNonCollidable,
            boolean hitSpectators) {
        // This uses no source and no filter.
        return rayCastEntities(world, start, end, null, hitNonCollidable, hitSpectators);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end) {
        // This uses no source, no filter, and defaults.
        return rayCastEntities(world, start, end, false, false);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Set<RayCastFlag> flags) {
        // This uses no source and no filter. A null set means defaults.
        return rayCastEntities(world, null, start, end, null, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // This uses no source and no filter. A null flag means defaults.
        return rayCastEntities(world, null, start, end, null, flag, flags);
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end, RayCastInfo info) {
        // Only the entity filter and flags come from info; its block filter is unused. info must
        // not be null.
        return rayCastEntities(world, source, start, end, info.getEntityFilter(), info.getFlags());
    }

    /**
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, RayCastInfo info) {
        // This is the same as the source-taking variant, but with no entity ignored.
        return rayCastEntities(world, start, end, info.getEntityFilter(), info.getFlags());
    }

    // rayCastEntitiesAll

    /**
     * Similar to {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}, except that the
     * returned iterator may provide more than one {@link RayCastHit}.
     * 
     * @see {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public abstract Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, boolean hitNonCollidable, boolean hitSpectators);

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter) {
        // Non-collidables and spectators are excluded by default.
        return rayCastEntitiesAll(world, source, start, end, filter, false, false);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, Set<RayCastFlag> flags) {
        // A null or empty set means both options are off.
        if (flags == null || flags.isEmpty()) {
            return rayCastEntitiesAll(world, source, start, end, filter);
        }
        // BLOCK_ flags are ignored here.
        return rayCastEntitiesAll(world, source, start, end, filter,
                flags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
                flags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS));
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            Predicate<Entity> filter, RayCastFlag flag, RayCastFlag... flags) {
        // A null first flag means defaults. A null inside the varargs throws NullPointerException
        // in EnumSet.of.
        if (flag == null) {
            return rayCastEntitiesAll(world, source, start, end, filter);
        }
        // The set passed here is never empty.
        return rayCastEntitiesAll(world, source, start, end, filter, EnumSet.of(flag, flags));
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            boolean hitNonCollidable, boolean hitSpectators) {
        // This applies no entity filter.
        return rayCastEntitiesAll(world, source, start, end, null, hitNonCollidable, hitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end) {
        // This uses no filter and defaults.
        return rayCastEntitiesAll(world, source, start, end, false, false);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            Set<RayCastFlag> flags) {
        // A null set means defaults.
        return rayCastEntitiesAll(world, source, start, end, null, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            RayCastFlag flag, RayCastFlag... flags) {
        // A null flag means defaults.
        return rayCastEntitiesAll(world, source, start, end, null, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            Predicate<Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        // A null source means no entity is excluded on identity.
        return rayCastEntitiesAll(world, null, start, end, filter, hitNonCollidable, hitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            Predicate<Entity> filter) {
        // This uses no source and defaults.
        return rayCastEntitiesAll(world, start, end, filter, false, false);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            Predicate<Entity> filter, Set<RayCastFlag> flags) {
        // This uses no source, and the flags are read by the Set overload.
        return rayCastEntitiesAll(world, null, start, end, filter, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            Predicate<Entity> filter, RayCastFlag flag, RayCastFlag... flags) {
        // This uses no source, and the flags are read by the varargs overload.
        return rayCastEntitiesAll(world, null, start, end, filter, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            boolean hitNonCollidable, boolean hitSpectators) {
        // This uses no source and no filter.
        return rayCastEntitiesAll(world, start, end, null, hitNonCollidable, hitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end) {
        // This uses no source, no filter, and defaults.
        return rayCastEntitiesAll(world, start, end, false, false);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            Set<RayCastFlag> flags) {
        // This uses no source and no filter. A null set means defaults.
        return rayCastEntitiesAll(world, null, start, end, null, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // This uses no source and no filter. A null flag means defaults.
        return rayCastEntitiesAll(world, null, start, end, null, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end,
            RayCastInfo info) {
        // The entity filter and flags come from info, and its block filter is unused. info must
        // not be null.
        return rayCastEntitiesAll(world, source, start, end, info.getEntityFilter(), info.getFlags());
    }

    /**
     * 
     * @see {@link #rayCastEntitiesAll(World, Entity, Vector, Vector, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end,
            RayCastInfo info) {
        // This is the same as the source-taking variant, but with no entity ignored.
        return rayCastEntitiesAll(world, start, end, info.getEntityFilter(), info.getFlags());
    }

    // rayCastEntity

    /**
     * Performs a ray cast against an entity from a specified start point to a specified end point.
     * 
     * @param entity the entity to perform the ray cast against
     * @param start the start point of the ray
     * @param end the end point of the ray
     * @param hitNonCollidable true if non-collidable entities can be hit
     * @param hitSpectators true if spectators are considered
     * @return A {@link RayCastHit} containing details from the ray cast
     */
    public abstract RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, boolean hitNonCollidable,
            boolean hitSpectators);

    /**
     * @see {@link #rayCastEntity(Entity, Vector, Vector, boolean, boolean)}
     */
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end) {
        // Both options are off, so a non-collidable target or a spectator target is not hit under
        // the defaults.
        return rayCastEntity(entity, start, end, false, false);
    }

    /**
     * @see {@link #rayCastEntity(Entity, Vector, Vector, boolean, boolean)}
     */
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, Set<RayCastFlag> flags) {
        // A null or empty set means both options are off.
        if (flags == null || flags.isEmpty()) {
            return rayCastEntity(entity, start, end);
        }
        // Only ENTITY_ flags are read for a single entity.
        return rayCastEntity(entity, start, end,
                flags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
                flags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS));
    }

    /**
     * @see {@link #rayCastEntity(Entity, Vector, Vector, boolean, boolean)}
     */
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {

        // A null first flag means defaults. A null in the varargs throws NullPointerException
        // inside EnumSet.of.
        if (flag == null) {
            return rayCastEntity(entity, start, end);
        }
        // The set passed here is never empty.
        return rayCastEntity(entity, start, end, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCastEntity(Entity, Vector, Vector, boolean, boolean)}
     */
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, RayCastInfo info) {
        // Only info's flags apply; its filters are not consulted.
        return rayCastEntity(entity, start, end, info.getFlags());
    }

    // rayCast

    /**
     * Performs a ray cast against blocks and entities from a specified start point to a specified end point.
     * <p>
     * If you only need the result for blocks or only need the result for entities, use
     * {@link #rayCastBlocks(World, Vector, Vector, Predicate, boolean, boolean, boolean)} or
     * {@link #rayCastEntities(World, Entity, Vector, Vector, Predicate, boolean, boolean)} respectively.
     * 
     * @param world the world to perform the ray cast in
     * @param source an entity to ignore in the ray cast, or null.
     * @param start the start point of the ray
     * @param end the end point of the ray
     * @param blockFilter a predicate for filtering blocks that may be hit by the ray, or null for no filtering
     * @param entityFilter a predicate for filtering entities that may be hit by the ray, or null for no filtering
     * @param blockHitFluidSource true if fluid source blocks should be considered
     * @param blockIgnoreNonSolid true if non-solid blocks should always be ignored
     * @param blockHighDetail true if blocks should be tested using their full collision shape if they have one.
     * @param entityHitNonCollidable true if non-collidable entities can be hit
     * @param entityHitSpectators true if spectators are considered
     * @return A {@link RayCastHit} containing details from the ray cast.
     */
    public abstract RayCastHit rayCast(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators);

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        // All five options are off: no fluid sources, non-solids not forced off, no high detail,
        // no non-collidables, no spectators.
        return rayCast(world, source, start, end, blockFilter, entityFilter, false, false, false, false, false);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> flags) {
        // A null or empty set maps to all five options off.
        if (flags == null || flags.isEmpty()) {
            return rayCast(world, source, start, end, blockFilter, entityFilter);
        }
        // Block flags and entity flags are read from the same set, so one set can drive both
        // halves of the cast.
        return rayCast(world, source, start, end, blockFilter, entityFilter,
                flags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
                flags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID), flags.contains(RayCastFlag.BLOCK_HIGH_DETAIL),
                flags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
                flags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS));
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag flag, RayCastFlag... flags) {

        // A null first flag means defaults. A null in the varargs throws NullPointerException
        // inside EnumSet.of.
        if (flag == null) {
            return rayCast(world, source, start, end, blockFilter, entityFilter);
        }
        // The set passed here is never empty.
        return rayCast(world, source, start, end, blockFilter, entityFilter, EnumSet.of(flag, flags));
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end,
            boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators) {
        // The raw Predicate cast makes this an unchecked call. Both filters are null, meaning no
        // filtering.
        return rayCast(world, source, start, end, (Predicate) null, null, blockHitFluidSource,
                blockIgnoreNonSolid,
                blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end) {
        // This uses no filters and all options off.
        return rayCast(world, source, start, end, false, false, false, false, false);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end, Set<RayCastFlag> flags) {
        // Both filters are null here. A null set means defaults.
        return rayCast(world, source, start, end, (Predicate) null, null, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // Both filters are null here. A null flag means defaults.
        return rayCast(world, source, start, end, (Predicate) null, null, flag, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter,
            Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid,
            boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        // A null source means no entity is skipped on identity.
        return rayCast(world, null, start, end, blockFilter, entityFilter, blockHitFluidSource,
                blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter,
            Predicate<Entity> entityFilter) {
        // This uses no source and all options off.
        return rayCast(world, start, end, blockFilter, entityFilter, false, false, false, false, false);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter,
            Predicate<Entity> entityFilter, Set<RayCastFlag> flags) {
        // This uses no source, and the flags are read by the Set overload.
        return rayCast(world, null, start, end, blockFilter, entityFilter, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter,
            Predicate<Entity> entityFilter, RayCastFlag flag, RayCastFlag... flags) {
        // This uses no source, and the flags are read by the varargs overload.
        return rayCast(world, null, start, end, blockFilter, entityFilter, flag, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators) {
        // This uses no source and no filters, with the given options.
        return rayCast(world, start, end, (Predicate) null, null, blockHitFluidSource, blockIgnoreNonSolid,
                blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end) {
        // This uses no source, no filters, and defaults.
        return rayCast(world, start, end, false, false, false, false, false);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Set<RayCastFlag> flags) {
        // This uses no source and no filters. A null set means defaults.
        return rayCast(world, null, start, end, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, RayCastFlag flag, RayCastFlag... flags) {
        // This uses no source and no filters. A null flag means defaults.
        return rayCast(world, null, start, end, flag, flags);
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Entity source, Vector start, Vector end, RayCastInfo info) {
        // Every part of info is used here: both filters and the flags. info must not be null.
        return rayCast(world, source, start, end, info.getBlockFilter(), info.getEntityFilter(), info.getFlags());
    }

    /**
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, RayCastInfo info) {
        // This is the same as the source-taking variant, but with no entity ignored.
        return rayCast(world, start, end, info.getBlockFilter(), info.getEntityFilter(), info.getFlags());
    }

    // rayCastAll

    /**
     * Similar to
     * {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)},
     * except that the returned iterator may provide more than one {@link RayCastHit}.
     * 
     * @see {@link #rayCast(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public abstract Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators);

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        // All five options are off.
        return rayCastAll(world, source, start, end, blockFilter, entityFilter, false, false, false, false, false);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> flags) {
        // A null or empty set means all options are off.
        if (flags == null || flags.isEmpty()) {
            return rayCastAll(world, source, start, end, blockFilter, entityFilter);
        }
        // Block flags and entity flags are taken from the same set.
        return rayCastAll(world, source, start, end, blockFilter, entityFilter,
                flags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
                flags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID), flags.contains(RayCastFlag.BLOCK_HIGH_DETAIL),
                flags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
                flags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS));
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag flag, RayCastFlag... flags) {
        // A null first flag means defaults. A null in the varargs throws NullPointerException
        // inside EnumSet.of.
        if (flag == null) {
            return rayCastAll(world, source, start, end, blockFilter, entityFilter);
        }
        // The set passed here is never empty.
        return rayCastAll(world, source, start, end, blockFilter, entityFilter, EnumSet.of(flag, flags));
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail,
            boolean entityHitNonCollidable, boolean entityHitSpectators) {
        // The raw cast makes this an unchecked call. Both filters are null, meaning no filtering.
        return rayCastAll(world, source, start, end, (Predicate) null, null, blockHitFluidSource,
                blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end) {
        // This uses no filters and defaults.
        return rayCastAll(world, source, start, end, false, false, false, false, false);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            Set<RayCastFlag> flags) {
        // Both filters are null here. A null set means defaults.
        return rayCastAll(world, source, start, end, (Predicate) null, null, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            RayCastFlag flag, RayCastFlag... flags) {
        // Both filters are null here. A null flag means defaults.
        return rayCastAll(world, source, start, end, (Predicate) null, null, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators) {
        // A null source means no entity is excluded on identity.
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, blockHitFluidSource,
                blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        // This uses no source and defaults.
        return rayCastAll(world, start, end, blockFilter, entityFilter, false, false, false, false, false);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> flags) {
        // This uses no source, and the flags are read by the Set overload.
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag flag, RayCastFlag... flags) {
        // This uses no source, and the flags are read by the varargs overload.
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable,
            boolean entityHitSpectators) {
        // This uses no source and no filters, with the given options.
        return rayCastAll(world, start, end, (Predicate) null, null, blockHitFluidSource, blockIgnoreNonSolid,
                blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end) {
        // This uses no source, no filters, and defaults.
        return rayCastAll(world, start, end, false, false, false, false, false);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Set<RayCastFlag> flags) {
        // This uses no source and no filters. A null set means defaults.
        return rayCastAll(world, null, start, end, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, RayCastFlag flag,
            RayCastFlag... flags) {
        // This uses no source and no filters. A null flag means defaults.
        return rayCastAll(world, null, start, end, flag, flags);
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Entity source, Vector start, Vector end,
            RayCastInfo info) {
        // Both filters and the flags come from info. info must not be null.
        return rayCastAll(world, source, start, end, info.getBlockFilter(), info.getEntityFilter(),
                info.getFlags());
    }

    /**
     * 
     * @see {@link #rayCastAll(World, Entity, Vector, Vector, Predicate, Predicate, Set)}
     */
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, RayCastInfo info) {
        // This is the same as the source-taking variant, but with no entity ignored.
        return rayCastAll(world, start, end, info.getBlockFilter(), info.getEntityFilter(), info.getFlags());
    }
}
