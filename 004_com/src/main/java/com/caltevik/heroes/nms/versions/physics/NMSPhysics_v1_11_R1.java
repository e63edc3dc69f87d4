package com.caltevik.heroes.nms.versions.physics;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_11_R1;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_11_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_11_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_11_R1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.server.v1_11_R1.AxisAlignedBB;
import net.minecraft.server.v1_11_R1.BlockFluids;
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.IBlockData;
import net.minecraft.server.v1_11_R1.IEntitySelector;
import net.minecraft.server.v1_11_R1.MovingObjectPosition;
import net.minecraft.server.v1_11_R1.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * Implementation of NMSPhysics backed by the v1_11_R1 server classes. Every Bukkit world, entity
 * and collider volume passed in is cast to its CraftBukkit or v1_11_R1 form, so only those
 * implementations are accepted.
 */
public class NMSPhysics_v1_11_R1 extends NMSPhysics
{
    /**
     * Unit block bounds, offset to a block position to form the mask for high detail ray-casts.
     */
    static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
    /**
     * Maximum number of blocks iterated per block ray-cast.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * Passes entities that are not spectators.
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;

    /* ==================================================================================
     *                               NMS CONVERSION
     * ================================================================================== */

    /**
     * Converts a Bukkit {@link org.bukkit.util.Vector} to a NMS {@link net.minecraft.server.v1_11_R1.Vec3D}.
     *
     * @param v the Bukkit vector
     * @return the NMS vector
     */
    public static Vec3D vecBukkitToNms(Vector v)
    {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Converts a NMS {@link net.minecraft.server.v1_11_R1.Vec3D} to a Bukkit {@link org.bukkit.util.Vector}.
     *
     * @param v the NMS vector
     * @return the Bukkit vector
     */
    public static Vector vecNmsToBukkit(Vec3D v)
    {
        return new Vector(v.x, v.y, v.z);
    }

    /**
     * Converts a list of NMS entities to a list of Bukkit entities.
     *
     * @param nmsEntities the NMS entity list
     * @return the Bukkit entity list
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities)
    {
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities)
        {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    /* ==================================================================================
     *                                INTERNAL HELPERS
     * ================================================================================== */

    /**
     * Creates a new {@link BlockIterator} along the ray from start to end, with no y offset and a maximum distance
     * of {@code ceil(start.distance(end) + 0.5)}.
     *
     * @param world the world
     * @param start the start vector
     * @param end the end vector
     * @return the block iterator
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end)
    {
        Vector ray = end.subtract(start);
        // Max distance is rounded up with half a block of slack, so the block holding the end
        // point is still visited. For example, start (0,0,0) and end (3,4,0) give a length of 5
        // and a limit of ceil(5.5) = 6.
        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * Creates a new {@link BlockIterator} along the ray from start to end, with no y offset and a maximum distance
     * of {@code ceil(start.distance(end) + 0.5)}.
     *
     * @see #rayCastBlockIterator(World, Vector, Vector)
     *
     * @param nmsWorld the NMS world
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @return the bukkit block iterator
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_11_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd)
    {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    /* ==================================================================================
     *                           NMS PHYSICS IMPLEMENTATION
     * ================================================================================== */

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return AABB_v1_11_R1.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity)
    {
        // The entity is cast to CraftEntity, so only CraftBukkit entities are accepted.
        return AABB_v1_11_R1.createGeneric(((CraftEntity) entity).getHandle().getBoundingBox());
    }

    @Override
    public boolean isEntityCollidable(org.bukkit.entity.Entity entity)
    {
        return isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }

