/*
 * Runs the plugin's physics queries against the v1_10_R1 server internals. Bukkit worlds, entities
 * and vectors are unwrapped to their internal handles, the query runs there, and results come back
 * as RayCastHit objects or Bukkit entity lists. Volume queries fetch the entities overlapping a
 * volume's bounding box, and for shapes other than boxes they then test each candidate against the
 * exact shape. Block casts walk the blocks along the segment with a Bukkit BlockIterator, up to
 * BLOCK_ITERATION_LIMIT blocks, and entity casts test every entity inside the box spanned by the
 * segment. The combined cast shortens the ray to the first block hit before it searches for
 * entities, while the iterator forms merge lazy block hits with distance-sorted entity hits.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_10_R1;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_10_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_10_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_10_R1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.server.v1_10_R1.AxisAlignedBB;
import net.minecraft.server.v1_10_R1.BlockFluids;
import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.Entity;
import net.minecraft.server.v1_10_R1.IBlockData;
import net.minecraft.server.v1_10_R1.IEntitySelector;
import net.minecraft.server.v1_10_R1.MovingObjectPosition;
import net.minecraft.server.v1_10_R1.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * The class holds no instance fields, so every query depends only on its arguments and the static
 * constants below.
 */
public class NMSPhysics_v1_10_R1 extends NMSPhysics {
    /**
     * Unit cube at the origin. High-detail casts move it to a block's position and use it as the
     * region in which the block's collision boxes are gathered.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);

    /**
     * Limit on the blocks one block cast, or one block iterator, may visit; reaching it throws a
     * RuntimeException instead of returning a result. Blocks rejected by the filter also count
     * toward it.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * When spectators are not wanted, an entity must pass this predicate to be returned by
     * getEntitiesInAABB or hit by rayCastEntityRaw.
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;

    //----------------------------------------------------------------------------------------------------------------|
    //-- Conversion methods ------------------------------------------------------------------------------------------|
    //----------------------------------------------------------------------------------------------------------------|

    public static Vec3D vecBukkitToNms(Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.x, v.y, v.z);
    }

    /**
     * Replaces each internal entity with its Bukkit wrapper and keeps the list order; the new list
     * is sized up front to the input length.
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    //----------------------------------------------------------------------------------------------------------------|
    //-- Utility methods ---------------------------------------------------------------------------------------------|
    //----------------------------------------------------------------------------------------------------------------|

    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        Vector ray = end.subtract(start);
        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * The Bukkit vectors built here are new objects, so the in-place subtraction in the other
     * overload leaves the caller's points unchanged.
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_10_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    //----------------------------------------------------------------------------------------------------------------|
    //-- Creation methods --------------------------------------------------------------------------------------------|
    //----------------------------------------------------------------------------------------------------------------|

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_10_R1.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The cast requires a CraftEntity; the result wraps the internal entity's current bounding
        // box.
        return AABB_v1_10_R1.createGeneric(((CraftEntity)entity).getHandle().getBoundingBox());
    }

    @Override
    public boolean isEntityCollidable(org.bukkit.entity.Entity entity) {
        return isEntityCollidableRaw(((CraftEntity)entity).getHandle());
    }

    private boolean isEntityCollidableRaw(Entity nmsEntity) {
        return nmsEntity.isCollidable();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_10_R1(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_10_R1(x1, y1, z1, x2, y2, z2, radius);
    }

    //----------------------------------------------------------------------------------------------------------------|
    //-- Query methods -----------------------------------------------------------------------------------------------|
    //----------------------------------------------------------------------------------------------------------------|

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source, ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter, boolean includeSpectators) {
        // Both casts require CraftBukkit instances; a null source stays null and is passed to the
        // internal query.
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;

        // The volume must come from this version's factories. Its bounding box serves as the
        // coarse region for the world query.
        BaseColliderVolume_v1_10_R1 baseVolume = (BaseColliderVolume_v1_10_R1)volume;
        // For an AABB volume the bounds query is already exact, so only the caller's filter
        // applies, or accept-all when there is none. For spheres, capsules and other shapes, each
        // candidate must also pass overlapsWithAABB on its own bounding box, and the caller's
        // filter runs only after that overlap test passes.
        List<Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), baseVolume instanceof AABB_v1_10_R1 ?
                        filter != null ?
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        return filter.apply(entity.getBukkitEntity());
                                    }
                                } :
                                Predicates.alwaysTrue() :
                        filter != null ?
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) && filter.apply(entity.getBukkitEntity());
                                    }
                                } :
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                                    }
                                },
                includeSpectators);
        // The Bukkit list follows the order the world query returned.
        return entityListNmsToBukkit(nmsEntities);
    }

    /**
     * When spectators are excluded, the spectator predicate is combined with any filter and
     * checked first, so the filter only sees entities that pass it. When spectators are included,
     * the filter goes through unchanged and may be null.
     */
    private List<Entity> getEntitiesInAABB(net.minecraft.server.v1_10_R1.World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter, boolean includeSpectators) {
        if (!includeSpectators) {
            if (nmsFilter != null) {
                final Predicate<Entity> baseFilter = nmsFilter;
                nmsFilter = new Predicate<Entity>() {
                    @Override
                    public boolean apply(final Entity entity) {
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            } else {
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    //----------------------------------------------------------------------------------------------------------------|
    //-- Ray-casting methods -----------------------------------------------------------------------------------------|
    //----------------------------------------------------------------------------------------------------------------|

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter,
                                    boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // Converts the world and endpoints for the internal cast; a null result means no block
        // along the segment was hit.
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_10_R1(mop) : null;
    }

    /**
     * Stops at the first block in BlockIterator order whose own cast produces a hit, so the result
     * is the first hit block along the walk. Filtered blocks are skipped but still counted.
     */
    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_10_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // A null filter accepts every block.
        if (filter == null) {
            filter = Predicates.alwaysTrue();
        }

        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        while (mop == null && iterator.hasNext()) {
            Block block = iterator.next();
            if (filter.apply(block)) {
                // BlockIterator yields Bukkit blocks, while the internal cast needs an integer
                // BlockPosition.
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }

            // Every visited block increases the count, whether or not it was filtered out or
            // missed. A segment that crosses 256 blocks therefore reaches the exception.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }
        return mop;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter,
                                                 final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        // Adapts the lazy BlockRayCastIterator, so the block walk only advances when hasNext or
        // next is called. Each internal hit is wrapped as it is returned.
        return new Iterator<RayCastHit>() {
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld)world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end), filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Throws NoSuchElementException once no block hit remains, as
                // BlockRayCastIterator.next does.
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_10_R1(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // Tests only this block, taking its world from the block, with no filter and no iteration
        // limit.
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_10_R1(mop) : null;
    }

    /**
     * Decides from the block's type and the flags whether the block can be hit at all, then casts
     * against its detailed collision boxes or its own ray trace. It returns null when the block is
     * skipped or missed.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_10_R1.World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_10_R1.Block nmsBlock = data.getBlock();

        // Check source filter
        MovingObjectPosition mop = null;
        // True when this overload of a returns anything other than null. The flag feeds both the
        // rule below and the choice of high-detail casting.
        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;
        // Fluid blocks are tested when they match the fluid-source rule or when they have a
        // collision box. Other blocks must match the rule and also be solid unless non-solid
        // blocks are allowed.
        if ((nmsBlock instanceof BlockFluids) ? nmsBlock.a(data, hitFluidSource) || solidBlock :
                nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock)) {
            // Only blocks with that non-null result may use the detailed boxes. Every other tested
            // block, and every block when highDetail is false, uses the block's own ray trace.
            if (solidBlock && highDetail) {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            } else {
                mop = nmsBlock.a(data, nmsWorld, position, nmsStart, nmsEnd);
            }
        }
        return mop;
    }

    /**
     * Gathers the block's collision boxes inside the unit cube moved to the block, casts the
     * segment against each box, and keeps the hit nearest the start by squared distance. For
     * example, with box hits at 2.25 and 4.0 squared from the start, the 2.25 hit is kept.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_10_R1.Block nmsBlock, net.minecraft.server.v1_10_R1.World nmsWorld, BlockPosition position, IBlockData data, Vec3D nmsStart, Vec3D nmsEnd) {
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(position.getX(), position.getY(), position.getZ());
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        // The call fills highDetailBounds; the final argument passes no entity.
        nmsBlock.a(data, nmsWorld, position, nmsAABBFullBlock, highDetailBounds, null);

        MovingObjectPosition closestMop = null;
        for (AxisAlignedBB nmsAABB : highDetailBounds) {
            MovingObjectPosition mop = nmsAABB.b(nmsStart, nmsEnd);
            // The strict less-than keeps the earlier-listed box when two hits are equally far
            // away.
            if (mop != null && (closestMop == null || nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos))) {
                closestMop = mop;
            }
        }

        if (closestMop != null) {
            // The nearest box hit is rebuilt as a BLOCK hit carrying this block's position,
            // keeping that hit's point and face.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK, closestMop.pos, closestMop.direction, position);
        }
        return closestMop;
    }

    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter,
                                      boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        // A null source is allowed and stays null for the world query.
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_10_R1(mop) : null;
    }

    /**
     * Casts against every candidate in the segment's box and keeps the hit with the smallest
     * squared distance from the start. A null result means no candidate was hit, which includes
     * the case of an empty candidate list.
     */
    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_10_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        // Get entities
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);

        // Iterate - Check and find closest entity
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities) {
            // The caller's hitSpectators is passed on, as the entity query already used it.
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
            if (mop != null) {
                double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                // The strict less-than keeps the earlier entity in the list when two hits are
                // equally far away.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }

        return closestMop;
    }

    /**
     * The box has the two endpoints as opposite corners, so candidates are entities whose bounding
     * boxes overlap it. The Bukkit filter is adapted to internal entities, and a null filter stays
     * null, so getEntitiesInAABB may apply only the spectator check.
     */
    private List<Entity> getEntitiesInRayBounds(net.minecraft.server.v1_10_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators) {
        // Calculate ray bounds for entities
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);

        // Get entities
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB,
                filter != null ? new Predicate<Entity>() {
                    @Override
                    public boolean apply(Entity entity) {
                        return filter.apply(entity.getBukkitEntity());
                    }
                } : null,
                hitSpectators);
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<org.bukkit.entity.Entity> filter,
                                                   final boolean hitNonCollidable, final boolean hitSpectators) {
        // Candidates are gathered, cast and sorted when the iterator is created, so the world is
        // queried once and hits come out in ascending distance.
        return new Iterator<RayCastHit>() {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld)world).getHandle(),
                    source != null ? ((CraftEntity)source).getHandle() : null, vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitNonCollidable, hitSpectators);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Throws NoSuchElementException once the sorted list is exhausted.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_10_R1(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators) {
        // Casts against this one entity only, with no filter and no source exclusion.
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_10_R1(mop) : null;
    }

