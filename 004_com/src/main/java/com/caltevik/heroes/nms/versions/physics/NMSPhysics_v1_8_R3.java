/*
 * Adapts the abstract NMSPhysics to the server's internal classes: it converts Bukkit worlds,
 * entities and vectors to their internal handles, runs collision and ray queries on them, and
 * wraps each hit in a RayCastHit_v1_8_R3. Volume queries fetch entities whose boxes reach the
 * volume's bounding box, then refine them with the volume's own overlap test. Block ray casts walk
 * the blocks along the ray with a BlockIterator, capped at BLOCK_ITERATION_LIMIT visits, and test
 * each block through rayCastBlockRaw. Entity ray casts gather entities inside the box spanned by
 * the ray and intersect each entity's bounding box. Single-hit methods return the nearest hit,
 * while the iterator variants return block hits lazily and entity hits presorted, and rayCastAll
 * merges both streams by distance.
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
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_8_R3;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_8_R3;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_8_R3;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_8_R3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import net.minecraft.server.v1_8_R3.AxisAlignedBB;
import net.minecraft.server.v1_8_R3.BlockFluids;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.IBlockData;
import net.minecraft.server.v1_8_R3.IEntitySelector;
import net.minecraft.server.v1_8_R3.MovingObjectPosition;
import net.minecraft.server.v1_8_R3.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * Callers must pass CraftWorld and CraftEntity instances, and volumes that are
 * BaseColliderVolume_v1_8_R3, because the methods cast them without checks and any other
 * implementation raises ClassCastException.
 */
public class NMSPhysics_v1_8_R3 extends NMSPhysics
{
    /**
     * Unit cube at the origin; rayCastBlockHighDetail derives each block's query box from it by
     * calling c with that block's coordinates.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(
            0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
    /**
     * Maximum number of blocks a single block ray cast may visit before it throws
     * RuntimeException. Every visited block counts, including blocks the filter rejects.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * Applied whenever a caller's includeSpectators or hitSpectators flag is false; entities it
     * rejects are dropped from the result.
     */
    private static final Predicate<net.minecraft.server.v1_8_R3.Entity> NMS_ENTITY_SPECTATOR_CHECK
            = IEntitySelector.d;
    /**
     * Copies x, y and z into a new Vec3D, so later changes to the Bukkit vector do not reach it.
     */
    public static Vec3D vecBukkitToNms(Vector v)
    {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }
    /**
     * Inverse of vecBukkitToNms: a, b and c become x, y and z of a new, mutable Bukkit vector.
     */
    public static Vector vecNmsToBukkit(Vec3D v)
    {
        return new Vector(v.a, v.b, v.c);
    }
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(
            List<net.minecraft.server.v1_8_R3.Entity> nmsEntities)
    {
        // Pre-sized to the input and filled in the same order, so the order of the world query is
        // kept.
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());

        for (net.minecraft.server.v1_8_R3.Entity nmsEntity : nmsEntities)
        {
            entities.add(nmsEntity.getBukkitEntity());
        }

