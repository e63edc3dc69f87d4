/*
 * Wraps the Minecraft server's internal collision code behind the plugin's NMSPhysics API,
 * converting Bukkit worlds, entities, blocks and vectors to server types and back. Block ray casts
 * walk a Bukkit BlockIterator along the segment and test each visited block in turn, trying its
 * block shape before its fluid. Entity ray casts gather entities from a box spanned by the two end
 * points, then trace each entity's bounding box. The combined casts run both searches and choose
 * between the hits by squared distance from the start, either once or through iterators that hand
 * out hits lazily.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.FluidCollision;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_13_R1;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_13_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_13_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_13_R1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.Block;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.Entity;
import net.minecraft.server.v1_13_R2.Fluid;
import net.minecraft.server.v1_13_R2.FluidCollisionOption;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.MovingObjectPosition;
import net.minecraft.server.v1_13_R2.Vec3D;
import net.minecraft.server.v1_13_R2.VoxelShapes;
import net.minecraft.server.v1_13_R2.World;

import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_13_R1 extends NMSPhysics {

    /**
     * Counted for every block the iterator visits, including blocks the filter rejects, so a cast
     * stops after 512 blocks and reports no further hits even if the segment continues.
     */
    private static final int BLOCK_ITERATION_LIMIT = 512;

    /**
     * Used by fluidCollisionToNMS when the caller passes null or a constant it does not map.
     */
    private static final FluidCollisionOption DEFAULT_FLUID_COLLISION_OPTION = FluidCollisionOption.NEVER;

    /**
     * Builds a new server vector from the three components, so later changes to v do not reach the
     * result.
     */
    public static Vec3D vecBukkitToNms(Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.x, v.y, v.z);
    }

    /**
     * Maps the plugin enum to the server enum by matching constant names; for example null falls
     * through to DEFAULT_FLUID_COLLISION_OPTION and yields NEVER.
     */
    public static FluidCollisionOption fluidCollisionToNMS(FluidCollision fluidCollision) {
        FluidCollisionOption result = DEFAULT_FLUID_COLLISION_OPTION;
        if (fluidCollision != null) {
            switch (fluidCollision) {
            case NEVER:
                return FluidCollisionOption.NEVER;
            case SOURCE_ONLY:
                return FluidCollisionOption.SOURCE_ONLY;
            case ALWAYS:
                return FluidCollisionOption.ALWAYS;
            default:
                break;
            }
        }
        return result;
    }

    public static Fluid getFluidData(World nmsWorld, BlockPosition position) {
        return nmsWorld.b(position);
    }

    /**
     * The server option holds the predicate that decides whether a given fluid state counts for
     * the cast.
     */
    public static boolean testFluidCollision(Fluid fluid, FluidCollisionOption nmsFluidCollision) {
        return nmsFluidCollision.d.test(fluid);
    }

    /**
     * Traces the segment against the block at position through the server's block ray cast; a null
     * return means no hit.
     */
    public static MovingObjectPosition processRayCastOnBlock(IBlockData blockData, World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd) {
        return Block.a(blockData, nmsWorld, position, nmsStart, nmsEnd);
    }

    /**
     * Traces against a shape built from the fluid state rather than the block, placed at position,
     * so a fluid can be hit where the block itself is not.
     */
    public static MovingObjectPosition processRayCastOnFluid(Fluid fluid, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd) {
        return VoxelShapes.a(0.0D, 0.0D, 0.0D, 1.0D, fluid.f(), 1.0D).a(nmsStart, nmsEnd, position);
    }

    /**
     * Keeps the server list's order and sizes the result to match.
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        List<org.bukkit.entity.Entity> entities = new ArrayList<org.bukkit.entity.Entity>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    /**
     * Wraps each server box in the plugin's AABB type, in the same order.
     */
    private static List<AABB> aabbListNmsToBukkit(List<AxisAlignedBB> nmsAABBs) {
        List<AABB> aabbs = new ArrayList<AABB>(nmsAABBs.size());
        for (AxisAlignedBB nmsAABB : nmsAABBs) {
            aabbs.add(AABB_v1_13_R1.createGeneric(nmsAABB));
        }
        return aabbs;
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_13_R1.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The cast assumes a CraftBukkit entity; any other implementation throws
        // ClassCastException.
        return AABB_v1_13_R1.createGenericFromEntity(((CraftEntity) entity).getHandle());
    }

    @Override
    public List<AABB> getBlockAABB(org.bukkit.block.Block block) {
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Takes the block's coordinates into a server position, reads the server boxes for that
        // block, then converts them.
        return aabbListNmsToBukkit(getBlockAABBRaw(nmsWorld, position));
    }

    /**
     * Returns server boxes for the block currently at position; callers convert them before they
     * leave this class.
     */
    private List<AxisAlignedBB> getBlockAABBRaw(World nmsWorld, BlockPosition position) {
        return nmsWorld.getType(position).g(nmsWorld, position).d();
    }

    private static BlockIterator rayCastBlockIterator(org.bukkit.World world, Vector start, Vector end) {
        // Bukkit's Vector.subtract changes end in place and returns it, so ray and end are the
        // same object; the only caller passes a freshly converted vector.
        Vector ray = end.subtract(start);
        // The half-block margin, rounded up, makes sure the block holding the end point is
        // visited; for a ray of length 10 the limit is ceil(10.5) = 11 blocks.
        return new BlockIterator(world, start, ray, 0.0D, NumberConversions.ceil(ray.length() + 0.5D));
    }

    /**
     * Converts the server vectors to new Bukkit vectors first, which is also what keeps the
     * in-place subtract away from the caller's data.
     */
    private static BlockIterator rayCastBlockIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_13_R1(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1,
            double x2, double y2, double z2, double radius) {
        return new Capsule_v1_13_R1(x1, y1, z1, x2, y2, z2, radius);
    }

    /**
     * Traces only the given block; returns null when the segment misses it, when the block is
     * skipped under ignoreNonCollidable, or when no fluid test passes.
     */
    @Override
    public RayCastHit rayCastBlock(org.bukkit.block.Block block,
            Vector start, Vector end,
            FluidCollision fluidCollision,
            boolean ignoreNonCollidable) {
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision  = fluidCollisionToNMS(fluidCollision);
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
        return mop != null ? new RayCastHit_v1_13_R1(mop) : null;
    }

    /**
     * Returns the first hit along the segment in block-iteration order, not a hit sorted by
     * distance, stopping at BLOCK_ITERATION_LIMIT.
     */
    @Override
    public RayCastHit rayCastBlocks(org.bukkit.World world,
            Vector start, Vector end,
            Predicate<org.bukkit.block.Block> filter,
            FluidCollision fluidCollision,
            boolean ignoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision  = fluidCollisionToNMS(fluidCollision);
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, nmsFluidCollision, ignoreNonCollidable);
        return mop != null ? new RayCastHit_v1_13_R1(mop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(org.bukkit.World world,
            Vector start, Vector end,
            Predicate<org.bukkit.block.Block> filter,
            FluidCollision fluidCollision,
            boolean ignoreNonCollidable) {
        // The field initializer runs when this anonymous object is built, so the block iterator is
        // set up when rayCastBlocksAll is called; blocks are still traced one at a time as hits
        // are requested.
        return new Iterator<RayCastHit>() {

            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(),
                    vecBukkitToNms(start),
                    vecBukkitToNms(end),
                    filter,
                    fluidCollisionToNMS(fluidCollision),
                    ignoreNonCollidable
                );

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                MovingObjectPosition mop = iterator.next();
                // Each server hit is wrapped as it is taken; an exhausted iterator throws
                // NoSuchElementException from BlockRayCastIterator.next.
                return new RayCastHit_v1_13_R1(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

        };
    }

    /**
     * Shared by the single-block cast, the block walk and BlockRayCastIterator; the order below
     * decides which surface wins when a block has both a block shape and a fluid.
     */
    private MovingObjectPosition rayCastBlockRaw(World nmsWorld, BlockPosition position,
            Vec3D nmsStart, Vec3D nmsEnd,
            FluidCollisionOption nmsFluidCollision,
            boolean ignoreNonCollidable) {
        IBlockData blockData = nmsWorld.getType(position);
        Block nmsBlock = blockData.getBlock();
        Fluid fluid = getFluidData(nmsWorld, position);
        MovingObjectPosition mop = null;
        // The block is considered unless ignoreNonCollidable is set and the shape check on
        // blockData.h(...) returns true.
        if (!ignoreNonCollidable || !blockData.h(nmsWorld, position).b()) {
            boolean notFluidOrAir = nmsBlock.d(blockData);
            // Both flags are read before either trace, so a position whose block flag is false can
            // still be hit through its fluid.
            boolean fluidTest = testFluidCollision(fluid, nmsFluidCollision);
            if (notFluidOrAir || fluidTest) {
                if (notFluidOrAir) {
                    // The block trace runs first; the fluid trace below only runs if it missed, so
                    // a block hit always shadows the fluid at the same position.
                    mop = processRayCastOnBlock(blockData, nmsWorld, position, nmsStart, nmsEnd);
                }
                if (mop == null && fluidTest) {
                    mop = processRayCastOnFluid(fluid, position, nmsStart, nmsEnd);
                }
            }
        }
        return mop;
    }

    private MovingObjectPosition rayCastBlocksRaw(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd,
            Predicate<org.bukkit.block.Block> filter,
            FluidCollisionOption nmsFluidCollision,
            boolean ignoreNonCollidable) {
        // A null filter is replaced by one that accepts every block, so the loop never has to
        // check for null.
        if (filter == null) {
            filter = b -> true;
        }
        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        // The loop ends on the first non-null hit, so later blocks are never traced.
        while (mop == null && iterator.hasNext()) {
            org.bukkit.block.Block block = iterator.next();
            if (filter.test(block)) {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);

            }
            // Counting after the test means the cap covers rejected blocks too; with a limit of
            // 512 the 512th visited block is still tested before the break.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                break;
            }
        }
        return mop;
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(org.bukkit.World world,
            org.bukkit.entity.Entity source, ColliderVolume volume,
            Predicate<org.bukkit.entity.Entity> filter) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed on as null to the server's entity query.
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // The volume must be one of this package's implementations; any other ColliderVolume
        // throws ClassCastException.
        BaseColliderVolume_v1_13_R1 baseVolume = ((BaseColliderVolume_v1_13_R1) volume);
        Predicate<Entity> nmsFilter;
        // An AABB volume adds no shape test, so the result is what the world query finds in the
        // bounds box, with only the caller's filter applied.
        if (baseVolume instanceof AABB_v1_13_R1) {
            if (filter != null) {
                nmsFilter = e -> filter.test(e.getBukkitEntity());
            } else {
                nmsFilter = e -> true;
            }
        } else {
            if (filter != null) {
                // Other volumes use their bounds as a broad box, then keep an entity only if its
                // bounding box overlaps the exact shape; the shape test runs first, so the
                // caller's filter sees only overlapping entities.
                nmsFilter = e -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true) && filter.test(e.getBukkitEntity());
            } else {
                nmsFilter = e -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true);
            }
        }
        return entityListNmsToBukkit(getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), nmsFilter));
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end) {
        // Traces only this entity's bounding box, with no world query and no filter.
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
        return mop != null ? new RayCastHit_v1_13_R1(mop) : null;
    }

    @Override
    public RayCastHit rayCastEntities(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Returns the closest entity hit along the segment, or null if none is hit.
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        return mop != null ? new RayCastHit_v1_13_R1(mop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {
        return new Iterator<RayCastHit>() {

            // All candidates are traced and sorted when this anonymous object is built, so the
            // returned iterator reflects entity positions at the time of the call.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(),
                    ((source != null) ? ((CraftEntity) source).getHandle() : null),
                    vecBukkitToNms(start),
                    vecBukkitToNms(end),
                    filter);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Only the server hit is kept; the cached distance is dropped when wrapping.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_13_R1(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

        };
    }

    private List<Entity> getEntitiesInAABB(World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter) {
        // The source and filter are passed straight to the server's entity query, which does the
        // exclusion and filtering.
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd) {
        // The bounding box trace returns null when the segment misses the box; the hit fields
        // below are set only on a real hit.
        MovingObjectPosition mop = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
        if (mop != null) {
            // The bounding box ray cast does not mark the hit as an entity hit
            mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
            mop.entity = nmsEntity;
        }
        return mop;
    }

    private List<Entity> getEntitiesInRayBounds(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
        // The search box spans the two end points, so every entity the segment can touch lies at
        // least partly inside it; entities further along are not returned.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        // The Bukkit filter is adapted to server entities; with no filter, null is handed to the
        // world query.
        Predicate<Entity> nmsFilter = filter != null ? e -> filter.test(e.getBukkitEntity()) : null;
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, nmsFilter);
    }

    private MovingObjectPosition rayCastEntitiesRaw(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        // Starts at Double.MAX_VALUE so the first hit always replaces it; distances are compared
        // squared, which keeps the order without a square root.
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities) {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
            if (mop != null) {
                double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                        NumberConversions.square(mop.pos.y - nmsStart.y) +
                        NumberConversions.square(mop.pos.z - nmsStart.z);
                // The strict comparison keeps the earlier entity when two hits are at the same
                // distance.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }
        return closestMop;
    }

    @Override
    public RayCastHit rayCast(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end,
            Predicate<org.bukkit.block.Block> blockFilter,
            Predicate<org.bukkit.entity.Entity> entityFilter,
            FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision  = fluidCollisionToNMS(blockFluidCollision);
        // Blocks are traced first over the full segment, stopping at the first block hit.
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        if (blockMop != null) {
            // Shortening the segment to the block hit point means only entities before the
            // blocking surface are searched; for a wall 5 blocks away, an entity 8 blocks away is
            // never found.
            nmsEnd = blockMop.pos;
        }
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);
        // An entity hit on the shortened segment is returned in place of the block hit, since it
        // lies no further than the block hit point; with neither hit the result is null.
        return entityMop != null ? new RayCastHit_v1_13_R1(entityMop) : (blockMop != null ? new RayCastHit_v1_13_R1(blockMop) : null);
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(org.bukkit.World world, org.bukkit.entity.Entity source, Vector start, Vector end,
            Predicate<org.bukkit.block.Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
            FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision  = fluidCollisionToNMS(blockFluidCollision);
        // Both iterators use the full segment, so blocks and entities behind a wall are also
        // produced, merged in order of distance.
        BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);
        return new Iterator<RayCastHit>() {

            // Look-ahead block hit not yet handed out, with its squared distance from the start
            // cached beside it.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;

            // Look-ahead entity hit not yet handed out; EntityRayCastIterator supplies these
            // already sorted by distance.
            private HitEntity hitEntity;

            // The hit chosen for the next call to next(); non-null means hasNext has already
            // chosen it and findNext must not run again.
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                // Calling hasNext repeatedly is idempotent because a chosen hit stays in
                // currentMop until next() takes it.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                if (hasNext()) {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_13_R1(next);
                } else {
                    throw new NoSuchElementException("iterator next");
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Merges two streams: each side keeps at most one pending hit, refilled only after it
            // was handed out, and the nearer pending hit is chosen each time.
            private boolean findNext() {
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
                        // Only a strictly nearer block wins; at equal distance, for example both
                        // at 9.0 squared, the entity is returned first and the block on the
                        // following call.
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
                    // Both sides are exhausted, so hasNext reports false and next throws.
                    return false;
                }
                return true;
            }

            private void selectBlock() {
                // Clearing blockMop lets the next findNext pull the following block hit.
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
     * Lazily walks the blocks along a segment and produces every block or fluid hit, in the order
     * the BlockIterator visits them, using the same per-block test as rayCastBlockRaw.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {

        private final World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final FluidCollisionOption nmsFluidCollision;
        private final boolean ignoreNonCollidable;
        private final BlockIterator iterator;
        private final Predicate<org.bukkit.block.Block> filter;

        /**
         * Holds a hit found by findNext but not yet returned by next(); null means a new search is
         * needed.
         */
        private MovingObjectPosition currentMop;

        private org.bukkit.block.Block block;
        /**
         * Kept across findNext calls, so BLOCK_ITERATION_LIMIT covers the whole walk rather than
         * each search.
         */
        private int iterationCount;

        public BlockRayCastIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.block.Block> filter, FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.nmsFluidCollision = nmsFluidCollision;
            this.ignoreNonCollidable = ignoreNonCollidable;
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter accepts every block, matching rayCastBlocksRaw.
            this.filter = filter != null ? filter : b -> true;
        }

        @Override
        public boolean hasNext() {
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next() {
            // Calls hasNext first so next() works without a prior hasNext call, and throws once
            // the walk is exhausted.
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

        private boolean findNext() {
            // Resumes from where the last search stopped; a returned hit leaves the BlockIterator
            // positioned just past that block.
            while (iterator.hasNext()) {
                block = iterator.next();
                if (filter.test(block)) {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
                    if (currentMop != null) {
                        // Returning before the counter update means the block that produced a hit
                        // is not counted, so a walk with many hits can visit a few more than 512
                        // blocks.
                        return true;
                    }
                }
                if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                    break;
                }
            }
            return false;
        }

    }

    /**
     * Computes every entity hit along the segment once, at construction, and then serves them
     * nearest first.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {

        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
            // The list is sorted by HitEntity.compareTo, which compares squared distance
            // only; the stable sort keeps hits at equal distance.
            List<HitEntity> hitEntities = new ArrayList<>();
            for (Entity nmsEntity : nmsEntities) {
                // Entities whose box lies in the search box but that the segment misses give a
                // null hit and are dropped.
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
                if (mop != null) {
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) +
                            NumberConversions.square(mop.pos.y - nmsStart.y) +
                            NumberConversions.square(mop.pos.z - nmsStart.z);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            hitEntities.sort(null);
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
     * Pairs an entity hit with its squared distance from the ray start, so sorting and the merge
     * in rayCastAll need no recomputation.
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
            // Double.compare gives a total order, including for NaN and signed zero, which the
            // list sort relies on.
            return Double.compare(this.distanceSq, o.distanceSq);
        }

    }

}
