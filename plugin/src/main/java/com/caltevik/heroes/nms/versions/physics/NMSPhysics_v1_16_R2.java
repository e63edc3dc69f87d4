/*
 * Implements the plugin's physics layer on the 1.16 R2 server internals: it converts Bukkit
 * worlds, blocks, entities and vectors to server handles, builds boxes and colliders, and casts
 * segments against blocks, fluids and entities. Block casts walk cells from start toward end with
 * a Bukkit BlockIterator capped at BLOCK_ITERATION_LIMIT, and rayCastBlockRaw tests each cell's
 * shape and then its fluid. Entity casts query the world with the segment's bounding box and keep
 * the nearest box hit. rayCast runs blocks first and shortens the segment to the block hit before
 * testing entities. The iterator variants stream hits one at a time, and rayCastAll merges block
 * and entity hits by squared distance from start.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.FluidCollision;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_16_R2;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_16_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_16_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_16_R2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;
import net.minecraft.server.v1_16_R2.BlockPosition;
import net.minecraft.server.v1_16_R2.Entity;
import net.minecraft.server.v1_16_R2.Fluid;
import net.minecraft.server.v1_16_R2.IBlockData;
import net.minecraft.server.v1_16_R2.MovingObjectPosition;
import net.minecraft.server.v1_16_R2.MovingObjectPositionEntity;
import net.minecraft.server.v1_16_R2.RayTrace;
import net.minecraft.server.v1_16_R2.Vec3D;
import net.minecraft.server.v1_16_R2.VoxelShape;
import net.minecraft.server.v1_16_R2.VoxelShapes;
import net.minecraft.server.v1_16_R2.World;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_16_R2 extends NMSPhysics
{
    
    /**
     * Upper bound on the cells a block cast visits, counted whether or not the filter accepts
     * them, so very long or diagonal rays stop early instead of walking an unbounded number of
     * cells.
     */
    private static final int BLOCK_ITERATION_LIMIT = 512;
    
    /**
     * Used when no fluid mode is given, so a null FluidCollision makes casts ignore fluids.
     */
    private static final RayTrace.FluidCollisionOption DEFAULT_FLUID_COLLISION_OPTION = RayTrace.FluidCollisionOption.NONE;
    
    // ---------------------------
    //      - Helper Methods -
    // ---------------------------
    
    public static Vec3D vecBukkitToNms(Vector v)
    {
        // Copies the three components into a new server vector; the Bukkit vector is left
        // unchanged.
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }
    
    public static Vector vecNmsToBukkit(Vec3D v)
    {
        // Copies into a new Bukkit vector, which rayCastBlockIterator can then modify without
        // touching the server vector.
        return new Vector(v.x, v.y, v.z);
    }
    
    /**
     * Maps the plugin's fluid mode to the server option: NEVER to NONE, SOURCE_ONLY to
     * SOURCE_ONLY, ALWAYS to ANY. A null argument, or any constant the switch does not list, falls
     * through to the default, NONE.
     */
    public static RayTrace.FluidCollisionOption fluidCollisionToNMS(FluidCollision fluidCollision)
    {
        RayTrace.FluidCollisionOption result = DEFAULT_FLUID_COLLISION_OPTION;
        if (fluidCollision != null)
        {
            switch (fluidCollision)
            {
                case NEVER:
                    return RayTrace.FluidCollisionOption.NONE;
                case SOURCE_ONLY:
                    return RayTrace.FluidCollisionOption.SOURCE_ONLY;
                case ALWAYS:
                    return RayTrace.FluidCollisionOption.ANY;
            }
        }
        return result;
    }
    
    public static net.minecraft.server.v1_16_R2.Fluid getFluidData(World nmsWorld, BlockPosition position)
    {
        return nmsWorld.getFluid(position);
    }
    
    /**
     * The boolean decides whether rayCastBlockRaw runs its fluid pass for the cell's fluid state.
     */
    public static boolean testFluidCollision(net.minecraft.server.v1_16_R2.Fluid fluid, RayTrace.FluidCollisionOption nmsFluidCollision)
    {
        return nmsFluidCollision.a(fluid);
    }
    
    /**
     * Traces against the block state's getShape at the given position, the same shape
     * getBlockAABBRaw reads; a null result means the segment misses it.
     */
    public static MovingObjectPosition processRayCastOnBlock(IBlockData blockData, World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd)
    {
        return blockData.getShape(nmsWorld, position).rayTrace(nmsStart, nmsEnd, position);
    }
    
    /**
     * The fluid pass builds its own shape instead of reading one from the block state: a single
     * box covering the cell's full width and depth from its floor up to a height supplied by the
     * fluid, traced at the given position.
     */
    public static MovingObjectPosition processRayCastOnFluid(net.minecraft.server.v1_16_R2.Fluid fluid, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd)
    {
        VoxelShape shape = VoxelShapes.create(0, 0, 0, 1, fluid.e(), 1);
        return shape.rayTrace(nmsStart, nmsEnd, position);
    }
    
    /**
     * Converts each server entity to its Bukkit wrapper, keeping list order; the result is a new
     * list sized to the input.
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
    
    /**
     * Wraps each server box in the plugin's AABB type, keeping order.
     */
    private static List<AABB> aabbListNmsToBukkit(List<AxisAlignedBB> nmsAABBs)
    {
        List<AABB> aabbs = new ArrayList<>(nmsAABBs.size());
        for (AxisAlignedBB nmsAABB : nmsAABBs)
        {
            aabbs.add(AABB_v1_16_R2.createGeneric(nmsAABB));
        }
        return aabbs;
    }
    
    // ---------------------------
    //     --- AABB ---
    // ---------------------------
    
    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return AABB_v1_16_R2.createGeneric(x1, y1, z1, x2, y2, z2);
    }
    
    /**
     * The entity must be a CraftBukkit entity, otherwise the cast throws ClassCastException.
     */
    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity)
    {
        return AABB_v1_16_R2.createGenericFromEntity(((CraftEntity) entity).getHandle());
    }
    
    @Override
    public List<AABB> getBlockAABB(Block block)
    {
        // Resolves the server world and block position so the raw lookup can be used; each
        // returned box is then wrapped for callers.
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        return aabbListNmsToBukkit(getBlockAABBRaw(nmsWorld, position));
    }
    
    private List<AxisAlignedBB> getBlockAABBRaw(World nmsWorld, BlockPosition position)
    {
        // Reads getShape rather than getCollisionShape, so the boxes describe the same shape that
        // block ray casts hit, not only the part entities collide with.
        return nmsWorld.getType(position).getShape(nmsWorld, position).d();
    }
    
    // ---------------------------
    //     --- Colliders ---
    // ---------------------------
    
    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius)
    {
        return new Sphere_v1_16_R2(cX, cY, cZ, radius);
    }
    
    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius)
    {
        return new Capsule_v1_16_R2(x1, y1, z1, x2, y2, z2, radius);
    }
    
    // ---------------------------
    //     --- Casting ---
    // ---------------------------
    
    private static BlockIterator rayCastBlockIterator(org.bukkit.World world, Vector start, Vector end)
    {
        // Bukkit's subtract changes end in place and returns it; the only caller passes fresh
        // vectors from vecNmsToBukkit, so no caller-owned vector is altered.
        Vector ray = end.subtract(start);
        // The distance is rounded up after adding half a block: a ray 10 long gives a limit of
        // ceil(10.5) = 11, and a ray 3.2 long gives 4. The walk starts at start with no y offset.
        return new BlockIterator(world, start, ray, 0, NumberConversions.ceil(ray.length() + 0.5));
    }
    
    /**
     * Converts server vectors back to Bukkit because BlockIterator only takes Bukkit types.
     */
    private static BlockIterator rayCastBlockIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd)
    {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }
    
    /**
     * Tests only the given block, not the cells between start and end; returns null when the
     * segment misses both its shape and, if enabled, its fluid.
     */
    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, FluidCollision fluidCollision, boolean ignoreNonCollidable)
    {
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        RayTrace.FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(fluidCollision);
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
        return (mop != null) ? new RayCastHit_v1_16_R2(mop) : null;
    }
    
    /**
     * Returns the first hit found while walking cells outward from start, or null if none is found
     * before the walk or the block limit ends.
     */
    @Override
    public RayCastHit rayCastBlocks(org.bukkit.World world, Vector start, Vector end, Predicate<Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable)
    {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        RayTrace.FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(fluidCollision);
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, nmsFluidCollision, ignoreNonCollidable);
        return (mop != null) ? new RayCastHit_v1_16_R2(mop) : null;
    }
    
    /**
     * The block iterator is built as soon as this anonymous iterator is created, but cells are
     * only walked as hasNext and next are called, giving at most one hit per block.
     */
    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(org.bukkit.World world, Vector start, Vector end, Predicate<Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable)
    {
        return new Iterator<RayCastHit>()
        {
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(
                    ((CraftWorld) world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end), filter, fluidCollisionToNMS(fluidCollision), ignoreNonCollidable);
            
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }
            
            @Override
            public RayCastHit next()
            {
                // Exhaustion surfaces here as NoSuchElementException from
                // BlockRayCastIterator.next.
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_16_R2(mop);
            }
            
            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }
    
    /**
     * Checks one cell in two passes: the block's own shape first, then its fluid. With
     * ignoreNonCollidable set, a cell whose collision shape is empty is skipped entirely, fluid
     * included. The fluid pass runs only when the block pass is skipped or misses, so a block hit
     * always wins over a fluid hit in the same cell.
     */
    private MovingObjectPosition rayCastBlockRaw(World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, RayTrace.FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable)
    {
        IBlockData blockData = nmsWorld.getType(position);
        net.minecraft.server.v1_16_R2.Block nmsBlock = blockData.getBlock();
        net.minecraft.server.v1_16_R2.Fluid fluid = getFluidData(nmsWorld, position);
        MovingObjectPosition mop = null;
        if (!ignoreNonCollidable || !blockData.getCollisionShape(nmsWorld, position).isEmpty())
        {
            // When this flag is false the block-shape pass is skipped, leaving only the fluid pass
            // able to produce a hit.
            boolean notFluidOrAir = nmsBlock.b(blockData, nmsWorld, position);
            boolean fluidTest = testFluidCollision(fluid, nmsFluidCollision);
            if (notFluidOrAir || fluidTest)
            {
                if (notFluidOrAir)
                {
                    mop = processRayCastOnBlock(blockData, nmsWorld, position, nmsStart, nmsEnd);
                }
                if (mop == null && fluidTest)
                {
                    mop = processRayCastOnFluid(fluid, position, nmsStart, nmsEnd);
                }
            }
        }
        return mop;
    }
    
    /**
     * Walks cells from start toward end and returns the first cell that yields a hit; a null
     * filter accepts every block. Cells rejected by the filter still count toward
     * BLOCK_ITERATION_LIMIT.
     */
    private MovingObjectPosition rayCastBlocksRaw(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, RayTrace.FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable)
    {
        if (filter == null)
        {
            filter = (b) -> true;
        }
        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        // Stops at the first hit; BlockIterator visits cells in order from start, so this is the
        // first hit along the walk.
        while (mop == null && iterator.hasNext())
        {
            Block block = iterator.next();
            if (filter.test(block))
            {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
            }
            // The check follows the cell's test, so at most 512 cells are tested, and a hit on the
            // 512th is kept because mop is already set when the loop breaks.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT)
            {
                break;
            }
        }
        return mop;
    }
    
    /**
     * Broad phase queries the world with the volume's bounding box. An AABB volume is its own
     * bounds, so only the caller's filter applies. Any other volume adds an overlapsWithAABB test
     * against each entity's box, evaluated before the caller's filter, so the filter only sees
     * entities that pass that test.
     */
    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(org.bukkit.World world, org.bukkit.entity.Entity source, ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter)
    {
        World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on to the world query as null.
        Entity nmsSource = (source != null) ? ((CraftEntity) source).getHandle() : null;
        // Volumes must be this version's implementations; any other ColliderVolume makes the cast
        // throw ClassCastException.
        BaseColliderVolume_v1_16_R2 baseVolume = (BaseColliderVolume_v1_16_R2) volume;
        Predicate<Entity> nmsFilter;
        if (baseVolume instanceof AABB_v1_16_R2)
        {
            if (filter != null)
            {
                nmsFilter = (e) -> filter.test(e.getBukkitEntity());
            }
            else
            {
                nmsFilter = (e) -> true;
            }
        }
        else
        {
            if (filter != null)
            {
                nmsFilter = (e) -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true) && filter.test(e.getBukkitEntity());
            }
            else
            {
                nmsFilter = (e) -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true);
            }
        }
        return entityListNmsToBukkit(getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), nmsFilter));
    }
    
    /**
     * Tests only this entity's bounding box; null means the segment misses it.
     */
    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end)
    {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
        return (mop != null) ? new RayCastHit_v1_16_R2(mop) : null;
    }
    
    /**
     * Returns the entity hit nearest to start, or null when no candidate is hit.
     */
    @Override
    public RayCastHit rayCastEntities(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter)
    {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = (source != null) ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        return (mop != null) ? new RayCastHit_v1_16_R2(mop) : null;
    }
    
    /**
     * All candidate entities are tested and sorted when the returned iterator is created, so later
     * world changes do not affect it; hits come out nearest first.
     */
    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter)
    {
        return new Iterator<RayCastHit>()
        {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(
                    ((CraftWorld) world).getHandle(), (source != null) ? ((CraftEntity) source).getHandle() : null, 
                            vecBukkitToNms(start), vecBukkitToNms(end), filter);
            
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }
            
            @Override
            public RayCastHit next()
            {
                // Unwraps the hit, dropping the distance that was only needed for sorting.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_16_R2(mop);
            }
            
            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }
    
    private List<Entity> getEntitiesInAABB(World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter)
    {
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }
    
    /**
     * Passes the segment endpoints to the bounding box's b and reads the Optional it returns; when
     * a point is present, the hit records this entity and that point, otherwise null is returned.
     */
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd)
    {
        Optional<Vec3D> vec3d = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
        if (vec3d.isPresent())
        {
            return new MovingObjectPositionEntity(nmsEntity, vec3d.get());
        }
        return null;
    }
    
    /**
     * Broad phase for entity casts: the query box has corners at start and end, so it encloses the
     * whole segment. For example, start (0, 64, 0) and end (10, 66, -4) give a box over x 0 to 10,
     * y 64 to 66 and z -4 to 0. A ray along one axis gives a box of zero thickness in the other
     * two.
     */
    private List<Entity> getEntitiesInRayBounds(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter)
    {
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        // The Bukkit filter is adapted to server entities; a null filter is passed on as null
        // rather than replaced.
        Predicate<Entity> nmsFilter = (filter != null) ? ((entity) -> filter.test(entity.getBukkitEntity())) : null;
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, nmsFilter);
    }

    
    /**
     * Narrow phase over the candidates: keeps the hit with the smallest squared distance to start.
     * Because the comparison is strict, the first of several equally near hits is kept; for
     * example, hits at squared distances 9, 4 and 4 keep the first 4.
     */
    private MovingObjectPosition rayCastEntitiesRaw(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter)
    {
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities)
        {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
            if (mop != null)
            {
                // Squared distance is enough for ordering and avoids a square root; a hit 3 blocks
                // away scores 9.
                double distanceSq = NumberConversions.square(mop.getPos().x - nmsStart.x) + NumberConversions.square(mop.getPos().y - nmsStart.y) + NumberConversions.square(mop.getPos().z - nmsStart.z);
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
     * Casts against blocks first; when a block is hit, the segment end moves to that hit point, so
     * entities past the block are neither queried nor tested. Any remaining entity hit therefore
     * lies no farther than the block, which is why an entity hit takes precedence. For example, a
     * block hit at 6 and an entity at 4 return the entity, while an entity at 8 is cut off.
     */
    @Override
    public RayCastHit rayCast(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable)
    {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = (source != null) ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        RayTrace.FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(blockFluidCollision);
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        if (blockMop != null)
        {
            nmsEnd = blockMop.getPos();
        }
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);
        return (entityMop != null) ? new RayCastHit_v1_16_R2(entityMop) : (blockMop != null ? new RayCastHit_v1_16_R2(blockMop) : null);
    }
    
    /**
     * Merges block and entity hits into one stream ordered by squared distance from start. Unlike
     * rayCast, the entity segment is not shortened by block hits, so entities behind blocks are
     * also returned. Entity hits are computed and sorted here, at once; block hits are found as
     * the result is iterated.
     */
    @Override
    public Iterator<RayCastHit> rayCastAll(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable)
    {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = (source != null) ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        RayTrace.FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(blockFluidCollision);
        BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);
        return new Iterator<RayCastHit>()
        {
            // Pending block hit, held until it is nearer than the pending entity hit or the
            // entities run out; null when a new one must be pulled.
            private MovingObjectPosition blockMop;
            // Squared distance of blockMop from start, on the same scale as HitEntity distances so
            // the two can be compared.
            private double currentBlockDistanceSq;
            // Pending entity hit, held in the same way as blockMop.
            private HitEntity hitEntity;
            // Next result already chosen; non-null means hasNext can answer without advancing
            // either source.
            private MovingObjectPosition currentMop;
            
            @Override
            public boolean hasNext()
            {
                // Repeated hasNext calls do not advance past a result that next has not yet taken.
                return currentMop != null || findNext();
            }
            
            @Override
            public RayCastHit next()
            {
                if (hasNext())
                {
                    MovingObjectPosition next = currentMop;
                    // Clearing the slot makes the following hasNext pick the next hit.
                    currentMop = null;
                    return new RayCastHit_v1_16_R2(next);
                }
                throw new NoSuchElementException("iterator next");
            }
            
            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("iterator remove");
            }
            
            // Refills whichever pending slot is empty from its source, then moves the nearer
            // pending hit into currentMop; the other stays pending for a later call. Returns false
            // only when both slots are empty and neither source has more.
            private boolean findNext()
            {
                if (blockMop == null && blockIterator.hasNext())
                {
                    blockMop = blockIterator.next();
                    currentBlockDistanceSq = NumberConversions.square(blockMop.getPos().x - nmsStart.x) + NumberConversions.square(blockMop.getPos().y - nmsStart.y) + NumberConversions.square(blockMop.getPos().z - nmsStart.z);
                }
                if (hitEntity == null && entityIterator.hasNext())
                {
                    hitEntity = entityIterator.next();
                }
                if (blockMop != null)
                {
                    if (hitEntity != null)
                    {
                        // Ties go to the entity because the block wins only when strictly nearer:
                        // a block and an entity both at squared distance 25 emit the entity first,
                        // then the block on the next call.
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
    
    /**
     * Computes every entity hit along the segment in its constructor and then hands them out
     * nearest first. It is an inner class because it calls the enclosing instance's
     * getEntitiesInRayBounds and rayCastEntityRaw.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity>
    {
        private final Iterator<HitEntity> iterator;
        
        public EntityRayCastIterator(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter)
        {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
            List<HitEntity> hitEntities = new ArrayList<>();
            for (Entity nmsEntity : nmsEntities)
            {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
                if (mop != null)
                {
                    double distanceSq = NumberConversions.square(mop.getPos().x - nmsStart.x) + NumberConversions.square(mop.getPos().y - nmsStart.y) + NumberConversions.square(mop.getPos().z - nmsStart.z);
                    // The distance travels with the hit, so the sort here and the merge in
                    // rayCastAll compare the same values.
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            // Sort by distance, keeping hits that share the same distance
            hitEntities.sort(null);
            iterator = hitEntities.iterator();
        }
        
        @Override
        public boolean hasNext()
        {
            return iterator.hasNext();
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
     * Pairs an entity hit with its squared distance from start; the natural order is by that
     * distance, ascending.
     */
    private static class HitEntity implements Comparable<HitEntity>
    {
        private final MovingObjectPosition mop;
        private final double distanceSq;
        
        public HitEntity(MovingObjectPosition mop, double distanceSq)
        {
            super();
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
        
        @Override
        public int compareTo(HitEntity o)
        {
            // Double.compare gives a total order, so 4.0 sorts before 9.0 and equal distances
            // compare as 0.
            return Double.compare(distanceSq, o.distanceSq);
        }
    }
    
    /**
     * Walks cells along the segment on demand, testing each with rayCastBlockRaw and pausing at
     * each hit, which is cached until next takes it. The walk resumes where it left off, so each
     * cell is tested once.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition>
    {
        private final World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final RayTrace.FluidCollisionOption nmsFluidCollision;
        private final boolean ignoreNonCollidable;
        
        private final BlockIterator iterator;
        private final Predicate<Block> filter;
        private MovingObjectPosition currentMop;
        private Block block;
        /**
         * Counts cells visited without a hit, accumulated across findNext calls, so
         * BLOCK_ITERATION_LIMIT bounds the whole iteration rather than each search.
         */
        private int iterationCount;
        
        public BlockRayCastIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, RayTrace.FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable)
        {
            super();
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.nmsFluidCollision = nmsFluidCollision;
            this.ignoreNonCollidable = ignoreNonCollidable;
            iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter accepts every block.
            this.filter = (filter != null) ? filter : (b) -> true;
        }
        
        @Override
        public boolean hasNext()
        {
            // May advance the walk; a found hit stays in currentMop, so repeated calls return true
            // without moving.
            return currentMop != null || findNext();
        }
        
        @Override
        public MovingObjectPosition next()
        {
            if (hasNext())
            {
                MovingObjectPosition next = currentMop;
                // Clearing here lets the next hasNext resume the walk.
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
         * Advances until a cell yields a hit (returning true with it in currentMop), the walk
         * ends, or the limit is reached.
         */
        private boolean findNext()
        {
            while (iterator.hasNext())
            {
                block = iterator.next();
                if (filter.test(block))
                {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
                    if (currentMop != null)
                    {
                        return true;
                    }
                }
                // A cell that yields a hit returns before reaching this count, so only cells
                // without a hit count toward the limit, unlike rayCastBlocksRaw, where every
                // tested cell counts.
                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                {
                    return false;
                }
            }
            return false;
        }
    }
}