        return entities;
    }
    /**
     * Creates a block iterator covering the ray from the start to the end point.
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end)
    {
        // Bukkit's Vector.subtract changes end in place and returns it, so ray is end itself; the
        // only caller passes vectors built just for this call. The maximum distance rounds the
        // length plus half a block up, e.g. a ray of length 3.2 gives ceil(3.7) = 4, which adds
        // slack beyond the end point.
        Vector ray = end.subtract(start);
        return new BlockIterator(world, start, ray, 0.0D, NumberConversions.ceil(ray.length() + 0.5D));
    }
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_8_R3.World nmsWorld,
            Vec3D nmsStart, Vec3D nmsEnd)
    {
        // The internal world and points are converted back because BlockIterator only accepts
        // Bukkit types.
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return AABB_v1_8_R3.createGeneric(x1, y1, z1, x2, y2, z2);
    }
    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity)
    {
        // Wraps the handle's current bounding box, so later movement of the entity is not
        // reflected in the returned AABB.
        return AABB_v1_8_R3.createGeneric(((CraftEntity) entity).getHandle().getBoundingBox());
    }
    @Override
    public boolean isEntityCollidable(org.bukkit.entity.Entity entity)
    {
        return isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }
    private boolean isEntityCollidableRaw(net.minecraft.server.v1_8_R3.Entity nmsEntity)
    {
        // rayCastEntityRaw uses this same ad() test unless hitNonCollidable is set.
        return nmsEntity.ad();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius)
    {
        return new Sphere_v1_8_R3(cX, cY, cZ, radius);
    }
    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2,
            double radius)
    {
        return new Capsule_v1_8_R3(x1, y1, z1, x2, y2, z2, radius);
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source,
            ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter, boolean includeSpectators)
    {
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null to the world query.
        net.minecraft.server.v1_8_R3.Entity nmsSource = source != null
                ? ((CraftEntity) source).getHandle()
                : null;
        BaseColliderVolume_v1_8_R3 baseVolume = (BaseColliderVolume_v1_8_R3) volume;

        // The world is queried with the volume's bounding box. For an AABB volume that box is the
        // exact shape, so only the caller's filter is applied, or alwaysTrue when there is none.
        // For any other volume the predicate also runs overlapsWithAABB against each entity's box,
        // which drops entities that touch the bounding box but not the shape, e.g. those sitting
        // in the corners of a sphere's box.
        List<net.minecraft.server.v1_8_R3.Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource,
                baseVolume.getBounds().getHandle(), baseVolume instanceof AABB_v1_8_R3
                        ? (filter != null ? new Predicate<net.minecraft.server.v1_8_R3.Entity>()
                        {
                            @Override public boolean apply(net.minecraft.server.v1_8_R3.Entity entity)
                            {
                                return filter.apply(entity.getBukkitEntity());
                            }
                        } : Predicates.alwaysTrue())
                        : (filter != null ? new Predicate<net.minecraft.server.v1_8_R3.Entity>()
                        {
                            @Override public boolean apply(net.minecraft.server.v1_8_R3.Entity entity)
                            {
                                // The overlap test comes first, so the caller's filter only sees
                                // entities inside the shape.
                                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true)
                                        && filter.apply(entity.getBukkitEntity());
                            }
                        } : new Predicate<net.minecraft.server.v1_8_R3.Entity>()
                        {
                            @Override public boolean apply(net.minecraft.server.v1_8_R3.Entity entity)
                            {
                                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                            }
                        }), includeSpectators);

        return entityListNmsToBukkit(nmsEntities);
    }
    /**
     * Finds entities within a specified {@code AxisAlignedBB}.
     */
    private List<net.minecraft.server.v1_8_R3.Entity> getEntitiesInAABB(net.minecraft.server.v1_8_R3.World nmsWorld,
            net.minecraft.server.v1_8_R3.Entity nmsSource, AxisAlignedBB nmsAABB,
            final Predicate<net.minecraft.server.v1_8_R3.Entity> nmsFilter, boolean includeSpectators)
    {
        // Starts from the caller's predicate, which may be null.
        Predicate<net.minecraft.server.v1_8_R3.Entity> nmsFilterFinal = nmsFilter;
        // When spectators are excluded, the check is chained in front of the caller's filter so
        // that filter never sees entities the check rejects; with a null filter the check is used
        // alone. When includeSpectators is true the filter is passed on unchanged, including when
        // it is null.
        if (!includeSpectators)
        {
            if (nmsFilterFinal != null)
            {
                final Predicate<net.minecraft.server.v1_8_R3.Entity> baseFilter = nmsFilterFinal;
                nmsFilterFinal = new Predicate<net.minecraft.server.v1_8_R3.Entity>()
                {
                    @Override public boolean apply(net.minecraft.server.v1_8_R3.Entity entity)
                    {
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            }
            else
            {
                nmsFilterFinal = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }

        // The world query receives the source, the box and the combined predicate.
        return nmsWorld.a(nmsSource, nmsAABB, nmsFilterFinal);
    }

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end,
            Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource,
                ignoreNonSolid, highDetail);

        // When nothing is hit the result is null rather than an empty RayCastHit.
        return mop != null ? new RayCastHit_v1_8_R3(mop) : null;
    }
    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_8_R3.World nmsWorld,
            Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource,
            boolean ignoreNonSolid, boolean highDetail)
    {
        if (filter == null)
        {
            // A null filter accepts every block.
            filter = Predicates.alwaysTrue();
        }

        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;

        // Blocks come in the order the BlockIterator walks the ray from the start, and the loop
        // stops at the first block that yields a hit.
        while (mop == null && iterator.hasNext())
        {
            Block block = iterator.next();

            if (filter.apply(block))
            {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource,
                        ignoreNonSolid, highDetail);
            }

            // Every visited block counts toward the limit whether or not the filter accepted it;
            // reaching 256 throws RuntimeException instead of returning.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT)
            {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }

        return mop;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start,
            final Vector end, final Predicate<Block> filter, final boolean hitFluidSource,
            final boolean ignoreNonSolid, final boolean highDetail)
    {
        // Blocks are cast lazily: hasNext and next advance the underlying BlockRayCastIterator
        // only as far as the next hit, and each hit is wrapped in a new RayCastHit_v1_8_R3.
        return new Iterator<RayCastHit>()
        {
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(
                    ((CraftWorld) world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override public boolean hasNext()
            {
                return iterator.hasNext();
            }
            @Override public RayCastHit next()
            {
                // Throws NoSuchElementException once the hits are exhausted, through
                // BlockRayCastIterator.next.
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_8_R3(mop);
            }
            @Override public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastBlock(org.bukkit.block.Block block, Vector start, Vector end,
                                   boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        // Only this block is tested, with no filter and no iteration limit.
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource,
                ignoreNonSolid, highDetail);

        return mop != null ? new RayCastHit_v1_8_R3(mop) : null;
    }
    /**
     * Ray casts a block with the specified ray bounds.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_8_R3.World nmsWorld,
            BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource,
            boolean ignoreNonSolid, boolean highDetail)
    {
        // solidBlock is true when the block's three-argument a returns non-null for this state;
        // both the pass test and the choice of high detail depend on it.
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_8_R3.Block nmsBlock = data.getBlock();
        MovingObjectPosition mop = null;
        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;

        // Fluid blocks pass if the first check holds or they are solid. All other blocks must
        // satisfy both conditions.
        if (nmsBlock instanceof BlockFluids
                ? nmsBlock.a(data, hitFluidSource) || solidBlock
                : nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock))
        {
            // High detail applies only to solid blocks. A non-solid block that passes, for
            // instance a fluid accepted by the first check, always uses the block's four-argument
            // a. As an example of the pass test, a non-fluid block with ignoreNonSolid false
            // passes on the first check alone, solid or not.
            if (solidBlock && highDetail)
            {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            }
            else
            {
                //Use vanilla ray casting
                mop = nmsBlock.a(nmsWorld, position, nmsStart, nmsEnd);
            }
        }

        return mop;
    }
    /**
     * Ray cast a block using all available inner AxisAlignedBB. For example, steps along a staircase.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_8_R3.Block nmsBlock,
            net.minecraft.server.v1_8_R3.World nmsWorld, BlockPosition position, IBlockData data,
            Vec3D nmsStart, Vec3D nmsEnd)
    {
        // The block's six-argument a is called with the block's full cell and no entity, and it
        // adds the block's boxes to highDetailBounds.
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(position.getX(), position.getY(), position.getZ());
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        nmsBlock.a(nmsWorld, position, data, nmsAABBFullBlock, highDetailBounds, (net.minecraft.server.v1_8_R3.Entity) null);
        MovingObjectPosition closestMop = null;

        for (AxisAlignedBB nmsAABB : highDetailBounds)
        {
            MovingObjectPosition mop = nmsAABB.a(nmsStart, nmsEnd);
            // Strict < keeps the earlier box when two hits are equally far from the start. An
            // empty list leaves closestMop null, so the method returns null.
            boolean closest = mop != null && (closestMop == null || nmsStart.distanceSquared(mop.pos)
                    < nmsStart.distanceSquared(closestMop.pos));

            if (closest)
            {
                closestMop = mop;
            }
        }

        if (closestMop != null)
        {
            // Rebuilt as a BLOCK hit that carries this block's position, keeping the hit point and
            // direction from the box hit.
            closestMop = new MovingObjectPosition(
                    MovingObjectPosition.EnumMovingObjectType.BLOCK,
                    closestMop.pos, closestMop.direction, position);
        }

        return closestMop;
    }

    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start,
            Vector end, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable,
            boolean hitSpectators)
    {
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_8_R3.Entity nmsSource = source != null
                ? ((CraftEntity) source).getHandle()
                : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter,
                hitNonCollidable, hitSpectators);

        return mop != null ? new RayCastHit_v1_8_R3(mop) : null;
    }
    /**
     * Finds the first entity hit by the specified ray.
     */
    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_8_R3.World nmsWorld,
            net.minecraft.server.v1_8_R3.Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd,
            Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators)
    {
        // Candidates have already passed the caller's filter and, unless hitSpectators is set, the
        // spectator check.
        List<net.minecraft.server.v1_8_R3.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;

        for (net.minecraft.server.v1_8_R3.Entity nmsEntity : nmsEntities)
        {
            // true is passed for hitSpectators because getEntitiesInRayBounds has already applied
            // that check when it was wanted.
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, true);

            if (mop != null)
            {
                // Squared distance from the start to the hit point; comparing squares keeps the
                // order without a square root.
                double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a)
                        + NumberConversions.square(mop.pos.b - nmsStart.b)
                        + NumberConversions.square(mop.pos.c - nmsStart.c);

                // Strict < means that, of two entities hit at the same distance, the one earlier
                // in the list wins. Entities whose box lies in the query box but misses the ray
                // return null and are skipped.
                if (distanceSq < currentDistanceSq)
                {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }

        return closestMop;
    }
    /**
     * Looks for entities within the bounds spanned by the start and end points of the ray.
     */
    private List<net.minecraft.server.v1_8_R3.Entity> getEntitiesInRayBounds(net.minecraft.server.v1_8_R3.World nmsWorld,
            net.minecraft.server.v1_8_R3.Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd,
            final Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators)
    {
        // The query box has the ray's start and end as opposite corners. Entities whose boxes
        // reach it become candidates, and the exact ray test happens later in rayCastEntityRaw.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.a, nmsStart.b, nmsStart.c, nmsEnd.a, nmsEnd.b, nmsEnd.c);
        // Adapts the Bukkit filter to internal entities. A null filter stays null, so
        // getEntitiesInAABB can apply the spectator check alone.
        Predicate<net.minecraft.server.v1_8_R3.Entity> nmsFilter = filter != null ? new Predicate<net.minecraft.server.v1_8_R3.Entity>()
                {
                    @Override public boolean apply(net.minecraft.server.v1_8_R3.Entity entity)
                    {
                        return filter.apply(entity.getBukkitEntity());
                    }
                } : null;

        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, nmsFilter, hitSpectators);
    }
    /**
     * Ray casts an entity using its nonexpanded bounds. Filter checks are ignored.
     */
    private MovingObjectPosition rayCastEntityRaw(net.minecraft.server.v1_8_R3.Entity nmsEntity,
            Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators)
    {
        // Stays null when either check rejects the entity or the ray misses its bounding box.
        MovingObjectPosition mop = null;

        // hitNonCollidable skips the ad() test and hitSpectators skips the spectator check.
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity))
                && (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity)))
        {
            mop = nmsEntity.getBoundingBox().a(nmsStart, nmsEnd);

            if (mop != null)
            {
                // The box intersection carries no entity, so the type and entity are set on the
                // returned object before it is handed back.
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }

        return mop;
    }

    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end,
                              Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                              boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail,
                              boolean entityHitNonCollidable, boolean entityHitSpectators)
    {
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_8_R3.Entity nmsSource = source != null
                ? ((CraftEntity) source).getHandle()
                : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        // Blocks are cast first. A block hit shortens the entity ray to the hit point, so entities
        // behind that block are never considered.
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        if (blockMop != null)
        {
            nmsEnd = blockMop.pos;
        }

        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        // Any entity hit lies on the shortened ray, no farther than the block, so it wins over the
        // block. For example, with a wall 5 blocks away and a mob at 3 the mob is returned; a mob
        // at 7 is not found and the wall is returned.
        return entityMop != null ? new RayCastHit_v1_8_R3(entityMop)
                : blockMop != null ? new RayCastHit_v1_8_R3(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(World world, org.bukkit.entity.Entity source, Vector start, Vector end,
            Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, boolean blockHitFluidSource,
            boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators)
    {
        net.minecraft.server.v1_8_R3.World nmsWorld = ((CraftWorld) world).getHandle();
        net.minecraft.server.v1_8_R3.Entity nmsSource = source != null
                ? ((CraftEntity) source).getHandle()
                : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        // Unlike rayCast, the end is never shortened, so hits behind a block are returned as well,
        // in order of distance.
        Vec3D nmsEnd = vecBukkitToNms(end);

        // Block hits are found lazily, while all entity hits are computed now in the
        // EntityRayCastIterator constructor.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(
                nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(
                nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        return new Iterator<RayCastHit>()
        {
            // One look-ahead slot per source: the next unreturned block hit together with its
            // squared distance, and the next unreturned entity hit.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;

            // Hit ready to be returned. A non-null value means findNext has already run, so
            // repeated hasNext calls do not skip hits.
            private MovingObjectPosition currentMop;

            @Override public boolean hasNext()
            {
                return currentMop != null || findNext();
            }
            @Override public RayCastHit next()
            {
                if (hasNext())
                {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_8_R3(next);
                }

                throw new NoSuchElementException("iterator next");
            }
            @Override public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Refills each empty slot, then moves the closer of the two hits into currentMop and
            // leaves the other for a later call. It returns false only when both slots are empty
            // and both sources are exhausted.
            private boolean findNext()
            {
                // Find next block
                if (blockMop == null && blockIterator.hasNext())
                {
                    blockMop = blockIterator.next();

                    // Computed once per block hit, so it can be compared against later entity hits
                    // without recalculation.
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.a - nmsStart.a)
                            + NumberConversions.square(blockMop.pos.b - nmsStart.b)
                            + NumberConversions.square(blockMop.pos.c - nmsStart.c);
                }
                // Find next entity
                if (hitEntity == null && entityIterator.hasNext())
                {
                    hitEntity = entityIterator.next();
                }

                // Use either the block or the entity depending on which was closer
                if (blockMop != null)
                {
                    if (hitEntity != null)
                    {
                        // The block wins only when it is strictly closer, so at equal distance the
                        // entity is returned first. For example, a block at squared distance 16
                        // and an entity at 9 returns the entity and keeps the block for the next
                        // call.
                        if (currentBlockDistanceSq < hitEntity.getDistanceSquared())
                        {
                            selectBlock();
                        }
                        else
                        {
                            selectEntity();
                        }
                    }
                    else
                    {
                        selectBlock();
                    }
                }
                else if (hitEntity != null)
                {
                    selectEntity();
                }
                else
                {
                    return false;
                }

                return true;
            }

            private void selectBlock()
            {
                currentMop = blockMop;
                blockMop = null;
            }
            private void selectEntity()
            {
                currentMop = hitEntity.getMovingObjectPosition();
                hitEntity = null;
            }
        };
    }

    /**
     * Specialized BlockIterator for ray casting.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition>
    {
        /**
         * Ray settings passed unchanged to rayCastBlockRaw for every visited block.
         */
        private final net.minecraft.server.v1_8_R3.World nmsWorld;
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
         * Last block taken from the BlockIterator.
         */
        private Block block;

        /**
         * Kept across findNext calls, so the 256-block limit covers the whole walk rather than
         * each hit. A block that yields a hit returns before it is counted.
         */
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_8_R3.World nmsWorld, Vec3D nmsStart,
                Vec3D nmsEnd, Predicate<Block> filter,
                boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
        {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;

            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // The filter is fixed at construction; null becomes alwaysTrue.
            this.filter = filter != null ? filter : Predicates.alwaysTrue();
        }

        @Override public boolean hasNext()
        {
            // hasNext may advance the walk; the buffered hit stops a second call from skipping it.
            return currentMop != null || findNext();
        }
        @Override public MovingObjectPosition next()
        {
            if (hasNext())
            {
                MovingObjectPosition next = currentMop;
                currentMop = null;
                return next;
            }

            throw new NoSuchElementException("iterator next");
        }
        @Override public void remove()
        {
            throw new UnsupportedOperationException("iterator remove");
        }

        private boolean findNext()
        {
            // Stops at the first hit, so later blocks are cast only when they are asked for.
            while (iterator.hasNext())
            {
                block = iterator.next();

                if (filter.apply(block))
                {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(
                            nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);

                    if (currentMop != null)
                    {
                        return true;
                    }
                }

                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }

            return false;
        }
    }

    /*
     * An entity iterator that returns hit entities along the specified ray in sorted order.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity>
    {
        /**
         * Iterates over hits sorted in the constructor; no ray casting happens after construction.
         */
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_8_R3.World nmsWorld,
                net.minecraft.server.v1_8_R3.Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd,
                Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable,
                boolean hitSpectators)
        {
            // Entities are fetched and ray-tested here, once and eagerly.
            List<net.minecraft.server.v1_8_R3.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart,
                    nmsEnd, filter, hitSpectators);
            TreeSet<HitEntity> hitEntities = new TreeSet<>();

            for (net.minecraft.server.v1_8_R3.Entity nmsEntity : nmsEntities)
            {
                // hitSpectators is passed on, so when it is false the spectator check runs a
                // second time after getEntitiesInRayBounds has already applied it.
                MovingObjectPosition mop =
                        rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);

                if (mop != null)
                {
                    double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a)
                            + NumberConversions.square(mop.pos.b - nmsStart.b)
                            + NumberConversions.square(mop.pos.c - nmsStart.c);
                    // The TreeSet orders entries by HitEntity.compareTo, nearest first.
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }

            this.iterator = hitEntities.iterator();
        }

        @Override public boolean hasNext()
        {
            return iterator.hasNext();
        }
        @Override public HitEntity next()
        {
            return iterator.next();
        }
        @Override public void remove()
        {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Holds a hit entity and its distance to the ray starting point.
     */
    private static class HitEntity implements Comparable<HitEntity>
    {
        private final MovingObjectPosition mop;
        /**
         * Squared distance from the ray start to the hit point. It is used both for sorting and,
         * in rayCastAll, for comparison with block distances.
         */
        private final double distanceSq;

        public HitEntity(MovingObjectPosition mop, double distanceSq)
        {
            this.mop = mop;
            this.distanceSq = distanceSq;
        }

        public MovingObjectPosition getMovingObjectPosition()
        {
            return mop;
        }
        public double getDistanceSquared()
        {
            return distanceSq;
        }

        @Override public int compareTo(HitEntity o)
        {
            // mop.entity must be set, as rayCastEntityRaw does for every hit it returns, or the
            // tie-break throws NullPointerException. Two hits at the same distance on the same
            // entity id compare equal, and the TreeSet keeps only one of them.
            int result = Double.compare(distanceSq, o.distanceSq);
            // Entities hit at the same distance must not be treated as duplicates in sorted sets
            return result != 0 ? result : Integer.compare(mop.entity.getId(), o.mop.entity.getId());
        }
    }
}
