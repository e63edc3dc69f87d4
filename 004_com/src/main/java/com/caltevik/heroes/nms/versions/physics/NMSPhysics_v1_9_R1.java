/*
 * Ray casting and volume queries against a Minecraft server world, bridging Bukkit types and the
 * server's own classes. The ray-cast methods convert Bukkit worlds, entities and vectors to their
 * handles, call private *Raw helpers that do the work, and wrap each non-null result in
 * RayCastHit_v1_9_R1. Block casts walk the cells along the ray with a Bukkit BlockIterator, which
 * throws once BLOCK_ITERATION_LIMIT blocks are visited. Entity casts first gather entities from
 * the box spanned by the ray's two ends, then test each entity's bounding box. The *All variants
 * return iterators: BlockRayCastIterator yields block hits lazily in walk order,
 * EntityRayCastIterator pre-sorts entity hits by squared distance through HitEntity, and
 * rayCastAll merges the two streams by distance.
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
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_9_R1;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_9_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_9_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_9_R1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import net.minecraft.server.v1_9_R1.AxisAlignedBB;
import net.minecraft.server.v1_9_R1.BlockFluids;
import net.minecraft.server.v1_9_R1.BlockPosition;
import net.minecraft.server.v1_9_R1.Entity;
import net.minecraft.server.v1_9_R1.IBlockData;
import net.minecraft.server.v1_9_R1.IEntitySelector;
import net.minecraft.server.v1_9_R1.MovingObjectPosition;
import net.minecraft.server.v1_9_R1.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_9_R1 extends NMSPhysics
{
    /**
     * Unit box from 0 to 1 on each axis, shared by every call; rayCastBlockHighDetail derives the
     * box for a given block position from it.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    /**
     * Number of blocks a single block walk may visit before a RuntimeException is thrown;
     * rayCastBlocksRaw and BlockRayCastIterator both apply it.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;

    /**
     * Applied whenever spectators are excluded: getEntitiesInAABB ANDs it into the query filter,
     * and rayCastEntityRaw requires it unless hitSpectators is set.
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;


    /**
     * Builds a new Vec3D from the three components; the Bukkit vector is only read.
     */
    public static Vec3D vecBukkitToNms(Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.x, v.y, v.z);
    }


    /**
     * Keeps the input order and presizes the result to the input size.
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }


    /**
     * Bukkit's Vector.subtract changes end in place, so ray is end itself after this line; the NMS
     * overload below always passes fresh vectors, so no caller's vector is altered. The walk
     * length is ceil(length + 0.5): start (0,0,0) and end (3,4,0) give length 5 and a maximum
     * distance of 6, one block past the end point.
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        Vector ray = end.subtract(start);
        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * Converts to Bukkit types because BlockIterator walks a Bukkit world; getWorld() gives the
     * Bukkit view of the same server world.
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_9_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }


    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_9_R1.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // Casts to CraftEntity, so an entity that is not a CraftEntity throws ClassCastException.
        return AABB_v1_9_R1.createGeneric(((CraftEntity)entity).getHandle().getBoundingBox());
    }

    @Override
    public boolean isEntityCollidable(final org.bukkit.entity.Entity entity) {
        return isEntityCollidableRaw(((CraftEntity)entity).getHandle());
    }

    /**
     * Shared by isEntityCollidable and rayCastEntityRaw, so the public check and the ray casts
     * apply the same collidable rule.
     */
    private boolean isEntityCollidableRaw(Entity nmsEntity) {
        return nmsEntity.isCollidable();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_9_R1(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_9_R1(x1, y1, z1, x2, y2, z2, radius);
    }


    /**
     * The volume must be a BaseColliderVolume_v1_9_R1 or the cast throws. The world is queried
     * with the volume's bounding box; for an AABB volume that box is the volume itself, so only
     * the caller's filter runs, while for any other volume each candidate must also pass
     * overlapsWithAABB before the filter is applied.
     */
    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source, ColliderVolume volume, final Predicate<org.bukkit.entity.Entity> filter, boolean includeSpectators) {
        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        // A null source is passed on as null to the world query.
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        final BaseColliderVolume_v1_9_R1 baseVolume = (BaseColliderVolume_v1_9_R1)volume;
        // The AABB branch with a null filter uses alwaysTrue rather than null, so
        // getEntitiesInAABB always receives a non-null predicate from here.
        List<Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(),
                (baseVolume instanceof AABB_v1_9_R1) ?
                (filter != null ? new Predicate<Entity>() {
                    public boolean apply(Entity entity) {
                        return filter.apply(entity.getBukkitEntity());
                    }
                } : Predicates.<Entity>alwaysTrue())
                :
                (filter != null ? new Predicate<Entity>() {
                    public boolean apply(Entity entity) {
                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) &&
                               filter.apply(entity.getBukkitEntity());
                    }
                } : new Predicate<Entity>() {
                    public boolean apply(Entity entity) {
                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                    }
                }), includeSpectators);
        return entityListNmsToBukkit(nmsEntities);
    }

    private List<Entity> getEntitiesInAABB(net.minecraft.server.v1_9_R1.World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter, boolean includeSpectators) {
        // When includeSpectators is not set, the spectator predicate is combined with the given filter
        // using a logical AND. A null filter is replaced by that predicate alone.
        if (!includeSpectators) {
            if (nmsFilter != null) {
                // Copied into a final local because nmsFilter is reassigned below and the
                // anonymous class can only capture an effectively final variable.
                final Predicate<Entity> baseFilter = nmsFilter;
                nmsFilter = new Predicate<Entity>() {
                    public boolean apply(Entity entity) {
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            } else {
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }
        // nmsFilter is still null here only when includeSpectators is true and the caller passed
        // no filter.
        return nmsWorld.a(nmsSource, nmsAABB, nmsFilter);
    }


    /**
     * Returns the first block hit in walk order from start toward end, or null when the walk ends
     * without one.
     */
    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        return (mop != null) ? new RayCastHit_v1_9_R1(mop) : null;
    }

    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_9_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // A null filter accepts every block.
        if (filter == null) {
            filter = Predicates.alwaysTrue();
        }
        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        // The loop ends at the first hit; blocks rejected by the filter are skipped without a hit
        // test.
        while (mop == null && iterator.hasNext()) {
            Block block = iterator.next();
            if (filter.apply(block)) {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }
            // The counter rises after every visited block, filtered or not, so the 256th visited
            // block triggers the exception.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }
        return mop;
    }

    /**
     * Lazy: blocks are walked only as hasNext and next are called, so the iteration-limit
     * exception surfaces from those calls rather than from this method.
     */
    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        return new Iterator<RayCastHit>() {
            // The Bukkit arguments are converted once, when the iterator is created.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld)world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end), filter, hitFluidSource, ignoreNonSolid, highDetail);

            public boolean hasNext() {
                return this.iterator.hasNext();
            }
            public RayCastHit next() {
                MovingObjectPosition mop = this.iterator.next();
                return new RayCastHit_v1_9_R1(mop);
            }
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Tests only the given block against the segment, with no walk and no iteration limit; the
     * world comes from the block itself.
     */
    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        return (mop != null) ? new RayCastHit_v1_9_R1(mop) : null;
    }

    /**
     * Per-block test shared by every block cast; it returns null when the block fails the fluid
     * and solidity rules or when the segment misses it.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_9_R1.World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_9_R1.Block nmsBlock = data.getBlock();

        MovingObjectPosition mop = null;
        // solidBlock is true when the three-argument a call returns non-null; it decides both the
        // solidity rule below and whether high detail applies.
        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;

        // Fluid blocks pass the check when the first check holds or they are solid. Every other
        // block must pass both the first check and the solidity rule, where a non-solid block is
        // allowed only when ignoreNonSolid is false.
        if (((nmsBlock instanceof BlockFluids) ?
            (nmsBlock.a(data, hitFluidSource) || solidBlock) :
            (nmsBlock.a(data, hitFluidSource) && ((!ignoreNonSolid) || solidBlock)))) {
            // High detail runs only for solid blocks; a non-solid block with highDetail set still
            // takes the plain path.
            if (solidBlock && highDetail) {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            } else {
                mop = nmsBlock.a(data, nmsWorld, position, nmsStart, nmsEnd);
            }
        }
        return mop;
    }

    /**
     * Collects boxes into highDetailBounds through the block's a call, using a box derived from
     * FULL_BLOCK_BOUNDS at this position, tests the segment against each box and keeps the hit
     * closest to nmsStart. An empty list gives null.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_9_R1.Block nmsBlock, net.minecraft.server.v1_9_R1.World nmsWorld, BlockPosition position, IBlockData data, Vec3D nmsStart, Vec3D nmsEnd) {
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(position.getX(), position.getY(), position.getZ());

        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        nmsBlock.a(data, nmsWorld, position, nmsAABBFullBlock, highDetailBounds, null);

        MovingObjectPosition closestMop = null;
        for (AxisAlignedBB nmsAABB : highDetailBounds) {
            MovingObjectPosition mop = nmsAABB.a(nmsStart, nmsEnd);
            // The comparison is strict, so between two boxes hit at the same distance the earlier
            // one in the list is kept; hits at squared distances 4 and then 2.25 leave the second.
            if (mop != null && (closestMop == null || nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos))) {
                closestMop = mop;
            }
        }
        if (closestMop != null) {
            // The hit point and direction are kept, but the result is rebuilt with type BLOCK and
            // this block's position.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK,
                    closestMop.pos, closestMop.direction, position);
        }
        return closestMop;
    }

    /**
     * Returns the nearest entity hit along the segment, or null.
     */
    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);
        return (mop != null) ? new RayCastHit_v1_9_R1(mop) : null;
    }

    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_9_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        // Starting at Double.MAX_VALUE ensures the first hit is always taken.
        double currentDistanceSq = Double.MAX_VALUE;

        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities) {
            // The caller's hitSpectators is passed on, as the entity query already used it.
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
            if (mop != null) {
                double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                                    NumberConversions.square(mop.pos.y - nmsStart.y) +
                                    NumberConversions.square(mop.pos.z - nmsStart.z);
                // Strict comparison, so with equal distances the entity that came first from the
                // world query is kept.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }
        return closestMop;
    }

    /**
     * The box has start and end as opposite corners, and only entities the world query returns for
     * it are ray-tested. The Bukkit filter is adapted to NMS entities; a null filter stays null,
     * and spectator handling is left to getEntitiesInAABB.
     */
    private List<Entity> getEntitiesInRayBounds(net.minecraft.server.v1_9_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, final Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators) {
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, filter != null ? new Predicate<Entity>() {
            public boolean apply(Entity entity) {
                return filter.apply(entity.getBukkitEntity());
            }
        } : null, hitSpectators);
    }

    /**
     * Every entity hit along the segment, ordered by ascending squared distance; all hits are
     * computed when this method runs, inside the EntityRayCastIterator constructor.
     */
    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        return new Iterator<RayCastHit>() {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld)world).getHandle(), (source != null) ? ((CraftEntity)source).getHandle() : null, vecBukkitToNms(start), vecBukkitToNms(end), filter, hitNonCollidable, hitSpectators);

            public boolean hasNext() {
                return this.iterator.hasNext();
            }
            public RayCastHit next() {
                // Unwraps the HitEntity to its stored hit before wrapping it for the caller.
                MovingObjectPosition mop = this.iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_9_R1(mop);
            }
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Tests one entity with no world query; the collidable and spectator rules still apply.
     */
    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
        return (mop != null) ? new RayCastHit_v1_9_R1(mop) : null;
    }

    /**
     * The entity must be collidable unless hitNonCollidable is set, and must pass
     * NMS_ENTITY_SPECTATOR_CHECK unless hitSpectators is set. A hit from its bounding box is then
     * changed in place to type ENTITY with the entity attached.
     */
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators) {
        MovingObjectPosition mop = null;
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity)) &&
            (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity))) {
            mop = nmsEntity.getBoundingBox().a(nmsStart, nmsEnd);
            if (mop != null) {
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }
        return mop;
    }

    /**
     * Blocks are cast first; a block hit becomes the new end, so entities are only tested up to
     * that point, and any entity hit is returned ahead of the block hit. For start (0,64,0), end
     * (10,64,0) and a block hit at x=6, the entity cast runs from x=0 to x=6, so an entity whose
     * box lies only beyond x=6 cannot be hit.
     */
    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity)source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        if (blockMop != null) {
            // The block hit point replaces the end, shortening the segment for the entity cast.
            nmsEnd = blockMop.pos;
        }
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        return (entityMop != null) ? new RayCastHit_v1_9_R1(entityMop) : ((blockMop != null) ? new RayCastHit_v1_9_R1(blockMop) : null);
    }

    /**
     * Unlike rayCast, the segment is not shortened at block hits, so entities behind a block still
     * appear, merged with block hits by squared distance from start.
     */
    @Override
    public Iterator<RayCastHit> rayCastAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<Block> blockFilter, final Predicate<org.bukkit.entity.Entity> entityFilter, final boolean blockHitFluidSource, final boolean blockIgnoreNonSolid, final boolean blockHighDetail, final boolean entityHitNonCollidable, final boolean entityHitSpectators) {

        net.minecraft.server.v1_9_R1.World nmsWorld = ((CraftWorld)world).getHandle();
        Entity nmsSource = (source != null) ? ((CraftEntity)source).getHandle() : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        // Both iterators are built now: entity hits are computed at once, while blocks are walked
        // lazily by later hasNext and next calls.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        return new Iterator<RayCastHit>() {
            // Buffered next block hit; currentBlockDistanceSq holds its squared distance from
            // nmsStart.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            // Buffered next entity hit, already carrying its squared distance.
            private HitEntity hitEntity;
            // Hit chosen by findNext and held until next returns it, so repeated hasNext calls do
            // not advance.
            private MovingObjectPosition currentMop;

            public boolean hasNext() {
                return (this.currentMop != null) || findNext();
            }
            public RayCastHit next() {
                if (hasNext()) {
                    MovingObjectPosition next = this.currentMop;
                    this.currentMop = null;
                    return new RayCastHit_v1_9_R1(next);
                }
                throw new NoSuchElementException("iterator next");
            }
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
            // Refills whichever buffer is empty, emits the closer of the two and leaves the other
            // buffered for the next call. With a block at squared distance 9 and an entity at 4,
            // the entity is emitted and the block waits to be compared with the following entity.
            // Equal distances emit the entity, since the block needs a strictly smaller distance.
            private boolean findNext() {
                if (this.blockMop == null && blockIterator.hasNext()) {
                    this.blockMop = blockIterator.next();
                    this.currentBlockDistanceSq = NumberConversions.square(this.blockMop.pos.x - nmsStart.x) +
                                                  NumberConversions.square(this.blockMop.pos.y - nmsStart.y) +
                                                  NumberConversions.square(this.blockMop.pos.z - nmsStart.z);
                }
                if (this.hitEntity == null && entityIterator.hasNext()) {
                    this.hitEntity = entityIterator.next();
                }
                if (this.blockMop != null) {
                    if (this.hitEntity != null) {
                        if (this.currentBlockDistanceSq < this.hitEntity.getDistanceSquared()) {
                            selectBlock();
                        } else {
                            selectEntity();
                        }
                    } else {
                        selectBlock();
                    }
                } else if (this.hitEntity != null) {
                    selectEntity();
                } else {
                    // Both sources are exhausted and both buffers are empty.
                    return false;
                }
                return true;
            }
            private void selectBlock() {
                this.currentMop = this.blockMop;
                this.blockMop = null;
            }
            private void selectEntity() {
                this.currentMop = this.hitEntity.getMovingObjectPosition();
                this.hitEntity = null;
            }
        };
    }


    /**
     * Lazy block walk: each findNext resumes the BlockIterator where the last call stopped, and
     * currentMop holds a found hit until next takes it.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_9_R1.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;
        private MovingObjectPosition currentMop;
        /**
         * Last block visited by the walk.
         */
        private Block block;
        /**
         * Kept across findNext calls, so the limit covers the whole walk and not each search.
         */
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_9_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter accepts every block.
            this.filter = (filter != null) ? filter : Predicates.<Block>alwaysTrue();
        }

        public boolean hasNext() {
            // Returns true without walking further while a hit is pending.
            return (this.currentMop != null) || findNext();
        }
        public MovingObjectPosition next() {
            if (hasNext()) {
                MovingObjectPosition next = this.currentMop;
                this.currentMop = null;
                return next;
            }
            throw new NoSuchElementException("iterator next");
        }
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
        /**
         * Returns true as soon as a block yields a hit, before that block is counted, and false
         * once the walk is exhausted.
         */
        private boolean findNext() {
            while (this.iterator.hasNext()) {
                this.block = this.iterator.next();
                if (this.filter.apply(this.block)) {
                    BlockPosition position = new BlockPosition(this.block.getX(), this.block.getY(), this.block.getZ());
                    this.currentMop = rayCastBlockRaw(this.nmsWorld, position, this.nmsStart, this.nmsEnd, this.hitFluidSource, this.ignoreNonSolid, this.highDetail);
                    if (this.currentMop != null) {
                        return true;
                    }
                }

                // Reached only for blocks that were filtered out or produced no hit.
                if (++this.iterationCount >= BLOCK_ITERATION_LIMIT) {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }
            return false;
        }
    }


    /**
     * All work happens in the constructor: every candidate is ray-tested and the hits are stored
     * in a TreeSet ordered by HitEntity.compareTo, ascending squared distance.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_9_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
            TreeSet<HitEntity> hitEntities = new TreeSet<>();
            for (Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
                if (mop != null) {
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                            NumberConversions.square(mop.pos.y - nmsStart.y) +
                            NumberConversions.square(mop.pos.z - nmsStart.z);
                    // Squared distance avoids a square root and gives the same order as true
                    // distance.
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            this.iterator = hitEntities.iterator();
        }

        public boolean hasNext() {
            return this.iterator.hasNext();
        }
        /**
         * Delegates to the TreeSet's iterator, which throws NoSuchElementException once exhausted.
         */
        public HitEntity next() {
            return this.iterator.next();
        }
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Pairs a hit with its squared distance from the ray start, so hits can be sorted and compared
     * in rayCastAll without recomputing.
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
        public int compareTo(HitEntity o) {
            // Ascending by squared distance: comparing 2.25 with 4 gives a negative result, so the
            // closer hit comes first.
            return Double.compare(this.distanceSq, o.distanceSq);
        }
    }
}