    /**
     * Checks if the given entity is collidable.
     *
     * @param nmsEntity the entity to be checked
     * @return whether the entity is collidable
     */
    private boolean isEntityCollidableRaw(net.minecraft.server.v1_11_R1.Entity nmsEntity)
    {
        return nmsEntity.isCollidable();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius)
    {
        return new Sphere_v1_11_R1(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius)
    {
        return new Capsule_v1_11_R1(x1, y1, z1, x2, y2, z2, radius);
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source, ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter, boolean includeSpectators)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null to the world's entity query.
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        BaseColliderVolume_v1_11_R1 baseVolume = (BaseColliderVolume_v1_11_R1) volume;
        // For an AABB volume the world's box query already matches the volume, so only the
        // caller's filter is applied. For other shapes the box query uses their bounds, and each
        // entity is then tested against the real shape. The overlap test runs first, so the
        // caller's filter only sees overlapping entities.
        List<net.minecraft.server.v1_11_R1.Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), baseVolume instanceof AABB_v1_11_R1 ? (filter != null ? new Predicate<net.minecraft.server.v1_11_R1.Entity>()
        {
            @Override
            public boolean apply(net.minecraft.server.v1_11_R1.Entity entity)
            {
                return filter.apply(entity.getBukkitEntity());
            }
        } : Predicates.alwaysTrue()) : (filter != null ? new Predicate<net.minecraft.server.v1_11_R1.Entity>()
        {
            @Override
            public boolean apply(net.minecraft.server.v1_11_R1.Entity entity)
            {
                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) && filter.apply(entity.getBukkitEntity());
            }
        } : new Predicate<net.minecraft.server.v1_11_R1.Entity>()
        {
            @Override
            public boolean apply(net.minecraft.server.v1_11_R1.Entity entity)
            {
                return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
            }
        }), includeSpectators);
        return entityListNmsToBukkit(nmsEntities);
    }

    /**
     * Gets list of entities in an AABB.
     *
     * @param nmsWorld the NMS world
     * @param nmsSource the NMS source entity
     * @param nmsAABB the non-null AABB to check in
     * @param nmsFilter the NMS filter
     * @param includeSpectators whether to include spectators
     * @return the NMS entity list
     */
    private List<net.minecraft.server.v1_11_R1.Entity> getEntitiesInAABB(net.minecraft.server.v1_11_R1.World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<net.minecraft.server.v1_11_R1.Entity> nmsFilter, boolean includeSpectators)
    {
        // Spectators are filtered out unless they are to be included.
        if (!includeSpectators) 
        {
            // The spectator check runs before the caller's filter. The caller's filter therefore
            // never sees spectators when they are excluded.
            if (nmsFilter != null)
            { 
                final Predicate<net.minecraft.server.v1_11_R1.Entity> baseFilter = nmsFilter; 
                nmsFilter = new Predicate<net.minecraft.server.v1_11_R1.Entity>() 
                {
                    public boolean apply(net.minecraft.server.v1_11_R1.Entity entity) 
                    { 
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity); 
                    }
                };
            }
            else 
            {
                // With no caller filter, the spectator check becomes the only filter.
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }

        // A null filter is passed through unchanged when spectators are included.
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        // Returns null when no block is hit.
        return mop != null ? new RayCastHit_v1_11_R1(mop) : null;
    }

    /**
     * Ray-casts the blocks along the ray and returns the first hit.
     *
     * @param nmsWorld the NMS world
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @param filter the block filter
     * @param hitFluidSource whether to hit liquid source blocks
     * @param ignoreNonSolid whether to ignore non-collidable blocks
     * @param highDetail whether to account for specific bounds in blocks with multiple bounds.
     * @return the ray-cast hit result, or null if the ray-cast did not hit any block.
     */
    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_11_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        // A null filter means every block is ray-cast.
        if (filter == null) filter = Predicates.alwaysTrue();

        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        Block block;
        int iterationCount = 0;

        // Iterate over each block which could potentially be hit and return upon first hit.
        while (mop == null && iterator.hasNext())
        {
            block = iterator.next();

            // Only blocks which pass the filter are ray-cast.
            if (filter.apply(block))
            {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }

            // Every visited block counts toward the limit, including blocks rejected by the
            // filter. When the limit is reached, a RuntimeException is thrown rather than
            // returning a partial result.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT)
            {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }

        return mop;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail)
    {
        return new Iterator<RayCastHit>()
        {
            // Wraps the block hit iterator, converting each hit into a RayCastHit. Removal is not
            // supported.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(
                    ((CraftWorld) world).getHandle(),
                    vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next()
            {
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_11_R1(mop);
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        // Returns null when the block is not hit or does not pass the checks in rayCastBlockRaw.
        return mop != null ? new RayCastHit_v1_11_R1(mop) : null;
    }

    /**
     * Ray-casts a single block with a specified position.
     *
     * @param nmsWorld the NMS world
     * @param position the block position
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @param hitFluidSource whether to hit liquid source blocks
     * @param ignoreNonSolid whether to ignore non-collidable blocks
     * @param highDetail whether to account for specific bounds in blocks with multiple bounds.
     * @return the ray-cast hit result, or null if the ray-cast did not hit any block.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_11_R1.World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
    {
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_11_R1.Block nmsBlock = data.getBlock();
        MovingObjectPosition mop = null;

        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;
        // Fluid blocks pass if either condition holds. Other blocks need a(data,
        // hitFluidSource) and, when ignoreNonSolid is set, also a non-null a(nmsWorld, position,
        // data) result. So a fluid passes only through a(data, hitFluidSource) or its box,
        // whatever ignoreNonSolid is.
        if (nmsBlock instanceof BlockFluids ?
                nmsBlock.a(data, hitFluidSource) || solidBlock :
                nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock))
        {
            // The per-box high detail cast is only used for blocks with a non-null a(nmsWorld,
            // position, data) result. All other blocks go through the block's own a(...) ray-cast.
            if (solidBlock && highDetail)
            {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            }
            else
            {
                mop = nmsBlock.a(data, nmsWorld, position, nmsStart, nmsEnd);
            }
        }

        return mop;
    }

    /**
     * Ray-casts a block by using a list of all individual boundary AABBs of the block.
     *
     * @param nmsBlock the NMS block
     * @param nmsWorld the NMS world
     * @param position the block position
     * @param data the block data
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @return the ray-cast hit result, or null if the ray-cast did not hit any block.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_11_R1.Block nmsBlock, net.minecraft.server.v1_11_R1.World nmsWorld, BlockPosition position, IBlockData data, Vec3D nmsStart, Vec3D nmsEnd)
    {
        // The unit box is shifted to the block position so that only boxes inside this block are
        // collected. For example, position (10, 64, -3) gives a mask from (10, 64, -3) to (11, 65,
        // -2).
        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.d(position.getX(), position.getY(), position.getZ());
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();
        populateAABB(nmsBlock, nmsWorld, position, data, nmsAABBFullBlock, highDetailBounds);

        MovingObjectPosition closestMop = null;
        for (AxisAlignedBB nmsAABB : highDetailBounds)
        {
            MovingObjectPosition mop = nmsAABB.b(nmsStart, nmsEnd);
            // The nearest box hit along the ray wins. When two hits are equally far, the first one
            // in the list is kept.
            if (mop != null && (closestMop == null || nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos)))
            {
                closestMop = mop;
            }
        }

        if (closestMop != null)
        {
            // The hit is rebuilt as a BLOCK hit carrying the block position, so callers see which
            // block was hit and not just the raw box hit.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK, closestMop.pos, closestMop.direction, position);
        }

        return closestMop;
    }

    /**
     * Add all collision boxes of this Block to the list that intersect with the given mask.
     *
     * @param blockIn the block instance
     * @param worldIn the world
     * @param pos the block position
     * @param state the block state
     * @param mask to limit the collision box
     * @param list the list to populate
     */
    protected void populateAABB(net.minecraft.server.v1_11_R1.Block blockIn, net.minecraft.server.v1_11_R1.World worldIn, BlockPosition pos, IBlockData state, AxisAlignedBB mask, List<AxisAlignedBB> list)
    {
        blockIn.a(state, worldIn, pos, mask, list, null);
    }

    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null to the world's entity query.
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);
        // Returns null when no entity is hit.
        return mop != null ? new RayCastHit_v1_11_R1(mop) : null;
    }

    /**
     * Ray-casts the entities in the ray bounds and returns the closest hit.
     *
     * @param nmsWorld the NMS world
     * @param nmsSource the NMS source entity
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @param filter the entity filter
     * @param hitNonCollidable whether to hit entities that are not collidable
     * @param hitSpectators whether to hit spectators
     * @return the ray-cast hit result, or null if the ray-cast did not hit any entity.
     */
    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_11_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators)
    {
        List<net.minecraft.server.v1_11_R1.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        // The starting value ensures the first real hit is always closer.
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;

        for (net.minecraft.server.v1_11_R1.Entity nmsEntity : nmsEntities)
        {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
            if (mop != null)
            {
                // The squared distance is enough to compare hits without taking a square root.
                double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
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
     * Gets a list of entities whose entity bounds intersect with the given ray bounds.
     * <p>
     * This list may contain entities which are not hit when ray-cast, so this list should be ray-cast individually
     * through ray-casting all entities.
     *
     * @param nmsWorld the NMS world
     * @param nmsSource the NMS source entity
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @param hitSpectators whether to hit spectators
     * @return the filtered entity list
     */
    private List<net.minecraft.server.v1_11_R1.Entity> getEntitiesInRayBounds(net.minecraft.server.v1_11_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators)
    {
        // The box spans the start and end points as opposite corners. Its contents are only
        // candidates; each one is ray-cast individually afterwards.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, filter != null ? new Predicate<net.minecraft.server.v1_11_R1.Entity>()
        {
            @Override
            public boolean apply(net.minecraft.server.v1_11_R1.Entity entity)
            {
                return filter.apply(entity.getBukkitEntity());
            }
        } : null, hitSpectators);
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators)
    {
        return new Iterator<RayCastHit>()
        {
            // Wraps the entity hit iterator, converting each hit into a RayCastHit. Removal is not
            // supported.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(
                    ((CraftWorld) world).getHandle(),
                    source != null ? ((CraftEntity) source).getHandle() : null,
                    vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitNonCollidable, hitSpectators);

            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next()
            {
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_11_R1(mop);
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators)
    {
        net.minecraft.server.v1_11_R1.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
        // Returns null when the entity is not hit or is excluded by the collidable and spectator
        // checks.
        return mop != null ? new RayCastHit_v1_11_R1(mop) : null;
    }

    /**
     * Ray-casts the bounding box of a single entity.
     *
     * @param nmsEntity the entity to ray-cast
     * @param nmsStart the NMS start vector
     * @param nmsEnd the NMS end vector
     * @param hitNonCollidable whether to hit entities that are not collidable
     * @param hitSpectators whether to hit spectators
     * @return the ray-cast hit result, or null if the ray-cast did not hit
     */
    private MovingObjectPosition rayCastEntityRaw(net.minecraft.server.v1_11_R1.Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators)
    {
        MovingObjectPosition mop = null;

        // An entity is hit only if it is collidable or hitNonCollidable is set, and it is not a
        // spectator or hitSpectators is set.
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity)) && (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity)))
        {
            mop = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
            if (mop != null)
            {
                // The box hit is retagged as an ENTITY hit and linked to the entity it belongs to.
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }

        return mop;
    }

    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null to the world's entity query.
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        // The entity ray is cut off at the block hit, so entities behind the first block are not
        // returned.
        if (blockMop != null) nmsEnd = blockMop.pos;
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        // Any entity hit lies on the shortened ray, so it is never farther than the block hit and
        // takes priority.
        return entityMop != null ? new RayCastHit_v1_11_R1(entityMop) : blockMop != null ? new RayCastHit_v1_11_R1(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators)
    {
        net.minecraft.server.v1_11_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = (source != null ? ((CraftEntity) source).getHandle() : null);
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);

        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        return new Iterator<RayCastHit>()
        {
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext()
            {
                // currentMop caches a found hit. Repeated hasNext calls therefore do not advance
                // either source, and next() clears the cache after handing the hit out.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next()
            {
                if (hasNext())
                {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_11_R1(next);
                }
                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }

            private boolean findNext()
            {
                // At most one pending hit is held from each source. A new one is pulled only after
                // the previous one was handed out, which merges both streams in order of distance.
                if (blockMop == null && blockIterator.hasNext())
                {
                    blockMop = blockIterator.next();
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.x - nmsStart.x) + NumberConversions.square(blockMop.pos.y - nmsStart.y) + NumberConversions.square(blockMop.pos.z - nmsStart.z);
                }

                if (hitEntity == null && entityIterator.hasNext())
                {
                    hitEntity = entityIterator.next();
                }

                if (blockMop != null)
                {
                    if (hitEntity != null)
                    {
                        // The comparison is strict, so when a block and an entity are at equal
                        // distance the entity is returned first.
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
                else
                {
                    if (hitEntity != null)
                    {
                        selectEntity();
                    }
                    else
                    {
                        return false;
                    }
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

    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition>
    {
        private final net.minecraft.server.v1_11_R1.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;
        private MovingObjectPosition currentMop;
        private Block block;
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_11_R1.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail)
        {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter means every block is ray-cast.
            this.filter = filter != null ? filter : Predicates.alwaysTrue();
        }

        @Override
        public boolean hasNext()
        {
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next()
        {
            if (hasNext())
            {
                MovingObjectPosition next = currentMop;
                currentMop = null;
                return next;
            }
            throw new NoSuchElementException("iterator next");
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("iterator remove");
        }

        /**
         * Advances until a block passes the filter and produces a hit. It returns false once the
         * block iterator is exhausted.
         */
        private boolean findNext()
        {
            while (iterator.hasNext())
            {
                block = iterator.next();

                if (filter.apply(block))
                {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);

                    if (currentMop != null)
                    {
                        return true;
                    }
                }

                // The same limit applies here. The count carries over between findNext calls, so
                // it caps the whole iteration.
                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }

            return false;
        }
    }

    private class EntityRayCastIterator implements Iterator<HitEntity>
    {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_11_R1.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators)
        {
            List<net.minecraft.server.v1_11_R1.Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
            // All hits are computed eagerly in the constructor and ordered by squared distance
            // from the start, nearest first, as defined by HitEntity.compareTo.
            List<HitEntity> hitEntities = new ArrayList<HitEntity>();

            for (net.minecraft.server.v1_11_R1.Entity nmsEntity : nmsEntities)
            {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
                if (mop != null)
                {
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }

            Collections.sort(hitEntities);
            this.iterator = hitEntities.iterator();
        }

        @Override
        public boolean hasNext()
        {
            return this.iterator.hasNext();
        }

        @Override
        public HitEntity next()
        {
            return iterator.next();
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Pairs an entity hit with its squared distance from the ray start. Instances order by that
     * distance.
     */
    private static class HitEntity implements Comparable<HitEntity>
    {
        private final MovingObjectPosition mop;
        private final double distanceSq;

        public HitEntity(MovingObjectPosition mop, double distanceSq)
        {
            this.mop = mop;
            this.distanceSq = distanceSq;
        }

        public MovingObjectPosition getMovingObjectPosition()
        {
            return this.mop;
        }

        public double getDistanceSquared()
        {
            return this.distanceSq;
        }

        @Override
        public int compareTo(HitEntity o)
        {
            return Double.compare(this.distanceSq, o.distanceSq);
        }
    }
}