    /**
     * Tests the entity only if it is collidable or hitNonCollidable is set, and only if it passes
     * the spectator check or hitSpectators is set. The box hit is then marked as an ENTITY hit and
     * given the entity, so callers can tell it from a block hit.
     */
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators) {
        MovingObjectPosition mop = null;
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity)) &&
                (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity))) {
            mop = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
            if (mop != null) {
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }
        return mop;
    }

    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                              boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        // A null source stays null for the entity query.
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        // Check block collisions first
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        // Moving the end to the block's hit point limits the entity search to the part of the ray
        // before the block. For example, on a 10-block ray that hits a wall at 4 blocks, only
        // entities within the first 4 blocks are tested.
        if (blockMop != null) {
            nmsEnd = blockMop.pos;
        }

        // Check entities second
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        // An entity hit is preferred whenever there is one, since it lies on the shortened segment
        // and so no farther than the block hit. The block hit is returned only when no entity was
        // hit.
        return entityMop != null ? new RayCastHit_v1_10_R1(entityMop) : blockMop != null ? new RayCastHit_v1_10_R1(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<Block> blockFilter, final Predicate<org.bukkit.entity.Entity> entityFilter,
                                           final boolean blockHitFluidSource, final boolean blockIgnoreNonSolid, final boolean blockHighDetail, final boolean entityHitNonCollidable, final boolean entityHitSpectators) {
        net.minecraft.server.v1_10_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        final Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);

        // Create block and entity iterators
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        // Each step returns whichever of the next block hit and next entity hit is closer
        return new Iterator<RayCastHit>() {
            // Look-ahead block hit not yet returned; the field below holds its squared distance
            // from the start.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;

            // Look-ahead entity hit not yet returned.
            private HitEntity hitEntity;

            // Hit already chosen by findNext and waiting for next. While it is set, repeated
            // hasNext calls do not advance either source.
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                // Throws NoSuchElementException once both sources are used up.
                if (hasNext()) {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_10_R1(next);
                }
                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Refills whichever look-ahead is empty, then moves the nearer of the two into
            // currentMop and keeps the other for a later call. For example, a block at 9.0 squared
            // and an entity at 4.0 squared return the entity first. Equal distances also favour
            // the entity, since a block needs a strictly smaller distance. The method returns
            // false only when both look-aheads and both sources are empty.
            private boolean findNext() {
                if (blockMop == null && blockIterator.hasNext()) {
                    blockMop = blockIterator.next();
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.x - nmsStart.x) + NumberConversions.square(blockMop.pos.y - nmsStart.y) + NumberConversions.square(blockMop.pos.z - nmsStart.z);
                }

                if (hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }

                if (blockMop != null) {
                    if (hitEntity != null) {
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
                    return false;
                }

                return true;
            }

            // Clearing blockMop makes the next findNext pull a fresh block hit.
            private void selectBlock() {
                currentMop = blockMop;
                blockMop = null;
            }

            // Clearing hitEntity makes the next findNext pull the next sorted entity.
            private void selectEntity() {
                currentMop = hitEntity.getMovingObjectPosition();
                hitEntity = null;
            }
        };
    }

    /**
     * Yields each block hit along the segment in BlockIterator order, testing blocks only when
     * another hit is requested. It is a non-static inner class so it can call the enclosing
     * rayCastBlockRaw. Its iteration count persists across calls, so the limit covers the whole
     * iteration, not each hit.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_10_R1.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;

        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        /**
         * Hit found by findNext but not yet returned by next.
         */
        private MovingObjectPosition currentMop;
        /**
         * Last block taken from the walk; only findNext uses it.
         */
        private Block block;
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_10_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;

            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter is replaced by one that accepts every block.
            this.filter = filter != null ? filter : Predicates.alwaysTrue();
        }

        @Override
        public boolean hasNext() {
            // May advance the block walk to find a hit. A cached hit prevents a second advance.
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next() {
            if (hasNext()) {
                MovingObjectPosition next = currentMop;
                currentMop = null;
                return next;
            }
            throw new NoSuchElementException("iterator next");
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }

        /**
         * Skips filtered-out or missed blocks and returns true at the first hit, which is left in
         * currentMop. A hit returns before its block is counted, so only skipped and missed blocks
         * count toward the limit here.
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

                if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }
            return false;
        }
    }

    /**
     * Does all its work in the constructor, which queries candidates, casts each one and sorts the
     * hits. Afterwards it only hands them out in order. It is non-static so it can use the
     * enclosing query and cast methods.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_10_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter,
                                     boolean hitNonCollidable, boolean hitSpectators) {
            // Get entities
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);

            // Iterate - Collect and sort entities by distance
            List<HitEntity> hitEntities = new ArrayList<>();
            for (Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
                if (mop != null) {
                    // Squared distance from the start; it serves both for sorting and for the
                    // comparison with block hits in rayCastAll.
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }

            // Sorts by HitEntity.compareTo, so hits come out nearest first.
            Collections.sort(hitEntities);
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
     * Pairs an entity hit with its squared distance from the ray start, so hits can be sorted and
     * compared with block hits without recomputing the distance.
     */
    private static class HitEntity implements Comparable<HitEntity> {
        private final MovingObjectPosition mop;
        private final double distanceSq;

        public HitEntity(MovingObjectPosition mop, double distanceSq) {
            this.mop = mop;
            this.distanceSq = distanceSq;
        }

        public MovingObjectPosition getMovingObjectPosition() {
            return mop;
        }

        public double getDistanceSquared() {
            return distanceSq;
        }

        @Override
        public int compareTo(HitEntity o) {
            // Equal distances compare as 0; the stable sort keeps both entities hit at exactly
            // the same distance.
            return Double.compare(this.distanceSq, o.distanceSq);
        }
    }
}
