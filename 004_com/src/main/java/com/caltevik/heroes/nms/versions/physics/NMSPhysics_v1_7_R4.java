/*
 * Ray casts and volume queries on a 1.7 R4 server, carried out through the server's own world,
 * entity and block objects. Each public method casts the Bukkit world or entity to its CraftBukkit
 * form, turns vectors into server vectors and wraps the result in a RayCastHit. Block casts walk
 * the blocks a BlockIterator yields along the segment and test each block. Entity casts first
 * gather entities whose boxes overlap the box spanned by the segment, then intersect each entity
 * box with the segment. The combined cast stops entities at the first block hit, and rayCastAll
 * merges a lazy block stream with a distance-sorted entity list.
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
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_7_R4;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_7_R4;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_7_R4;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_7_R4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.server.v1_7_R4.AxisAlignedBB;
import net.minecraft.server.v1_7_R4.BlockFluids;
import net.minecraft.server.v1_7_R4.EnumMovingObjectType;
import net.minecraft.server.v1_7_R4.IEntitySelector;
import net.minecraft.server.v1_7_R4.MovingObjectPosition;
import net.minecraft.server.v1_7_R4.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_7_R4 extends NMSPhysics {

    /**
     * Box with corners 0,0,0 and 1,1,1, built once in the static block; rayCastBlockHighDetail
     * moves it to a block's position before using it as a query box.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS;

    /**
     * Most blocks one block cast may examine; reaching it throws a RuntimeException instead of
     * returning a result.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;

    static {
        FULL_BLOCK_BOUNDS = Utils.createAxisAlignedBB(0, 0, 0, 1, 1, 1);
    }

    /**
     * Builds a new server vector from the Bukkit vector's x, y and z, so later changes to the
     * Bukkit vector do not reach the result.
     */
    public static Vec3D vecBukkitToNms(Vector v) {
        return Utils.createVec3D(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Copies components a, b and c into a new Bukkit Vector as x, y and z, the reverse of
     * vecBukkitToNms.
     */
    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.a, v.b, v.c);
    }

    /**
     * Converts element by element in the same order, so callers see the Bukkit entities in the
     * order the world query returned them; an empty list gives an empty list.
     */
    private static List<Entity> entityListNmsToBukkit(List<net.minecraft.server.v1_7_R4.Entity> nmsEntities) {
        List<Entity> entities = new ArrayList<>(nmsEntities.size());
        for (net.minecraft.server.v1_7_R4.Entity nmsEntity : nmsEntities)
            entities.add(nmsEntity.getBukkitEntity());
        return entities;
    }

    /**
     * Walks from start toward end and covers ceil(length + 0.5) blocks, so the block holding the
     * end point is still reached. Example: start 0,0,0 and end 3,4,0 give a ray of length 5 and a
     * limit of ceil(5.5) = 6 blocks.
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        // Bukkit's subtract changes end in place and returns it, so callers must pass an end
        // vector they own; the overload below passes a freshly converted one.
        Vector ray = end.subtract(start);
        return new BlockIterator(world, start, ray, 0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * Converts both server vectors into new Bukkit vectors, so the in-place subtraction above
     * never touches the caller's objects.
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_7_R4.World nmsWorld,
            Vec3D nmsStart, Vec3D nmsEnd) {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_7_R4.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Wraps the server entity's current boundingBox field in a generic AABB.
     */
    @Override
    public AABB getEntityAABB(Entity entity) {
        return AABB_v1_7_R4.createGeneric(((CraftEntity) entity).getHandle().boundingBox);
    }

    /**
     * rayCastEntityRaw uses the same raw check, so entities that fail it are skipped there unless
     * hitNonCollidable is set.
     */
    @Override
    public boolean isEntityCollidable(Entity entity) {
        return isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }

    private boolean isEntityCollidableRaw(net.minecraft.server.v1_7_R4.Entity nmsEntity) {
        return nmsEntity.R();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_7_R4(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_7_R4(x1, y1, z1, x2, y2, z2, radius);
    }

    /**
     * A world query over the volume's bounding box is the broad phase; a selector made from the
     * volume type and the filter then decides which entities are kept. A null source is passed
     * through unchanged.
     */
    @Override
    public List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume, final Predicate<Entity> filter, boolean includeSpectators) {
        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_7_R4.Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // The volume must come from this class's factory methods, because both the bounds handle
        // and overlapsWithAABB belong to the version-specific base class.
        final BaseColliderVolume_v1_7_R4 baseVolume = (BaseColliderVolume_v1_7_R4) volume;
        // For an AABB the query box already is the volume, so the selector only applies the
        // filter, or accepts everything when the filter is null. For a sphere or capsule the box
        // only encloses the shape, so each entity box must also pass overlapsWithAABB before the
        // filter runs.
        List<net.minecraft.server.v1_7_R4.Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), baseVolume instanceof AABB_v1_7_R4 ?
                (filter != null ? new IEntitySelector() {
                    @Override
                    public boolean a(net.minecraft.server.v1_7_R4.Entity entity) {
                        return filter.apply(entity.getBukkitEntity());
                    }
                } : new IEntitySelector() {
                    @Override
                    public boolean a(net.minecraft.server.v1_7_R4.Entity entity) {
                        return true;
                    }
                }) : (filter != null ? new IEntitySelector() {
            @Override
            public boolean a(net.minecraft.server.v1_7_R4.Entity entity) {
                return baseVolume.overlapsWithAABB(entity.boundingBox, true) && filter.apply(entity.getBukkitEntity());
            }
        } : new IEntitySelector() {
            @Override
            public boolean a(net.minecraft.server.v1_7_R4.Entity entity) {
                return baseVolume.overlapsWithAABB(entity.boundingBox, true);
            }
        }));
        return entityListNmsToBukkit(nmsEntities);
    }

    /**
     * Single point where this class asks the world for entities; the volume query and both entity
     * ray casts go through it with the same source, box and selector.
     */
    private List<net.minecraft.server.v1_7_R4.Entity> getEntitiesInAABB(net.minecraft.server.v1_7_R4.World nmsWorld,
            net.minecraft.server.v1_7_R4.Entity nmsSource, AxisAlignedBB nmsAABB, IEntitySelector nmsFilter) {
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    /**
     * Returns the first block hit found along the segment, or null when none of the examined
     * blocks is hit.
     */
    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_7_R4(mop) : null;
    }

    /**
     * Blocks arrive in BlockIterator order from start toward end, so the first block that yields a
     * hit ends the search. Blocks rejected by the filter still count toward BLOCK_ITERATION_LIMIT.
     */
    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_7_R4.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {

        // A null filter becomes an accept-all predicate, so every block on the path is tested.
        if (filter == null)
            filter = Predicates.alwaysTrue();

        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;

        // The loop ends at the first non-null hit or when the iterator runs out, and mop stays
        // null in the second case.
        while (mop == null && iterator.hasNext()) {
            Block block = iterator.next();
            if (filter.apply(block))
                mop = rayCastBlockRaw(nmsWorld, block, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);

            // The counter rises for each block taken from the iterator, so a path that gets
            // through 256 blocks throws at that point.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
        }

        return mop;
    }

    /**
     * Exposes BlockRayCastIterator with each server hit wrapped in a RayCastHit; the blocks are
     * examined only as hasNext or next ask for them.
     */
    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end,
            final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {

        return new Iterator<RayCastHit>() {

            // Created once per returned iterator, so the BlockIterator and the block count belong
            // to that iterator and are not shared between calls.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_7_R4(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Tests one given block against the segment, using the world taken from the block, with no
     * filter and no iteration limit.
     */
    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, block, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_7_R4(mop) : null;
    }

    /**
     * Reads the block's data value and type at its coordinates, chooses by the rules below whether
     * the block can be hit, and then lets either the detailed test or the block's own six-argument
     * segment test produce the hit. The result is null when the block is skipped or the segment
     * misses.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_7_R4.World nmsWorld, org.bukkit.block.Block block,
            Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {

        // The data value feeds both the two-argument check below and rayCastBlockHighDetail.
        int data = nmsWorld.getData(block.getX(), block.getY(), block.getZ());
        net.minecraft.server.v1_7_R4.Block nmsBlock = nmsWorld.getType(block.getX(), block.getY(), block.getZ());
        MovingObjectPosition mop = null;

        // a block counts as solid when it has a collision box
        boolean solidBlock = nmsBlock.a(nmsWorld, block.getX(), block.getY(), block.getZ()) != null;

        // Fluids pass if either test holds (block accepts the hit, or it is solid); other blocks
        // must accept the hit and also be solid when ignoreNonSolid is set.
        if ( (nmsBlock instanceof BlockFluids) ?
                (nmsBlock.a(data, hitFluidSource)
                        || solidBlock)
                : (nmsBlock.a(data, hitFluidSource)
                        && (!ignoreNonSolid || solidBlock)))
            if (solidBlock && highDetail)
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, block, data, nmsStart, nmsEnd);
            else
                mop = nmsBlock.a(nmsWorld, block.getX(), block.getY(), block.getZ(), nmsStart, nmsEnd);

        return mop;
    }

    /**
     * Collects the block's separate boxes, intersects each with the segment and keeps the
     * intersection nearest to start. This lets a block made of several boxes report the box the
     * segment actually meets. An empty list or a complete miss returns null.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_7_R4.Block nmsBlock,
            net.minecraft.server.v1_7_R4.World nmsWorld, org.bukkit.block.Block block,
            int data, Vec3D nmsStart, Vec3D nmsEnd) {

        // shift AABB to block location
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(block.getX(), block.getY(), block.getZ());
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        // The shifted full-block box is the query region; the seven-argument call adds boxes to
        // highDetailBounds, which starts empty for each block.
        nmsBlock.a(nmsWorld, block.getX(), block.getY(), block.getZ(), nmsAABBFullBlock, highDetailBounds, null);

        // find closest intersecting AABB on the ray
        MovingObjectPosition closestMop = null;
        for (AxisAlignedBB nmsAABB : highDetailBounds) {
            MovingObjectPosition mop = nmsAABB.a(nmsStart, nmsEnd);
            // The strict comparison keeps the box found first when two intersections are equally
            // far from start.
            if (mop != null && (closestMop == null ||
                    nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos)))
                closestMop = mop;
        }

        // re-create mop with block coordinates
        if (closestMop != null)
            closestMop = new MovingObjectPosition(
                    block.getX(), block.getY(), block.getZ(),
                    closestMop.face, closestMop.pos, true);

        return closestMop;
    }

    /**
     * Returns the entity hit nearest to start, or null; the source entity goes to the world query
     * as it is.
     */
    @Override
    public RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end, final Predicate<Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_7_R4.Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable);
        return mop != null ? new RayCastHit_v1_7_R4(mop) : null;
    }

    /**
     * Broad phase from getEntitiesInRayBounds, then rayCastEntityRaw on each candidate, keeping
     * the hit with the smallest squared distance to start.
     */
    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_7_R4.World nmsWorld,
            net.minecraft.server.v1_7_R4.Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, final Predicate<Entity> filter, boolean hitNonCollidable) {

        List<net.minecraft.server.v1_7_R4.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);

        // find closest intersecting entity
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;

        // A candidate whose box the segment misses, or that fails the collidable check, yields
        // null and is skipped.
        for (net.minecraft.server.v1_7_R4.Entity nmsEntity : nmsEntities) {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable);
            if (mop != null) {
                // Squared distance is enough to order hits and avoids a square root. Example:
                // start 0,0,0 and a hit at 1,2,2 give 1 + 4 + 4 = 9.
                double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a) +
                        NumberConversions.square(mop.pos.b - nmsStart.b) +
                        NumberConversions.square(mop.pos.c - nmsStart.c);

                // Strict less-than keeps the earlier entity in query order when two hits are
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
     * Uses the box spanned by the two segment ends as the query region, so only entities whose
     * boxes overlap it become candidates for the exact intersection test.
     */
    private List<net.minecraft.server.v1_7_R4.Entity> getEntitiesInRayBounds(net.minecraft.server.v1_7_R4.World nmsWorld,
            net.minecraft.server.v1_7_R4.Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, final Predicate<Entity> filter) {

        // broad-phase: get entities inside ray-box bounds
        AxisAlignedBB nmsAABB = Utils.createAxisAlignedBB(nmsStart.a, nmsStart.b, nmsStart.c, nmsEnd.a, nmsEnd.b, nmsEnd.c);

        // A null filter gives a null selector, so no filtering is applied to the world query.
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, filter != null ? new IEntitySelector() {
            @Override
            public boolean a(net.minecraft.server.v1_7_R4.Entity entity) {
                return filter.apply(entity.getBukkitEntity());
            }
        } : null);
    }

    /**
     * Exposes EntityRayCastIterator with each stored hit wrapped in a RayCastHit, in ascending
     * distance from start.
     */
    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final Entity source, final Vector start,
            final Vector end, final Predicate<Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {

        return new Iterator<RayCastHit>() {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(),
                    source != null ? ((CraftEntity) source).getHandle() : null,
                    vecBukkitToNms(start), vecBukkitToNms(end), filter, hitNonCollidable);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // The entity iterator keeps whole HitEntity records; only the hit is needed here,
                // so the distance is dropped.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_7_R4(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    /**
     * Tests one entity against the segment with no filter and no world query.
     */
    @Override
    public RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_7_R4.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable);
        return mop != null ? new RayCastHit_v1_7_R4(mop) : null;
    }

    /**
     * Returns null without an intersection test when the entity fails the collidable check and
     * hitNonCollidable is false.
     */
    private MovingObjectPosition rayCastEntityRaw(net.minecraft.server.v1_7_R4.Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable) {

        MovingObjectPosition mop = null;
        if (hitNonCollidable || isEntityCollidableRaw(nmsEntity)) {
            mop = nmsEntity.boundingBox.a(nmsStart, nmsEnd);
            if (mop != null) {
                // The box intersection does not know which entity it belongs to, so the type and
                // entity are set here to make the hit report this entity.
                mop.type = EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }

        return mop;
    }

    /**
     * Casts blocks first, then casts entities along the segment cut short at the block hit, so an
     * entity behind a block cannot be reported.
     */
    @Override
    public RayCastHit rayCast(World world, Entity source, Vector start, Vector end, Predicate<Block> blockFilter,
            final Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid,
            boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {

        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_7_R4.Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        // first ray cast blocks
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        // Example: start 0,0,0, end 20,0,0 and a block hit at 10,0,0 move the entity segment end
        // to 10,0,0. An entity at 6 is then found, while one at 12 is excluded by both the smaller
        // query box and the shorter segment.
        if (blockMop != null)
            nmsEnd = blockMop.pos;

        // then ray cast entities until the first block-hit, stopping at the nearest entity
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable);

        // An entity hit is by construction no farther than the block hit, so it takes precedence;
        // otherwise the block hit, or null.
        return entityMop != null ? new RayCastHit_v1_7_R4(entityMop) : (blockMop != null ? new RayCastHit_v1_7_R4(blockMop) : null);
    }

    /**
     * Returns block and entity hits together, ordered by squared distance from start, through a
     * two-way merge of the lazy block iterator and the presorted entity iterator.
     */
    @Override
    public Iterator<RayCastHit> rayCastAll(final World world, Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, final Predicate<Entity> entityFilter, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {

        net.minecraft.server.v1_7_R4.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_7_R4.Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        // Both iterators start from the same converted start and end; the entity iterator computes
        // and sorts all its hits here, while blocks are examined later as the merge asks for them.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter,
                blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd,
                entityFilter, entityHitNonCollidable);

        return new Iterator<RayCastHit>() {
            // blockMop and hitEntity each hold one pending hit from their stream; currentMop holds
            // the chosen hit until next hands it out.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                // May advance both source iterators, and block iteration inside it can throw when
                // the iteration limit is reached.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                // Calling hasNext first keeps next correct even when the caller skipped hasNext;
                // currentMop is cleared so the same hit is not returned twice.
                if (hasNext()) {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_7_R4(next);
                } else
                    throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Refills each empty pending slot from its stream, then moves the nearer pending hit
            // into currentMop. Example: blocks at squared distances 4 and 25 and one entity at 9
            // come out as block 4, entity 9, block 25.
            private boolean findNext() {

                // The block's squared distance is computed once when it is pulled and reused until
                // it is selected.
                if (blockMop == null && blockIterator.hasNext()) {
                    blockMop = blockIterator.next();

                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.a - nmsStart.a) +
                            NumberConversions.square(blockMop.pos.b - nmsStart.b) +
                            NumberConversions.square(blockMop.pos.c - nmsStart.c);
                }

                if (hitEntity == null && entityIterator.hasNext())
                    hitEntity = entityIterator.next();

                if (blockMop != null) {
                    if (hitEntity != null) {
                        // A block is chosen only when it is strictly nearer, so at equal distance
                        // the entity comes first.
                        if (currentBlockDistanceSq < hitEntity.getDistanceSquared())
                            selectBlock();
                        else
                            selectEntity();
                    } else
                        selectBlock();
                } else if (hitEntity != null)
                    selectEntity();
                else
                    return false;

                return true;
            }

            // Clearing the pending block lets the next findNext pull a new block.
            private void selectBlock() {
                currentMop = blockMop;
                blockMop = null;
            }

            // Clearing the pending entity lets the next findNext pull the next entity in sorted
            // order.
            private void selectEntity() {
                currentMop = hitEntity.getMovingObjectPosition();
                hitEntity = null;
            }
        };
    }

    /**
     * Lazily yields the hits of successive blocks along the segment, in BlockIterator order, using
     * rayCastBlockRaw with the settings fixed at construction.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_7_R4.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;
        private final BlockIterator iterator;

        private final Predicate<Block> filter;
        /**
         * One-hit lookahead filled by findNext and cleared by next, so repeated hasNext calls do
         * not skip blocks.
         */
        private MovingObjectPosition currentMop;
        /**
         * The block examined most recently; it is overwritten on each step.
         */
        private Block block;
        /**
         * Counts blocks across all findNext calls for this iterator, so the limit applies to the
         * whole walk rather than to one call.
         */
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_7_R4.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd,
                Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {

            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter becomes an accept-all predicate, as in rayCastBlocksRaw.
            this.filter = (filter != null) ? filter : Predicates.alwaysTrue();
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
            } else
                throw new NoSuchElementException("iterator next");
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }

        /**
         * Advances until a block yields a hit and stores it in currentMop, or returns false once
         * the path is exhausted. A block that hits returns before the counter is raised, so only
         * blocks without a hit are counted here.
         */
        private boolean findNext() {
            while (iterator.hasNext()) {
                block = iterator.next();

                if (filter.apply(block)) {
                    currentMop = rayCastBlockRaw(nmsWorld, block, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
                    if (currentMop != null)
                        return true;
                }

                // Example: if 256 blocks in a row yield no hit, this call throws instead of
                // continuing along the path.
                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }

            return false;
        }
    }

    /**
     * Computes every entity hit in its constructor and then hands them out in ascending squared
     * distance from start; later changes to the world do not affect the list.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_7_R4.World nmsWorld, net.minecraft.server.v1_7_R4.Entity nmsSource,
                Vec3D nmsStart, Vec3D nmsEnd, Predicate<Entity> filter, boolean hitNonCollidable) {

            // Same broad phase and filter handling as rayCastEntitiesRaw, so both casts choose
            // from the same candidates.
            List<net.minecraft.server.v1_7_R4.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
            List<HitEntity> hitEntities = new ArrayList<>();

            for (net.minecraft.server.v1_7_R4.Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable);
                if (mop != null) {
                    double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a) +
                            NumberConversions.square(mop.pos.b - nmsStart.b) +
                            NumberConversions.square(mop.pos.c - nmsStart.c);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }

            // Collections.sort is stable, so hits at equal distance keep the order of the world
            // query.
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
     * Pairs an entity hit with its squared distance from the ray start so hits can be sorted and
     * compared against block hits.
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

        /**
         * Orders by squared distance ascending; Double.compare gives a total order, including for
         * NaN.
         */
        @Override
        public int compareTo(HitEntity o) {
            return Double.compare(distanceSq, o.distanceSq);
        }
    }
}
