/*
 * Implements the plugin's physics layer against the v1_13_R2 server internals: it converts Bukkit
 * vectors, blocks, entities and fluid modes to their internal counterparts, builds collision
 * volumes, and runs ray casts and volume queries. Block casts walk the cells a BlockIterator
 * yields along the segment, testing each cell's block shape first and then its fluid. Entity casts
 * gather the entities inside the box spanned by the segment's endpoints and intersect each one's
 * bounding box. Combined casts find the block hit first and cut the segment there before searching
 * entities, while the all-hits iterators merge block and entity hits by squared distance from the
 * start.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.FluidCollision;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_13_R2;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_13_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_13_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_13_R2;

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
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.VoxelShapes;
import net.minecraft.server.v1_13_R2.World;

import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_13_R2 extends NMSPhysics {
    /**
     * Caps how many cells a block walk visits, so a long ray gives up after 512 cells even when
     * nothing was hit.
     */
    private static final int BLOCK_ITERATION_LIMIT = 512;
    /**
     * Used when the caller passes no fluid mode, so fluids are then never hit.
     */
    private static final FluidCollisionOption DEFAULT_FLUID_COLLISION_OPTION = FluidCollisionOption.NEVER;

    // NMS CONVERSIONS

    public static Vec3D vecBukkitToNms(org.bukkit.util.Vector v) {
        // Copies the three components one to one; the Bukkit vector is only read.
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    public static org.bukkit.util.Vector vecNmsToBukkit(Vec3D v) {
        return new org.bukkit.util.Vector(v.x, v.y, v.z);
    }

    /**
     * Maps each plugin fluid mode to the internal option of the same name. A null mode, or a
     * constant without a case, falls through to the default.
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
            }
        }
        return result;
    }

    // NMS RAYTRACE METHODS

    public static Fluid getFluidData(World nmsWorld, BlockPosition position) {
        return nmsWorld.getFluid(position);
    }

    public static boolean testFluidCollision(Fluid fluid, FluidCollisionOption nmsFluidCollision) {
        // The option's own predicate decides whether this fluid state counts as something a ray
        // can hit.
        return nmsFluidCollision.predicate.test(fluid);
    }

    public static MovingObjectPosition processRayCastOnBlock(IBlockData blockData, World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd) {
        return Block.rayTrace(blockData, nmsWorld, position, nmsStart, nmsEnd);
    }

    public static MovingObjectPosition processRayCastOnFluid(Fluid fluid, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd) {
        // Builds a box over the whole cell whose top is the fluid's height, so the ray meets the
        // fluid surface rather than a full cube. For example, a height of 0.5 gives a box from y 0
        // to 0.5, and the position passed to rayTrace places it at this cell.
        VoxelShape shape = VoxelShapes.create(0.0, 0.0, 0.0, 1.0, fluid.getHeight(), 1.0);
        return shape.rayTrace(nmsStart, nmsEnd, position);
    }

    // CONVERSION UTIL

    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        // Presized to the input; each internal entity is replaced by its Bukkit wrapper, keeping
        // the order.
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    private static List<AABB> aabbListNmsToBukkit(List<AxisAlignedBB> nmsAABBs) {
        List<AABB> aabbs = new ArrayList<>(nmsAABBs.size());
        for (AxisAlignedBB nmsAABB : nmsAABBs) {
            // Each internal box is wrapped in the plugin's AABB type, keeping the order.
            aabbs.add(AABB_v1_13_R2.createGeneric(nmsAABB));
        }
        return aabbs;
    }

    // DATA TYPE AND WORLD INFO

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_13_R2.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The cast requires a CraftBukkit entity; the box is built from its internal handle.
        return AABB_v1_13_R2.createGenericFromEntity(((CraftEntity) entity).getHandle());
    }

    @Override
    public List<AABB> getBlockAABB(org.bukkit.block.Block block) {
        // The internal shape lookup needs the world handle and an integer cell position.
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        return aabbListNmsToBukkit(getBlockAABBRaw(nmsWorld, position));
    }

    private List<AxisAlignedBB> getBlockAABBRaw(World nmsWorld, BlockPosition position) {
        // Uses the block state's getShape at this position, not the getCollisionShape that
        // rayCastBlockRaw checks, and returns the boxes that shape is made of.
        return nmsWorld.getType(position).getShape(nmsWorld, position).d();
    }

    private static BlockIterator rayCastBlockIterator(org.bukkit.World world, org.bukkit.util.Vector start, org.bukkit.util.Vector end) {
        // Bukkit's subtract changes end in place and returns it. The only caller passes a freshly
        // converted vector, so no caller's vector is touched. The maximum distance adds a margin
        // past the end: a ray of length 10 gives ceil(10.5) = 11.
        org.bukkit.util.Vector ray = end.subtract(start);
        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    private static BlockIterator rayCastBlockIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        // BlockIterator works on Bukkit types, so the internal world and vectors are converted
        // back before the walk.
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    // VOLUME CREATION

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_13_R2(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_13_R2(x1, y1, z1, x2, y2, z2, radius);
    }

    @Override
    public RayCastHit rayCastBlock(org.bukkit.block.Block block, org.bukkit.util.Vector start, org.bukkit.util.Vector end, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(fluidCollision);
        // Tests only this one cell against the full segment; a miss gives null, and null is passed
        // through to the caller.
        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
        return mop != null ? new RayCastHit_v1_13_R2(mop) : null;
    }

    @Override
    public RayCastHit rayCastBlocks(org.bukkit.World world, org.bukkit.util.Vector start, org.bukkit.util.Vector end, Predicate<org.bukkit.block.Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(fluidCollision);
        // Returns the first cell along the walk that gives a hit, or null when the walk ends or
        // hits the cap without one.
        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, nmsFluidCollision, ignoreNonCollidable);
        return mop != null ? new RayCastHit_v1_13_R2(mop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(org.bukkit.World world, org.bukkit.util.Vector start, org.bukkit.util.Vector end, Predicate<org.bukkit.block.Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        // Adapts BlockRayCastIterator to the plugin's hit type. The block walk is set up when this
        // adapter is built, and once it is exhausted, next throws from the inner iterator.
        return new Iterator<RayCastHit>() {
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, fluidCollisionToNMS(fluidCollision), ignoreNonCollidable);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_13_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    private MovingObjectPosition rayCastBlockRaw(World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd,
                                                 FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable) {
        // Retrieve block and fluid data
        IBlockData blockData = nmsWorld.getType(position);
        // The block decides whether the cell's solid shape is tested; the fluid at the same
        // position is tested separately.
        Block nmsBlock = blockData.getBlock();
        Fluid fluid = getFluidData(nmsWorld, position);

        // Ray trace on block if applicable
        MovingObjectPosition mop = null;
        // With ignoreNonCollidable set, a cell whose collision shape is empty is skipped entirely,
        // including any fluid it holds.
        if (!ignoreNonCollidable || !blockData.getCollisionShape(nmsWorld, position).isEmpty()) {
            boolean notFluidOrAir = nmsBlock.isCollidable(blockData);
            boolean fluidTest = testFluidCollision(fluid, nmsFluidCollision);
            // The block's shape is tested first and the fluid only when that misses. So in a cell
            // that holds both, a hit on the block shape is the one reported.
            if (notFluidOrAir || fluidTest) {
                if (notFluidOrAir) {
                    mop = processRayCastOnBlock(blockData, nmsWorld, position, nmsStart, nmsEnd);
                }
                if (mop == null && fluidTest) {
                    mop = processRayCastOnFluid(fluid, position, nmsStart, nmsEnd);
                }
            }
        }

        return mop;
    }

    /**
     * The walk stops at the first hit. Filtered-out cells still count toward the cap, so the 512th
     * cell visited is the last one tested, whatever the filter rejected.
     */
    private MovingObjectPosition rayCastBlocksRaw(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.block.Block> filter, FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable) {
        if (filter == null) {
            // A null filter accepts every cell.
            filter = b -> true;
        }
        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        while (mop == null && iterator.hasNext()) {
            org.bukkit.block.Block block = iterator.next();
            if (filter.test(block)) {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                // Every cell is tested against the whole start-to-end segment. Because cells
                // arrive in order along the ray, the first cell that hits is taken as the nearest.
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
            }
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                return mop;
            }
        }
        return mop;
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(org.bukkit.World world, org.bukkit.entity.Entity source, ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // The volume must be one of this version's collider types, or the cast fails.
        BaseColliderVolume_v1_13_R2 baseVolume = (BaseColliderVolume_v1_13_R2) volume;
        Predicate<Entity> nmsFilter;

        // An AABB volume's bounds are the volume itself, so the box query is already exact and
        // only the caller's filter is applied.
        if (baseVolume instanceof AABB_v1_13_R2) {
            if (filter != null) {
                nmsFilter = e -> filter.test(e.getBukkitEntity());
            } else {
                nmsFilter = e -> true;
            }
        } else {
            if (filter != null) {
                // For other shapes the bounds query is coarse. Each candidate's box is checked
                // against the real volume first, and because && short-circuits, the caller's
                // filter only sees entities that overlap.
                nmsFilter = e -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true) && filter.test(e.getBukkitEntity());
            } else {
                nmsFilter = e -> baseVolume.overlapsWithAABB(e.getBoundingBox(), true);
            }
        }

        // The source, possibly null, and the volume's bounding box go to the world query, and
        // nmsFilter trims its result.
        return entityListNmsToBukkit(getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(), nmsFilter));
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, org.bukkit.util.Vector start, org.bukkit.util.Vector end) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Tests this single entity's bounding box, whatever its distance, and gives null when the
        // segment misses it.
        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
        return mop != null ? new RayCastHit_v1_13_R2(mop) : null;
    }

    @Override
    public RayCastHit rayCastEntities(org.bukkit.World world, org.bukkit.entity.Entity source, org.bukkit.util.Vector start, org.bukkit.util.Vector end,
                                      Predicate<org.bukkit.entity.Entity> filter) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Finds the nearest entity whose box the segment crosses.
        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        return mop != null ? new RayCastHit_v1_13_R2(mop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(org.bukkit.World world, org.bukkit.entity.Entity source, org.bukkit.util.Vector start, org.bukkit.util.Vector end,
                                                   Predicate<org.bukkit.entity.Entity> filter) {
        // Adapts EntityRayCastIterator, whose hits are all computed and sorted when this adapter
        // is built.
        return new Iterator<RayCastHit>() {
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(),
                    source != null ? ((CraftEntity) source).getHandle() : null, vecBukkitToNms(start), vecBukkitToNms(end), filter);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_13_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    private List<Entity> getEntitiesInAABB(World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter) {
        // Thin wrapper so every entity query goes through one call with the source, the box and
        // the predicate.
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    // return null if no entity was hit
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd) {
        // The box test yields a hit or null; a hit is relabelled as an ENTITY hit that carries
        // this entity before it is returned.
        MovingObjectPosition mop = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
        if (mop != null) {
            mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
            mop.entity = nmsEntity;
        }
        return mop;
    }

    private List<Entity> getEntitiesInRayBounds(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
        // The candidate box is the one spanned by the two endpoints; each entity found is still
        // intersected one by one afterwards.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        // Unlike getEntitiesInVolume, a null filter stays null here rather than becoming an
        // accept-all predicate.
        Predicate<Entity> nmsFilter = filter != null ? (entity -> filter.test(entity.getBukkitEntity())) : null;
        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, nmsFilter);
    }

    private MovingObjectPosition rayCastEntitiesRaw(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
        // Keeps the hit nearest the start by squared distance. For hits at distances 3 and 5, the
        // squares 9 and 25 compare and 9 wins. Because the test is strict, an equal distance keeps
        // the earlier entity.
        double currentDistanceSq = Double.MAX_VALUE, distanceSq;
        MovingObjectPosition closestMop = null;
        for (Entity nmsEntity : nmsEntities) {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
            if (mop != null) {
                distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x) + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }
        return closestMop;
    }

    @Override
    public RayCastHit rayCast(org.bukkit.World world, org.bukkit.entity.Entity source, org.bukkit.util.Vector start, org.bukkit.util.Vector end,
                              Predicate<org.bukkit.block.Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                              FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(blockFluidCollision);
        // Blocks are cast first so the entity search can be cut short at the block hit.
        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        if (blockMop != null) {
            // Ending the segment at the block hit means only entities in front of the block are
            // searched. With a block hit at 8 blocks, an entity 10 blocks along the ray is never
            // reached.
            nmsEnd = blockMop.pos;
        }
        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);
        // An entity hit wins over the block hit, since it can only lie on the shortened segment
        // before the block.
        return entityMop != null ? new RayCastHit_v1_13_R2(entityMop) : blockMop != null ? new RayCastHit_v1_13_R2(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(org.bukkit.World world, org.bukkit.entity.Entity source, org.bukkit.util.Vector start, org.bukkit.util.Vector end,
                                           Predicate<org.bukkit.block.Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                                           FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);
        FluidCollisionOption nmsFluidCollision = fluidCollisionToNMS(blockFluidCollision);
        // Both iterators are built immediately, so the full entity search runs when rayCastAll is
        // called, not on the first hasNext.
        BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter);

        // Merges the two streams. One pending block hit and one pending entity hit are kept, each
        // findNext refills whichever slot is empty, and the nearer of the two is emitted while the
        // other waits for a later call.
        return new Iterator<RayCastHit>() {
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                // Calling this again is harmless: a hit already found stays in currentMop until
                // next takes it.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                if (hasNext()) {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_13_R2(next);
                }
                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            private boolean findNext() {
                if (blockMop == null && blockIterator.hasNext()) {
                    blockMop = blockIterator.next();
                    // The block hit's squared distance is worked out once, when it is pulled, and
                    // reused while it waits against later entities.
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.x - nmsStart.x)
                            + NumberConversions.square(blockMop.pos.y - nmsStart.y)
                            + NumberConversions.square(blockMop.pos.z - nmsStart.z);
                }
                if (hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }

                if (blockMop != null) {
                    if (hitEntity != null) {
                        // The comparison is strict, so an equal distance emits the entity first.
                        // For example, a block at 16 and an entity at 9 emit the entity, and the
                        // block stays pending.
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
                    // Both slots are empty and both sources are exhausted.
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

    // TOOLS

    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        /**
         * Walk settings, kept so that each cell is cast with the same segment and modes.
         */
        private final World nmsWorld;
        private final Vec3D nmsStart, nmsEnd;
        private final FluidCollisionOption nmsFluidCollision;
        private final boolean ignoreNonCollidable;

        /**
         * The cell walk is created in the constructor, so every hasNext and next call continues
         * the same walk.
         */
        private final BlockIterator iterator;
        private final Predicate<org.bukkit.block.Block> filter;
        /**
         * Holds a hit found by hasNext until next hands it out; null means no hit is waiting.
         */
        private MovingObjectPosition currentMop;
        private org.bukkit.block.Block block;
        /**
         * Counts cells over the whole walk, across findNext calls. A cell that gives a hit returns
         * before the increment, so only misses and filtered cells count toward the cap.
         */
        private int iterationCount;

        public BlockRayCastIterator(World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.block.Block> filter,
                                    FluidCollisionOption nmsFluidCollision, boolean ignoreNonCollidable) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.nmsFluidCollision = nmsFluidCollision;
            this.ignoreNonCollidable = ignoreNonCollidable;

            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter accepts every cell.
            this.filter = filter != null ? filter : b -> true;
        }

        @Override
        public boolean hasNext() {
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next() {
            // Going through hasNext lets next work without a prior hasNext call and throw once
            // nothing is left.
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

        private boolean findNext() {
            while (iterator.hasNext()) {
                block = iterator.next();

                if (filter.test(block)) {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    // Same per-cell test as rayCastBlocksRaw, with the full segment for every
                    // cell.
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, nmsFluidCollision, ignoreNonCollidable);
                    if (currentMop != null) {
                        return true;
                    }
                }

                if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Does all its work in the constructor: every candidate is intersected and the hits are
     * sorted, so afterwards it only walks a fixed list.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter) {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter);
            // The list is sorted by squared distance, so the iterator yields the nearest entity
            // first.
            List<HitEntity> hitEntities = new ArrayList<>();
            for (Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd);
                if (mop != null) {
                    double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x)
                            + NumberConversions.square(mop.pos.y - nmsStart.y)
                            + NumberConversions.square(mop.pos.z - nmsStart.z);
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            // A null comparator means natural order, that is HitEntity.compareTo, ascending by
            // squared distance; List.sort is stable, so equal distances keep the query's order.
            hitEntities.sort(null);
            this.iterator = hitEntities.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public HitEntity next() {
            // Delegates to the list iterator, which throws NoSuchElementException when exhausted.
            return iterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Pairs an entity hit with its squared distance from the ray start, so hits can be sorted and
     * compared with block hits without working the distance out again.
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
            // Ascending by squared distance; Double.compare also gives a fixed order for values
            // such as NaN.
            return Double.compare(distanceSq, o.distanceSq);
        }
    }
}
