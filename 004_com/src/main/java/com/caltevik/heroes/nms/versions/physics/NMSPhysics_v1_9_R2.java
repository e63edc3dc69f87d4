package com.caltevik.heroes.nms.versions.physics;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_9_R2;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_9_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_9_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_9_R2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;
import net.minecraft.server.v1_9_R2.BlockFluids;
import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.Entity;
import net.minecraft.server.v1_9_R2.IBlockData;
import net.minecraft.server.v1_9_R2.IEntitySelector;
import net.minecraft.server.v1_9_R2.MovingObjectPosition;
import net.minecraft.server.v1_9_R2.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * Version-bound physics backend: turns Bukkit worlds, entities, blocks and vectors into their
 * native handles and does volume queries and block, entity or combined ray-casts on them.
 */
public class NMSPhysics_v1_9_R2 extends NMSPhysics {
    /**
     * Unit cube at the origin, shifted to a block's position before its detailed collision boxes
     * are gathered.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    /**
     * Most blocks a single block ray-cast may step through before it throws instead of returning,
     * so very long rays fail loudly rather than walking without end.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * Entities for which this predicate is false count as spectators; every spectator exclusion in
     * this class goes through it.
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;

    /**
     * Creates a new NMS vector from a Bukkit vector
     *
     * @param v The Bukkit vector
     * @return A newly created NMS Vec3D from the given Bukkit vector
     */
    public static Vec3D vecBukkitToNms(Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Creates a new Bukkit vector from an NMS vector
     *
     * @param v The NMS vector
     * @return A newly created Bukkit vector from the given NMS vector
     */
    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.x, v.y, v.z);
    }

    /**
     * Creates a new Bukkit entity list from an NMS entity list
     *
     * @param nmsEntities The NMS entity list
     * @return The Bukkit entity list
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    /**
     * Creates a BlockIterator along the ray from the start to the end location.
     * Note that the end vector is modified.
     *
     * @param world The world for the ray-cast
     * @param start The start location
     * @param end   The end location
     * @return A newly created block iterator for the given ray-cast
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        // subtract changes end itself, so after this call end holds the direction from start, not
        // the end point; the NMS overload below passes a fresh Vector, so its callers are
        // unaffected.
        Vector ray = end.subtract(start);
        // The length is padded by half a block and rounded up so the block holding the end point
        // is still visited, e.g. a ray of length 10 gives ceil(10.5) = 11 blocks of reach.
        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * Creates a BlockIterator along the ray from the NMS start to the NMS end location
     *
     * @param nmsWorld The NMS world for the ray-cast
     * @param nmsStart The NMS start location vector
     * @param nmsEnd   The NMS end location vector
     * @return A newly created block iterator for the given ray-cast
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_9_R2.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        // The Bukkit vectors made here are new objects, so the mutation of the end vector in the
        // other overload never reaches the caller's Vec3D.
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    /**
     * Creates a new generic AxisAligned bounding box based on the minimum and maximum coordinates
     *
     * @param x1 Min X
     * @param y1 Min Y
     * @param z1 Min Z
     * @param x2 Max X
     * @param y2 Max Y
     * @param z2 Max Z
     * @return A newly created generic AxisAligned based on the min and max coordinates
     */
    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_9_R2.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Creates a new generic AxisAligned bounding box from an entity's native bounding box
     *
     * @param entity The entity to fetch the native (bounding box) from
     * @return A newly created generic AxisAligned from the entity's bounding box
     */
    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The cast assumes a CraftBukkit entity; any other Entity implementation throws
        // ClassCastException.
        return AABB_v1_9_R2.createGeneric((((CraftEntity) entity).getHandle()).getBoundingBox());
    }

    /**
     * Returns whether the Bukkit entity is natively collidable (isCollidable)
     *
     * @param entity The entity to fetch the native (isCollidable)
     * @return Whether the entity is natively collidable
     */
    @Override
    public boolean isEntityCollidable(org.bukkit.entity.Entity entity) {
        return isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }

    /**
     * Returns whether the NMS entity is natively collidable
     *
     * @param nmsEntity The entity to fetch the native (isCollidable) from
     * @return Whether the entity is natively collidable
     */
    private boolean isEntityCollidableRaw(Entity nmsEntity) {
        return nmsEntity.isCollidable();
    }

    /**
     * Creates a new spherical collider volume
     *
     * @param cX     The center X coordinate
     * @param cY     The center Y coordinate
     * @param cZ     The center Z coordinate
     * @param radius The radius of the sphere
     * @return A newly created spherical collider volume based on the given center and radius
     */
    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_9_R2(cX, cY, cZ, radius);
    }

    /**
     * Creates a new capsule collider volume
     *
     * @param x1     X coordinate of the first center point of the capsule sphere
     * @param y1     Y coordinate of the first center point of the capsule sphere
     * @param z1     Z coordinate of the first center point of the capsule sphere
     * @param x2     X coordinate of the second center point of the capsule sphere
     * @param y2     Y coordinate of the second center point of the capsule sphere
     * @param z2     Z coordinate of the second center point of the capsule sphere
     * @param radius The radius of the capsule
     * @return A newly created capsule collider volume
     */
    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_9_R2(x1, y1, z1, x2, y2, z2, radius);
    }

    /**
     * Returns a list of entities inside a collider volume within a world. This check is also able to perform a precise
     * collision check if the volume is inherently not an axis aligned bounding box and the collision should be accurate.
     *
     * @param world The world to search in
     * @param source The optional source entity, can be null
     * @param volume The volume to determine whether there is a hit
     * @param filter An optional filter for the entities to consider, can be null
     * @param includeSpectators Whether spectators are allowed to hit
     * @return The list of entities inside the volume
     */
    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source,
                                                         ColliderVolume volume, final Predicate<org.bukkit.entity.Entity> filter,
                                                         boolean includeSpectators) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null; the native entity query is then not given an entity
        // of its own to leave out.
        final Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // Every volume given here must come from this backend, since it is cast to the
        // version-specific base class.
        final BaseColliderVolume_v1_9_R2 baseVolume = (BaseColliderVolume_v1_9_R2) volume;
        // Entities are first gathered by the volume's bounding box; for an AABB volume that box is
        // the exact shape, so only the caller's filter is left to run.
        List<Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(),
                baseVolume instanceof AABB_v1_9_R2 ?
                        (filter != null ? new Predicate<Entity>() {
                            @Override
                            public boolean apply(Entity entity) {
                                return filter.apply(entity.getBukkitEntity());
                            }
                        } : Predicates.<Entity>alwaysTrue())
                        :
                        (filter != null ? new Predicate<Entity>() {
                            @Override
                            public boolean apply(Entity entity) {
                                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) &&
                                       filter.apply(entity.getBukkitEntity());
                            }
                        } : new Predicate<Entity>() {
                            @Override
                            public boolean apply(Entity entity) {
                                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                            }
                        }), includeSpectators);
        return entityListNmsToBukkit(nmsEntities);
    }

    /**
     * Returns a list of native entities inside an axis aligned bounding box volume within a world
     *
     * @param nmsWorld The native world
     * @param nmsSource The optional native source entity, can be null
     * @param nmsAABB The axis aligned bounding box
     * @param nmsFilter The optional native filter to only take specific entities into account, can be null
     * @param includeSpectators Whether to include spectators
     * @return The list of native entities inside the volume
     */
    private List<Entity> getEntitiesInAABB(net.minecraft.server.v1_9_R2.World nmsWorld, Entity nmsSource,
                                          AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter, boolean includeSpectators) {
        // When spectators are excluded, the spectator check runs first and wraps any given filter,
        // so a caller's filter never sees a spectator.
        if (!includeSpectators) {
            if (nmsFilter != null) {
                final Predicate<Entity> baseFilter = nmsFilter;
                nmsFilter = new Predicate<Entity>() {
                    @Override
                    public boolean apply(Entity entity) {
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            } else {
                // With no caller filter the spectator check is the whole filter; with spectators
                // included and no filter, null is passed on unchanged.
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    /**
     * Ray-cast from a start location to an end location to determine the first hit block.
     *
     * @param world The world the ray-cast is in
     * @param start The start location
     * @param end The end location
     * @param filter A filter to only consider certain blocks
     * @param hitFluidSource Whether the fluid can be seen as a hit material
     * @param ignoreNonSolid Whether non-solid blocks are ignored based on collision
     * @param highDetail    Whether a high detail ray-cast is performed, doing intersection checks
     *                      on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @return The resulting ray-cast hitbox, or null if the ray-cast didn't end up hitting anything
     */
    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, final Predicate<Block> filter,
                                    boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_9_R2(mop) : null;
    }

    /**
     * Ray-cast from a start location to an end location to determine the first hit block.
     *
     * @param nmsWorld       The world the ray-cast is in (NMS)
     * @param nmsStart       The start location (NMS)
     * @param nmsEnd         The end location (NMS)
     * @param filter         A filter to only consider certain blocks
     * @param hitFluidSource Whether the fluid can be seen as a hit material
     * @param ignoreNonSolid Whether non-solid blocks are ignored based on collision
     * @param highDetail     Whether a high detail ray-cast is performed, doing intersection checks
     *                       on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @return The resulting ray-cast hitbox (NMS), or null if the ray-cast didn't end up hitting anything
     */
    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_9_R2.World nmsWorld, Vec3D nmsStart,
                                                  Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // A null filter means every block on the ray is tested.
        if (filter == null) {
            filter = Predicates.alwaysTrue();
        }
        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        // Stops at the first block whose own ray-cast hits, so the result is the nearest hit block
        // in the order the BlockIterator walks.
        while (mop == null && iterator.hasNext()) {
            Block block = iterator.next();
            if (filter.apply(block)) {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }
            // The count includes blocks the filter skipped, so a filter that rejects many blocks
            // does not lengthen the reach past the limit.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
        }
        return mop;
    }

    /**
     * Ray-cast from a start location to an end location to determine all the blocks that are being hit in-line
     *
     * @param world          The world the ray-cast is in
     * @param start          The start location
     * @param end            The end location
     * @param filter         A filter to only consider certain blocks
     * @param hitFluidSource Whether the fluid can be seen as a hit material
     * @param ignoreNonSolid Whether non-solid blocks are ignored based on collision
     * @param highDetail     Whether a high detail ray-cast is performed, doing intersection checks
     *                       on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @return An Iterator that sequentially calculates the hit blocks, in-line with the ray
     */
    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end,
                                                 final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        return new Iterator<RayCastHit>() {
            // Each returned iterator owns its own block walker, so several calls do not share
            // state.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(),
                    vecBukkitToNms(start), vecBukkitToNms(end), filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Throws NoSuchElementException once the blocks are used up, as the Iterator
                // contract requires.
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_9_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Ray-cast from a start location to an end location to determine if a specific block is being hit
     *
     * @param block          The block to ray-cast
     * @param start          The start location
     * @param end            The end location
     * @param hitFluidSource Whether the fluid can be seen as a hit material
     * @param ignoreNonSolid Whether non-solid blocks are ignored based on collision
     * @param highDetail     Whether a high detail ray-cast is performed, doing intersection checks
     *                       on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @return The resulting ray-cast hitbox, or null if the ray-cast didn't end up hitting anything
     */
    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_9_R2(mop) : null;
    }

    /**
     * Ray-cast from a start location to an end location to determine if a specific block is being hit
     *
     * @param nmsWorld       The world the ray-cast is in (NMS)
     * @param position       The location of the block (NMS)
     * @param nmsStart       The start location (NMS)
     * @param nmsEnd         The end location (NMS)
     * @param hitFluidSource Whether the fluid can be seen as a hit material
     * @param ignoreNonSolid Whether non-solid blocks are ignored based on collision
     * @param highDetail     Whether a high detail ray-cast is performed, doing intersection checks
     *                       on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @return The resulting ray-cast hitbox (NMS), or null if the ray-cast didn't end up hitting anything
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_9_R2.World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd,
                                                 boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_9_R2.Block nmsBlock = data.getBlock();
        MovingObjectPosition mop = null;
        // A non-null result here is what this method treats as a solid block; the same flag
        // decides whether the detailed box test is used.
        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;
        // Fluids get a looser rule: they are tested if the first check passes or if they are
        // solid. Other blocks must pass the first check and also, when ignoreNonSolid is set, be
        // solid.
        if (nmsBlock instanceof BlockFluids ?
                nmsBlock.a(data, hitFluidSource) || solidBlock :
                nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock)) {
            // The detailed test only makes sense for solid blocks, which give collision boxes;
            // everything else uses the block's own ray trace.
            if (solidBlock && highDetail) {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            } else {
                mop = nmsBlock.a(data, nmsWorld, position, nmsStart, nmsEnd);
            }
        }
        return mop;
    }

    /**
     * Ray-cast from a start location to an end location to determine if a specific block is being hit.
     * The high detail check intersects the raw AxisAlignedBoundingBoxes of the block with the ray-cast.
     *
     * @param nmsWorld The NMS world the block is in
     * @param position The NMS location of the block
     * @param nmsStart The NMS start location
     * @param nmsEnd The NMS end location
     * @return The resulting high-detail moving object position resulting from the ray-cast
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_9_R2.Block nmsBlock, net.minecraft.server.v1_9_R2.World nmsWorld,
                                                        BlockPosition position, IBlockData data, Vec3D nmsStart, Vec3D nmsEnd) {
        // The unit cube moved to the block's position is the area inside which the block's
        // collision boxes are collected.
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(position.getX(), position.getY(), position.getZ());
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        nmsBlock.a(data, nmsWorld, position, nmsAABBFullBlock, highDetailBounds, null);
        MovingObjectPosition closestMop = null;
        for (AxisAlignedBB nmsAABB : highDetailBounds) {
            MovingObjectPosition mop = nmsAABB.a(nmsStart, nmsEnd);
            // A block can give several boxes, such as stairs; the hit nearest the start wins, and
            // ties keep the box found first.
            if (mop != null && (closestMop == null || nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos))) {
                closestMop = mop;
            }
        }
        if (closestMop != null) {
            // A box hit carries no block data, so it is rebuilt as a BLOCK hit that keeps its
            // point and face and adds the block position.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK, closestMop.pos, closestMop.direction, position);
        }
        return closestMop;
    }

    /**
     * Ray-cast from a start location to an end location to determine the first hit entity.
     *
     * @param world The world the ray-cast is in
     * @param source The optional source entity that initiated the ray-cast, can be null
     * @param start The start location
     * @param end The end location
     * @param filter An optional filter for the entities to consider, can be null
     * @param hitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param hitSpectators Whether spectators are allowed to hit
     * @return The resulting ray-cast hitbox, or null if the ray-cast didn't end up hitting anything
     */
    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, final Predicate<org.bukkit.entity.Entity> filter,
                                      boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_9_R2(mop) : null;
    }

    /**
     * Ray-cast from a start location to an end location to determine the first hit entity.
     *
     * @param nmsWorld The NMS world the ray-cast is in
     * @param nmsSource The optional source NMS entity that initiated the ray-cast, can be null
     * @param nmsStart The NMS start location
     * @param nmsEnd The NMS end location
     * @param filter An optional filter for the entities to consider, can be null
     * @param hitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param hitSpectators Whether spectators are allowed to hit
     * @return The resulting NMS ray-cast hit moving object position, or null if the ray-cast didn't end up hitting anything
     */
    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_9_R2.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd,
                                                   Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        // Only entities whose boxes touch the box spanned by start and end can be hit, so that set
        // is gathered before each one is tested exactly.
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        // Starting from Double.MAX_VALUE means any real hit is closer; with no hits the result
        // stays null.
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities) {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
            if (mop != null) {
                double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                                    NumberConversions.square(mop.pos.y - nmsStart.y) +
                                    NumberConversions.square(mop.pos.z - nmsStart.z);
                // Strict less-than keeps the entity met first when two hits are the same distance
                // away.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }
        return closestMop;
    }

    /**
     * Gets all entities inside a start and end location bounding box point set
     *
     * @param nmsWorld The NMS world the ray-cast and entities are in
     * @param nmsSource The optional NMS source entity that initiated the ray-cast, can be null
     * @param nmsStart The NMS start location
     * @param nmsEnd The NMS end location
     * @param filter An optional filter for the entities to consider, can be null
     * @param hitSpectators Whether spectators are allowed to hit
     * @return The list of NMS entities inside the bounding box
     */
    private List<Entity> getEntitiesInRayBounds(net.minecraft.server.v1_9_R2.World nmsWorld, Entity nmsSource,
                                     Vec3D nmsStart, Vec3D nmsEnd, final Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators) {
        // Start and end are opposite corners of this box; a ray along an axis gives a flat box of
        // zero width.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        // The Bukkit-level filter is wrapped to act on native entities; null stays null so
        // getEntitiesInAABB can fall back to the spectator check alone.
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, filter != null ? new Predicate<Entity>() {
            @Override
            public boolean apply(Entity entity) {
                return filter.apply(entity.getBukkitEntity());
            }
        } : null, hitSpectators);
    }

    /**
     * Ray-cast from a start location to an end location to determine all the entities that are being hit in-line
     *
     * @param world The world the ray-cast is in
     * @param source The optional source entity that initiated the ray-cast, can be null
     * @param start The start location
     * @param end The end location
     * @param filter An optional filter for the entities to consider, can be null
     * @param hitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param hitSpectators Whether spectators are allowed to hit
     * @return An Iterator over the hit entities, ordered by distance from the start
     */
    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final org.bukkit.entity.Entity source, final Vector start,
                                                   final Vector end, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        return new Iterator<RayCastHit>() {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(),
                    source != null ? ((CraftEntity) source).getHandle() : null,
                    vecBukkitToNms(start), vecBukkitToNms(end), filter, hitNonCollidable, hitSpectators);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // The list of hits is built and sorted when the iterator is made, so entities that
                // move afterwards are not seen again.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_9_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Ray-cast from a start location to an end location to determine if a specific entity is being hit
     *
     * @param entity The entity to ray-cast
     * @param start The start location
     * @param end The end location
     * @param hitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param hitSpectators Whether spectators are allowed to hit
     * @return The resulting ray-cast hitbox, or null if the ray-cast didn't end up hitting anything
     */
    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_9_R2(mop) : null;
    }

    /**
     * Ray-cast from a start location to an end location to determine if a specific entity is being hit
     *
     * @param nmsEntity The entity to ray-cast
     * @param nmsStart The start location
     * @param nmsEnd The end location
     * @param hitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param hitSpectators Whether spectators are allowed to hit
     * @return The resulting ray-cast hitbox (NMS), or null if the ray-cast didn't end up hitting anything
     */
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators) {
        MovingObjectPosition mop = null;
        // An entity is tested only if it may be hit despite being non-collidable and despite being
        // a spectator; either flag set to true turns its check off.
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity)) &&   // Handle non-collidable entities
            (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity))) {   // Handle spectators
            // The hit is taken against the entity's current bounding box, the same box used to
            // find candidates.
            mop = nmsEntity.getBoundingBox().a(nmsStart, nmsEnd);
            if (mop != null) {
                // The box hit has no entity attached, so its type and entity are set here so
                // callers can tell it from a block hit.
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }
        return mop;
    }

    /**
     * Ray-cast from a start location to an end location to determine the first collidable thing it hits.
     * The ray-cast will collide with collidable blocks and entities. Entities are only checked up to the first
     * hit block, and an entity hit takes precedence over the block hit. To check all the collision options,
     * see {@link #rayCastAll(World, org.bukkit.entity.Entity, Vector, Vector, Predicate, Predicate, boolean, boolean, boolean, boolean, boolean)}
     *
     * @param world             The world the ray-cast is in
     * @param source            The optional source entity that initiated the ray-cast, can be null
     * @param start             The start location
     * @param end               The end location
     * @param blockFilter       A filter to only consider certain blocks
     * @param entityFilter      An optional filter for the entities to consider, can be null
     * @param blockHitFluidSource    Whether the fluid can be seen as a hit material
     * @param blockIgnoreNonSolid    Whether non-solid blocks are ignored based on collision
     * @param blockHighDetail        Whether a high detail ray-cast is performed, doing intersection checks
     *                               on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @param entityHitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param entityHitSpectators    Whether spectators are allowed to hit
     * @return The resulting ray-cast hitbox, or null if the ray-cast didn't end up hitting anything
     */
    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter,
                              Predicate<org.bukkit.entity.Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail,
                              boolean entityHitNonCollidable, boolean entityHitSpectators) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Blocks go first so their hit can shorten the ray for the entity search.
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        if (blockMop != null) {
            // Cutting the ray at the block hit point means entities behind the first block are
            // never tested, so any entity hit left is no farther than the block.
            nmsEnd = blockMop.pos;
        }
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        // An entity hit takes precedence; the block hit is returned only when no entity lies
        // between start and that block.
        return entityMop != null ? new RayCastHit_v1_9_R2(entityMop) : (blockMop != null ? new RayCastHit_v1_9_R2(blockMop) : null);
    }

    /**
     * Ray-cast from a start location to an end location to determine all the collidable things it hits in-line.
     * The ray-cast will collide with collidable blocks and entities, returned in order of distance from the start.
     *
     * @param world             The world the ray-cast is in
     * @param source            The optional source entity that initiated the ray-cast, can be null
     * @param start             The start location
     * @param end               The end location
     * @param blockFilter       A filter to only consider certain blocks
     * @param entityFilter      An optional filter for the entities to consider, can be null
     * @param blockHitFluidSource    Whether the fluid can be seen as a hit material
     * @param blockIgnoreNonSolid    Whether non-solid blocks are ignored based on collision
     * @param blockHighDetail        Whether a high detail ray-cast is performed, doing intersection checks
     *                               on any of the bounding boxes that are defined for this block (slower than a normal ray-cast)
     * @param entityHitNonCollidable Whether entities that are by default or extraordinarily non-collidable can be hit
     * @param entityHitSpectators    Whether spectators are allowed to hit
     * @return An Iterator that sequentially calculates the hit objects in-line, whether it is a block or an entity
     */
    @Override
    public Iterator<RayCastHit> rayCastAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<Block> blockFilter,
                                           final Predicate<org.bukkit.entity.Entity> entityFilter, final boolean blockHitFluidSource, final boolean blockIgnoreNonSolid, final boolean blockHighDetail,
                                           final boolean entityHitNonCollidable, final boolean entityHitSpectators) {
        net.minecraft.server.v1_9_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Blocks and entities have separate iterators, each ordered by distance from the start,
        // and are merged below.
        BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter,
                blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        // The entity iterator gathers and sorts all entity hits at once here, while blocks are
        // found lazily as the merge asks for them.
        EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        return new Iterator<RayCastHit>() {
            // One waiting block hit and one waiting entity hit are kept; the nearer of the two is
            // handed out and only that side is refilled.
            private MovingObjectPosition blockMop;
            // Squared distance of blockMop from the start, worked out once when the block is
            // fetched.
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                // A hit already found but not taken is kept, so calling hasNext more than once
                // never skips a hit.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                if (hasNext()) {
                    MovingObjectPosition next = currentMop;
                    // Clearing the slot makes the next hasNext look for a fresh hit.
                    currentMop = null;
                    return new RayCastHit_v1_9_R2(next);
                } else {
                    throw new NoSuchElementException("iterator next");
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            private boolean findNext() {
                // Each side is refilled only when its slot is empty, so a hit that lost the
                // comparison waits for the next round.
                if (blockMop == null && blockIterator.hasNext()) {
                    blockMop = blockIterator.next();
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.x - nmsStart.x) +
                                             NumberConversions.square(blockMop.pos.y - nmsStart.y) +
                                             NumberConversions.square(blockMop.pos.z - nmsStart.z);
                }
                if (hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }
                if (blockMop != null) {
                    if (hitEntity != null) {
                        // Strict less-than sends equal distances to the entity, the same order
                        // rayCast uses.
                        if (currentBlockDistanceSq < hitEntity.getDistanceSquared()) {
                            selectBlock();
                        } else {
                            selectEntity();
                        }
                    } else {
                        selectBlock();
                    }
                } else if (hitEntity != null) {
                    selectEntity();
                } else {
                    // Both sides are used up, so iteration is over.
                    return false;
                }
                return true;
            }

            private void selectBlock() {
                currentMop = blockMop;
                blockMop = null;
            }

            private void selectEntity() {
                currentMop = hitEntity.getMovingObjectPosition();
                hitEntity = null;
            }
        };
    }

    /**
     * Iterator over the blocks hit along a ray, in order from the start location
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_9_R2.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        private MovingObjectPosition currentMop;
        private Block block;
        /**
         * Counts every block stepped through across all findNext calls, so the limit covers the
         * whole ray, not each hit.
         */
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_9_R2.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, final Predicate<Block> filter,
                                    boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter is replaced up front so findNext never has to check for it.
            this.filter = filter != null ? filter : Predicates.<Block>alwaysTrue();
        }

        @Override
        public boolean hasNext() {
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next() {
            if (hasNext()) {
                MovingObjectPosition next = currentMop;
                currentMop = null;
                return next;
            } else {
                throw new NoSuchElementException("iterator next");
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }

        /**
         * Moves on past blocks that miss until one hits; it returns false once the walker is empty
         * and leaves currentMop null.
         */
        private boolean findNext() {
            while (iterator.hasNext()) {
                block = iterator.next();
                if (filter.apply(block)) {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
                    if (currentMop != null) {
                        return true;
                    }
                }
                // Throws once BLOCK_ITERATION_LIMIT blocks have been stepped through, even if
                // earlier hits were already returned.
                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
            return false;
        }
    }

    /**
     * Iterator over the entities hit by a ray, ordered by distance from the start location
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_9_R2.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd,
                                     Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
            // The TreeSet keeps hits sorted by squared distance through HitEntity.compareTo.
            TreeSet<HitEntity> hitEntities = new TreeSet<>();
            for (Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
                if (mop != null) {
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                            NumberConversions.square(mop.pos.y - nmsStart.y) +
                            NumberConversions.square(mop.pos.z - nmsStart.z);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            iterator = hitEntities.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public HitEntity next() {
            return iterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Tuple class to hold a MovingObjectPosition and an entity distance (squared), used for collecting all entities in-line
     */
    private static class HitEntity implements Comparable<HitEntity> {
        private final MovingObjectPosition mop;
        private final double distanceSq;

        public HitEntity(MovingObjectPosition mop, double distanceSq) {
            this.mop = mop;
            this.distanceSq = distanceSq;
        }

        public MovingObjectPosition getMovingObjectPosition() {
            return this.mop;
        }

        public double getDistanceSquared() {
            return this.distanceSq;
        }

        @Override
        public int compareTo(HitEntity o) {
            // Orders by distance; hits at equal distance are ordered by entity id so both are kept.
            int result = Double.compare(this.distanceSq, o.distanceSq);
            return result != 0 ? result : Integer.compare(this.mop.entity.getId(), o.mop.entity.getId());
        }
    }
}
