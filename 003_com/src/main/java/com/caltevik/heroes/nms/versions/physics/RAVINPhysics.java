/*
 * Implements the plugin's physics queries on top of the Bukkit API: box, sphere and capsule
 * creation, entity lookups inside collider volumes, and ray casts against single blocks, block
 * walks, entities, or both at once. Most single-hit casts hand off to Bukkit's World ray traces,
 * wrap any result in R_RayCastHit and return null on a miss. The multi-hit casts walk blocks
 * lazily through BlockRayCastIterator, which tests each block's bounding box against the whole
 * start-to-end segment. Entities are collected eagerly in EntityRayCastIterator and sorted by
 * distance, and rayCastAll merges the two streams by distance. Where a direction is needed from
 * two points, calculateDirection derives it, and block walks throw once their counter reaches 512
 * blocks.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.FluidCollision;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;
import com.caltevik.heroes.nms.versions.physics.collision.AxisAlignedBoundingBox;
import com.caltevik.heroes.nms.versions.physics.collision.R_BaseColliderVolume;
import com.caltevik.heroes.nms.versions.physics.collision.R_Capsule;
import com.caltevik.heroes.nms.versions.physics.collision.R_Sphere;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class RAVINPhysics extends NMSPhysics {

    /**
     * Cap on how many blocks one walk may visit; rayCastBlocksRaw and BlockRayCastIterator throw a
     * RuntimeException once their counter reaches it instead of returning a partial result.
     */
    private static final int BLOCK_ITERATION_LIMIT = 512;
    /**
     * Fallback returned by fluidCollisionToBukkit when the given mode is null.
     */
    private static final FluidCollisionMode DEFAULT_FLUID_COLLISION_OPTION = FluidCollisionMode.NEVER;

    /**
     * Maps the plugin's fluid mode onto Bukkit's case by case; null, or any constant without a
     * case here, falls through to NEVER.
     */
    public static FluidCollisionMode fluidCollisionToBukkit(FluidCollision fluidCollision) {
        if(fluidCollision != null) {
            switch (fluidCollision) {
                case NEVER: return FluidCollisionMode.NEVER;
                case SOURCE_ONLY: return FluidCollisionMode.SOURCE_ONLY;
                case ALWAYS: return FluidCollisionMode.ALWAYS;
            }
        }

        return DEFAULT_FLUID_COLLISION_OPTION;
    }

    @Deprecated
    public static RayTraceResult processRayCastOnBlock(Block block, Vector start, Vector end, FluidCollisionMode fluidCollisionMode) {
        // Block.rayTrace takes a Location, so one is built at start in the block's world; the ray
        // length is the start-to-end distance, so the block is only hit within that segment.
        Location startLoc = new Location(block.getWorld(), start.getX(), start.getY(), start.getZ());
        Vector direction = calculateDirection(start, end);
        return block.rayTrace(startLoc, direction, start.distance(end), fluidCollisionMode);
    }

    @Deprecated
    public static RayTraceResult processRayCastOnFluid(Block fluid, Location position, Vector start, Vector end) {
        // Forces ALWAYS so that fluid blocks can be hit.
        return processRayCastOnBlock(fluid, start, end, FluidCollisionMode.ALWAYS);
    }

    /**
     * Returns the unit vector from start to end by way of yaw and pitch angles. With dV = start -
     * end, pitch is the polar angle from +Y plus PI, which negates both sine and cosine and so
     * flips dV round to end - start. Example: start (0,0,0), end (0,0,5) gives dV (0,0,-5), yaw
     * -PI/2, pitch 3PI/2, so x = 0, y = cos(3PI/2) = 0, z = sin(3PI/2)*sin(-PI/2) = 1, i.e.
     * (0,0,1). The angles pass through float, so components carry float rounding.
     */
    private static Vector calculateDirection(Vector start, Vector end) {
        Vector dV = start.clone().subtract(end);
        float yaw = calculateYaw(dV);
        float pitch = calculatePitch(dV);

        // If start equals end, dV is zero, both atan2 calls give 0, pitch becomes PI, and the
        // result is about (0,-1,0).
        double x = (Math.sin(pitch) * Math.cos(yaw));
        double y = (Math.sin(pitch) * Math.sin(yaw));
        double z = (Math.cos(pitch));

        // Y and Z swapped
        return new Vector(x, z, y);
    }

    /**
     * Angle of dV in the X-Z plane, measured from +X toward +Z, in radians between -PI and PI.
     */
    private static float calculateYaw(Vector dV) {
        return (float) Math.atan2(dV.getZ(), dV.getX());
    }

    /**
     * Angle between dV and +Y (0 to PI, from atan2 of the horizontal length over dY), shifted by
     * PI so that the direction built from it points opposite to dV.
     */
    private static float calculatePitch(Vector dV) {
        return (float) (Math.atan2(Math.sqrt(dV.getZ() * dV.getZ() + dV.getX() * dV.getX()), dV.getY()) + Math.PI);
    }

    /**
     * Wraps each Bukkit BoundingBox in an AxisAlignedBoundingBox and keeps the input order.
     */
    private static List<AABB> aabbListNmsToBukkit(List<BoundingBox> nmsAABBs) {
        List<AABB> aabbs = new ArrayList<>(nmsAABBs.size());
        for(BoundingBox nmsAABB : nmsAABBs)
            aabbs.add(new AxisAlignedBoundingBox(nmsAABB));

        return aabbs;
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AxisAlignedBoundingBox(x1, y1, z1, x2, y2, z2);
    }
    
    @Override
    public AABB getEntityAABB(Entity entity) {
        return new AxisAlignedBoundingBox(entity.getBoundingBox());
    }

    @Override
    @Deprecated
    public List<AABB> getBlockAABB(Block block) {
        // The block's single Bukkit bounding box becomes a one-element list.
        List<BoundingBox> box = new ArrayList<>();
        box.add(block.getBoundingBox());
        return aabbListNmsToBukkit(box);
    }

    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        Vector direction = calculateDirection(start, end);
        // Walks blocks from start toward end with no Y offset. The maximum distance is the segment
        // length rounded up, e.g. 4.2 becomes 5.
        return new BlockIterator(world, start, direction, 0, NumberConversions.ceil(start.distance(end)));
    }
    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new R_Sphere(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new R_Capsule(x1, y1, z1, x2, y2, z2, radius);
    }

    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        // Returns null on a miss, and also for blocks that rayCastBlockRaw skips through its
        // collidability check.
        FluidCollisionMode fluidCollisionMode = fluidCollisionToBukkit(fluidCollision);
        RayTraceResult result = rayCastBlockRaw(block, start, end, fluidCollisionMode, ignoreNonCollidable);
        return result != null ? new R_RayCastHit(result) : null;
    }

    /**
     * Only blocks that are neither empty nor passable, or passable ones when non-collidables are
     * not ignored, are tested. The fluid mode is accepted but not used by this test.
     */
    private RayTraceResult rayCastBlockRaw(Block block, Vector start, Vector end, FluidCollisionMode fluidCollisionMode, boolean ignoreNonCollidable) {
        RayTraceResult rayTraceResult = null;
        if((block.isPassable() && !ignoreNonCollidable) || (!block.isEmpty() && !block.isPassable())) {
            double distance = start.distance(end);
            Vector direction = calculateDirection(start, end);
            // Tests the block's whole bounding box against the full start-to-end segment, not just
            // the part inside this block, so the hit point is where the ray first enters that box.
            rayTraceResult = block.getBoundingBox().rayTrace(start, direction, distance);
        }

        return rayTraceResult;
    }

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        FluidCollisionMode fluidCollisionBukkit = fluidCollisionToBukkit(fluidCollision);
        Location startLoc = new Location(world, start.getX(), start.getY(), start.getZ());
        Vector direction = calculateDirection(start, end);
        // Delegates to Bukkit when no filter is given; a filter is applied through the block walk.
        RayTraceResult trace = filter != null
                ? rayCastBlocksRaw(world, start, end, filter, fluidCollisionBukkit, ignoreNonCollidable)
                : world.rayTraceBlocks(startLoc, direction, start.distance(end), fluidCollisionBukkit, ignoreNonCollidable);
        // Null when nothing is hit within the segment length.
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter, final FluidCollision fluidCollision, final boolean ignoreNonCollidable) {
        // Each next yields the next block hit in walk order. Blocks are traced lazily, so the
        // 512-block limit can throw from hasNext or next.
        return new Iterator<RayCastHit>() {
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(world, start, end, filter, fluidCollisionToBukkit(fluidCollision), ignoreNonCollidable);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                RayTraceResult mop = iterator.next();
                return new R_RayCastHit(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Deprecated
    private RayTraceResult rayCastBlocksRaw(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollisionMode nmsFluidCollision, boolean ignoreNonCollidable) {
        // A null filter accepts every block.
        if(filter == null)
            filter = b -> true;

        BlockIterator iterator = rayCastBlockIterator(world, start, end);
        RayTraceResult rayCast = null;
        int iterationCount = 0;
        // Stops at the first block in walk order whose box the segment hits.
        while(rayCast == null && iterator.hasNext()) {
            Block block = iterator.next();
            if(filter.test(block)) {
                rayCast = rayCastBlockRaw(block, start, end, nmsFluidCollision, ignoreNonCollidable);
            }

            // Every visited block counts here, whether filtered out or not; a walk with no hit by
            // its 512th block throws rather than returning null.
            if(++iterationCount >= BLOCK_ITERATION_LIMIT)
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
        }

        return rayCast;
    }

    @Override
    public List<Entity> getEntitiesInVolume(World world, Entity source, ColliderVolume volume, Predicate<Entity> filter) {
        // The cast throws ClassCastException for any volume that is not an R_BaseColliderVolume.
        R_BaseColliderVolume baseVolume = (R_BaseColliderVolume) volume;
        Predicate<Entity> nmsFilter;
        // For a box volume, only the caller's filter (or accept-all) is applied on top of the
        // bounds query.
        if(baseVolume instanceof AxisAlignedBoundingBox) {
            if(filter != null) {
                nmsFilter = filter;
            } else {
                nmsFilter = e -> true;
            }
        } else {
            // Non-box volumes need an exact overlap check on top of the bounds query
            if(filter != null) {
                nmsFilter = e -> baseVolume.overlapsWithAABB(getEntityAABB(e), true) && filter.test(e);
            } else {
                nmsFilter = e -> baseVolume.overlapsWithAABB(getEntityAABB(e), true);
            }
        }

        // Queries by the volume's bounding box, and the predicate narrows that candidate set.
        return getEntitiesInAABB(world, baseVolume.getBounds(), nmsFilter);
    }

    @Override
    public RayCastHit rayCastEntity(Entity entity, Vector start, Vector end) {
        // Traces against the entity's current bounding box; returns null on a miss.
        RayTraceResult trace = rayCastEntityRaw(entity, start, end);
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public RayCastHit rayCastEntities(World world, Entity source, Vector start, Vector end, final Predicate<Entity> filter) {
        // Only the player's eye position and look direction form the ray; start and end supply
        // just its length.
        if(!(source instanceof Player))
            throw new IllegalArgumentException("Entity source HAS TO BE Player");

        Location eyeLoc = ((Player) source).getEyeLocation();
        // Ray size 1 grows each entity box by 1 in Bukkit's entity trace.
        RayTraceResult trace = world.rayTraceEntities(eyeLoc, eyeLoc.getDirection(), start.distance(end), 1, filter);
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity source, Vector start, Vector end, Predicate<Entity> filter) {
        return new Iterator<RayCastHit>() {
            // Entities are gathered, traced and sorted when this iterator is created, not on each
            // next call.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(world, source, start, end, filter);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                RayTraceResult trace = iterator.next().getRayTraceResult();
                return new R_RayCastHit(trace);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    private List<Entity> getEntitiesInAABB(World world, AxisAlignedBoundingBox aabb, Predicate<Entity> filter) {
        Collection<Entity> entityColl = world.getNearbyEntities(aabb.getBoundingBox(), filter);
        List<Entity> list;
        // getNearbyEntities already applies the predicate; a List result is returned as is, and
        // anything else is copied into an ArrayList.
        if (entityColl instanceof List) {
            list = (List<Entity>) entityColl;
        } else {
            list = new ArrayList<>(entityColl);
        }

        return list;
    }

    private RayTraceResult rayCastEntityRaw(Entity entity, Vector start, Vector end) {
        double distance = start.distance(end);
        Vector direction = calculateDirection(start, end);
        return entity.getBoundingBox().rayTrace(start, direction, distance);
    }

    private List<Entity> getEntitiesInRayBounds(World world, Entity source, Vector start, Vector end, Predicate<Entity> filter) {
        // Any entity box the segment crosses overlaps this box spanned by start and end, so using
        // it as the candidate set loses no hit.
        AxisAlignedBoundingBox nmsAABB = new AxisAlignedBoundingBox(start, end);
        return getEntitiesInAABB(world, nmsAABB, filter);
    }

    @Deprecated
    private RayTraceResult rayCastEntitiesRaw(World world, Entity source, Vector start, Vector end, Predicate<Entity> filter) {
        List<Entity> nmsEntities = getEntitiesInRayBounds(world, source, start, end, filter);
        // Keeps the nearest hit. The value compared is the plain distance from start to the hit
        // point, not its square.
        double currentDistanceSq = Double.MAX_VALUE;
        RayTraceResult closestTrace = null;
        for(Entity nmsEntity : nmsEntities) {
            RayTraceResult trace = rayCastEntityRaw(nmsEntity, start, end);
            if(trace != null) {
                double distanceSq = (trace.getHitPosition().distance(start));
                if(distanceSq < currentDistanceSq) {
                    closestTrace = trace;
                    currentDistanceSq = distanceSq;
                }
            }
        }

        return closestTrace;
    }

    @Override
    public RayCastHit rayCast(World world, Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        FluidCollisionMode fluidCollisionMode = fluidCollisionToBukkit(blockFluidCollision);
        Location eyeLoc;
        // A non-player source gets a synthetic location at start. Its direction is set from start
        // toward end, so getDirection() yields the start-to-end direction.
        if(source instanceof Player) {
            // A player source casts from its eye along its look direction, not from start.
            eyeLoc = ((Player) source).getEyeLocation();
        } else {
            Vector dV = start.clone().subtract(end);
            eyeLoc = new Location(world, start.getX(), start.getY(), start.getZ()).setDirection(dV.multiply(-1));
        }

        // A single combined trace over blocks and entities with ray size 0, over the start-to-end
        // length; Bukkit returns the nearer of the block and entity hits.
        RayTraceResult trace = world.rayTrace(eyeLoc, eyeLoc.getDirection(), start.distance(end), fluidCollisionMode, blockIgnoreNonCollidable, 0, entityFilter);
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(final World world, final Entity source, final Vector start, final Vector end, final Predicate<Block> blockFilter, final Predicate<Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        final FluidCollisionMode nmsFluidCollision = fluidCollisionToBukkit(blockFluidCollision);

        // Both iterators are built up front, and the entity one has already traced and sorted all
        // of its candidates.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(world, start, end, blockFilter, nmsFluidCollision, blockIgnoreNonCollidable);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(world, source, start, end, entityFilter);
        return new Iterator<RayCastHit>() {
            // One look-ahead block hit and its distance from start, cleared once it is handed out.
            private RayTraceResult blockTrace;
            private double currentBlockDistanceSq;

            // Look-ahead entity hit, held until it is nearer than the pending block hit or as near
            // as it.
            private HitEntity hitEntity;

            // Hit chosen by findNext but not yet returned, so repeated hasNext calls skip no hits.
            private RayTraceResult currentTrace;

            @Override
            public boolean hasNext() {
                return currentTrace != null || findNext();
            }

            @Override
            public RayCastHit next() {
                if(hasNext()) {
                    RayTraceResult next = currentTrace;
                    currentTrace = null;
                    return new R_RayCastHit(next);
                }

                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Merges block and entity hits, always yielding the nearer one first
            private boolean findNext() {
                // Only an empty slot is refilled, so the hit not chosen last time is compared
                // again against the next hit from the other stream.
                if(blockTrace == null && blockIterator.hasNext()) {
                    blockTrace = blockIterator.next();
                    currentBlockDistanceSq = (blockTrace.getHitPosition().distance(start));
                }

                if(hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }

                if(blockTrace != null) {
                    if(hitEntity != null) {
                        // Both sides are plain distances from start. The comparison is strict, so
                        // on a tie the entity goes first: a block at 3.0 and an entity at 3.0
                        // yield the entity, then the block.
                        if(currentBlockDistanceSq < hitEntity.getDistanceSquared()) {
                            selectBlock();
                        } else {
                            selectEntity();
                        }
                    } else {
                        selectBlock();
                    }
                } else if(hitEntity != null) {
                    selectEntity();
                } else {
                    return false;
                }

                return true;
            }

            private void selectBlock() {
                currentTrace = blockTrace;
                blockTrace = null;
            }

            private void selectEntity() {
                currentTrace = hitEntity.getRayTraceResult();
                hitEntity = null;
            }
        };
    }

    /**
     * Lazily walks blocks from start toward end. It yields one hit for each block that passes the
     * filter and whose box the segment crosses, in walk order.
     */
    private final class BlockRayCastIterator implements Iterator<RayTraceResult> {
        private final World world;
        private final Vector start;
        private final Vector end;
        private final FluidCollisionMode fluidCollision;
        private final boolean ignoreNonCollidable;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        /**
         * Next hit found but not yet returned; null means findNext must run.
         */
        private RayTraceResult currentTrace;

        /**
         * Last block taken from the walk.
         */
        private Block block;

        /**
         * Counts walk steps over the iterator's whole life, across every hasNext call.
         */
        private int iterationCount;

        public BlockRayCastIterator(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollisionMode fluidCollision, boolean ignoreNonCollidable) {
            this.world = world;
            this.start = start;
            this.end = end;
            this.fluidCollision = fluidCollision;
            this.ignoreNonCollidable = ignoreNonCollidable;
            this.iterator = rayCastBlockIterator(world, start, end);
            this.filter = filter != null ? filter : b -> true;
        }

        @Override
        public boolean hasNext() {
            return currentTrace != null || findNext();
        }

        @Override
        public RayTraceResult next() {
            if(hasNext()) {
                RayTraceResult next = currentTrace;
                currentTrace = null;
                return next;
            }

            throw new NoSuchElementException("BlockRayCastIterator next()");
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("BlockRayCastIterator remove()");
        }

        private boolean findNext() {
            while(iterator.hasNext()) {
                block = iterator.next();
                if(filter.test(block)) {
                    currentTrace = rayCastBlockRaw(block, start, end, fluidCollision, ignoreNonCollidable);
                    if(currentTrace != null) {
                        return true;
                    }
                }

                // A block that produced a hit returns above before this increment, so only blocks
                // without a hit count. For example, 511 misses followed by a hit pass, while a
                // 512th miss throws.
                if(++iterationCount >= BLOCK_ITERATION_LIMIT)
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }

            // Walk exhausted, so no hits remain.
            return false;
        }
    }

    /**
     * Eagerly turns the entities near the segment into hits sorted by distance from start, then
     * hands them out in that order.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(World world, Entity source, Vector start, Vector end, Predicate<Entity> filter) {
            List<Entity> entities = getEntitiesInRayBounds(world, source, start, end, filter);
            // The stable sort below keeps two entities hit at exactly the same distance.
            List<HitEntity> hitEntities = new ArrayList<>();
            for(Entity entity : entities) {
                RayTraceResult trace = rayCastEntityRaw(entity, start, end);
                if(trace != null) {
                    // Stores the plain distance from start to the hit point.
                    double distanceSq = (trace.getHitPosition().distance(start));
                    hitEntities.add(new HitEntity(trace, distanceSq));
                }
            }

            // A null comparator sorts by HitEntity.compareTo, nearest first.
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
     * Pairs a trace with its distance from start so that hits can be ordered.
     */
    private static class HitEntity implements Comparable<HitEntity> {
        private final RayTraceResult trace;
        private final double distanceSq;

        public HitEntity(RayTraceResult trace, double distanceSq) {
            this.trace = trace;
            this.distanceSq = distanceSq;
        }

        public RayTraceResult getRayTraceResult() {
            return trace;
        }

        public double getDistanceSquared() {
            return distanceSq;
        }

        @Override
        public int compareTo(HitEntity o) {
            // Double.compare orders by ascending distance and returns 0 for equal distances.
            return Double.compare(distanceSq, o.distanceSq);
        }
    }
}
