/*
 * Implements the plugin's physics layer on the Bukkit API: it builds collider shapes, finds
 * entities inside a volume, and casts rays against single blocks, lines of blocks, entities, or
 * both. Every ray arrives as a start and an end vector. calculateDirection turns that pair into a
 * unit direction, and start.distance(end) gives the length. Both feed either Bukkit's world ray
 * traces or a manual walk that tests bounding boxes one at a time. The "All" methods wrap the
 * manual walks in lazy iterators, and rayCastAll merges the block and entity streams by distance.
 * Hits are returned as R_RayCastHit wrappers, or null when nothing is hit.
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

@SuppressWarnings("unchecked")
public class RAVINPhysics extends NMSPhysics {

    /**
     * Caps how many blocks one manual block walk may visit before it throws. Filtered-out blocks
     * count toward the cap.
     */
    private static final int BLOCK_ITERATION_LIMIT = 512;
    /**
     * Used for a null FluidCollision argument and for any enum value the switch doesn't list.
     */
    private static final FluidCollisionMode DEFAULT_FLUID_COLLISION_OPTION = FluidCollisionMode.ALWAYS;

    /**
     * Maps the plugin's fluid enum onto Bukkit's by name. A null argument yields ALWAYS, not an
     * exception.
     */
    public static FluidCollisionMode fluidCollisionToBukkit(FluidCollision fluidCollision) {
        if (fluidCollision != null) {
            switch (fluidCollision) {
                case NEVER:
                    return FluidCollisionMode.NEVER;
                case SOURCE_ONLY:
                    return FluidCollisionMode.SOURCE_ONLY;
                case ALWAYS:
                    return FluidCollisionMode.ALWAYS;
            }
        }
        return DEFAULT_FLUID_COLLISION_OPTION;
    }

    @Deprecated
    public static RayTraceResult processRayCastOnBlock(Block block, Vector start, Vector end, FluidCollisionMode fluidCollisionMode) {
        // Bukkit's Block.rayTrace needs a Location, so the start vector is placed in the block's
        // own world.
        final Location startLoc = new Location(block.getWorld(), start.getX(), start.getY(), start.getZ());
        final Vector direction = calculateDirection(start, end);
        return block.rayTrace(startLoc, direction, start.distance(end), fluidCollisionMode);
    }

    @Deprecated
    public static RayTraceResult processRayCastOnFluid(Block fluid, Location position, Vector start, Vector end) {
        // Always uses FluidCollisionMode.ALWAYS, so fluid blocks count as hits whatever the caller
        // would pick elsewhere.
        return processRayCastOnBlock(fluid, start, end, FluidCollisionMode.ALWAYS);
    }

    // Converts the start->end offset into yaw/pitch angles and back into a direction vector
    private static Vector calculateDirection(Vector start, Vector end) {
        // dV points from end back to start. The PI added in calculatePitch flips both sine and
        // cosine, so the result points from start toward end.
        final Vector dV = start.clone().subtract(end);
        final float yaw = calculateYaw(dV);
        final float pitch = calculatePitch(dV);
        // Worked example: start (0,0,0), end (3,0,4) gives dV (-3,0,-4), yaw atan2(-4,-3) and
        // pitch PI/2+PI. Here sin(pitch) is -1 and cos(pitch) is about 0, so x = 0.6, y = 0.8 and
        // z ≈ 0.
        double x = Math.sin(pitch) * Math.cos(yaw);
        double y = Math.sin(pitch) * Math.sin(yaw);
        double z = Math.cos(pitch);
        // The y and z locals are swapped here because the math treats z as the vertical axis,
        // while Bukkit's Vector uses y. In the example above this returns (0.6, 0, 0.8), the unit
        // vector from start to end. If start equals end, both angles come from atan2(0,0) = 0 and
        // pitch becomes PI, so the result is roughly (0, -1, 0), straight down.
        return new Vector(x, z, y);
    }

    private static float calculateYaw(Vector dV) {
        // Horizontal angle of dV, in radians, measured in the x/z plane. The float cast means the
        // rebuilt direction is only approximately unit length.
        return (float) Math.atan2(dV.getZ(), dV.getX());
    }

    private static float calculatePitch(Vector dV) {
        // Polar angle of dV measured from the +y axis, plus PI. The PI turns the rebuilt vector
        // around to face from start to end.
        return (float) (Math.atan2(Math.sqrt(dV.getZ() * dV.getZ() + dV.getX() * dV.getX()), dV.getY()) + Math.PI);
    }

    /**
     * Wraps each Bukkit BoundingBox in the plugin's AABB type, keeping list order and size.
     */
    private static List<AABB> aabbListNmsToBukkit(List<BoundingBox> boundingBoxes) {
        final List<AABB> aabbs = new ArrayList<>(boundingBoxes.size());
        for (final BoundingBox boundingBox : boundingBoxes) {
            aabbs.add(new AxisAlignedBoundingBox(boundingBox));
        }
        return aabbs;
    }

    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        final Vector direction = calculateDirection(start, end);
        // BlockIterator's max distance is an int, so the length is rounded up. A 4.2-block ray
        // walks up to 5 blocks, and the extra blocks are then rejected by the exact box trace.
        return new BlockIterator(world, start, direction, 0.0, NumberConversions.ceil(start.distance(end)));
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AxisAlignedBoundingBox(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The entity's current bounding box is captured once; later movement of the entity isn't
        // reflected.
        return new AxisAlignedBoundingBox(entity.getBoundingBox());
    }

    @Override
    @Deprecated
    public List<AABB> getBlockAABB(Block block) {
        final List<BoundingBox> box = new ArrayList<>();
        // The result list always holds exactly one box: the block's overall bounding box, not its
        // separate collision shapes.
        box.add(block.getBoundingBox());
        return aabbListNmsToBukkit(box);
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
        FluidCollisionMode fluidCollisionMode = fluidCollisionToBukkit(fluidCollision);
        RayTraceResult result = rayCastBlockRaw(block, start, end, fluidCollisionMode, ignoreNonCollidable);
        // A miss stays null rather than becoming an empty wrapper, so callers must null-check.
        return result != null ? new R_RayCastHit(result) : null;
    }

    private RayTraceResult rayCastBlockRaw(Block block, Vector start, Vector end, FluidCollisionMode fluidCollisionMode, boolean ignoreNonCollidable) {
        RayTraceResult rayTraceResult = null;

        // Air and other empty blocks are skipped at once. Passable blocks such as grass are
        // skipped only when ignoreNonCollidable is true.
        if (!block.isEmpty() && !(block.isPassable() && ignoreNonCollidable)) {
            final double distance = start.distance(end);
            final Vector direction = calculateDirection(start, end);
            // The ray is traced against the block's single bounding box over the full start-to-end
            // length, even when the block lies far along the ray.
            final RayTraceResult hit = block.getBoundingBox().rayTrace(start, direction, distance);
            // The box trace carries no block, so a new result is built that attaches this block
            // along with the hit position and face.
            rayTraceResult = hit != null ? new RayTraceResult(hit.getHitPosition(), block, hit.getHitBlockFace()) : null;
        }

        return rayTraceResult;
    }

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable) {
        final FluidCollisionMode fluidCollisionBukkit = fluidCollisionToBukkit(fluidCollision);
        final Location startLoc = new Location(world, start.getX(), start.getY(), start.getZ());
        // The world, start and direction here are used only by the Bukkit branch. The filtered
        // walk recomputes what it needs.
        final Vector direction = calculateDirection(start, end);
        // Delegates to Bukkit when no filter is given; a filter is applied through the block walk.
        final RayTraceResult trace = filter != null
                ? rayCastBlocksRaw(world, start, end, filter, fluidCollisionBukkit, ignoreNonCollidable)
                : world.rayTraceBlocks(startLoc, direction, start.distance(end), fluidCollisionBukkit, ignoreNonCollidable);
        // Either branch may yield null, which is passed through as "no hit".
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollision fluidCollision, boolean ignoreNonCollidable) {

        return new Iterator<RayCastHit>() {

            // Built when the anonymous iterator is created, so the block walk starts lazily on the
            // first hasNext or next call.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(world, start, end, filter, fluidCollisionToBukkit(fluidCollision), ignoreNonCollidable);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // At the end of the walk the inner iterator throws NoSuchElementException, so
                // callers should check hasNext first.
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
    private RayTraceResult rayCastBlocksRaw(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollisionMode fluidCollision, boolean ignoreNonCollidable) {

        // A null filter is replaced by one that accepts every block, so the loop below needs no
        // null checks.
        if (filter == null)
            filter = b -> true;

        BlockIterator iterator = rayCastBlockIterator(world, start, end);
        RayTraceResult rayCast = null;
        int iterationCount = 0;
        // Stops at the first block whose box is hit. BlockIterator yields blocks in order from
        // start, so this is normally the nearest hit.
        while (rayCast == null && iterator.hasNext()) {
            final Block block = iterator.next();
            if (filter.test(block))
                rayCast = rayCastBlockRaw(block, start, end, fluidCollision, ignoreNonCollidable);
            // The count goes up after each visited block, whether or not the filter accepted it.
            // The 512th visit throws even if that block just produced a hit.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }

        return rayCast;
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source, ColliderVolume volume,
            Predicate<org.bukkit.entity.Entity> filter) {

        // Only volumes from this package's factories can be passed in; any other ColliderVolume
        // fails this cast with ClassCastException.
        R_BaseColliderVolume baseVolume = (R_BaseColliderVolume) volume;

        Predicate<org.bukkit.entity.Entity> volumeFilter;
        // For a box volume, the world query over its bounds is already exact, so only the caller's
        // filter is needed.
        if (baseVolume instanceof AxisAlignedBoundingBox) {
            if (filter != null)
                volumeFilter = filter;
            else
                volumeFilter = e -> true;
        } else if (filter != null) {
            // Spheres and capsules are first narrowed by the world query over their bounding box,
            // then refined by an exact overlap test against each entity's box. The overlap test
            // runs before the caller's filter.
            volumeFilter = e -> baseVolume.overlapsWithAABB(getEntityAABB(e), true) && filter.test(e);
        } else {
            volumeFilter = e -> baseVolume.overlapsWithAABB(getEntityAABB(e), true);
        }

        // The source entity is dropped inside the world query, so it never appears in the result
        // even if it overlaps.
        return getEntitiesInAABB(world, baseVolume.getBounds(), excluding(source, volumeFilter));
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end) {
        RayTraceResult trace = rayCastEntityRaw(entity, start, end);
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {
        // Only players are accepted because the ray comes from the player's eye, not from start.
        if (!(source instanceof Player))
            throw new IllegalArgumentException("Entity source HAS TO BE Player");

        Location eyeLoc = ((Player) source).getEyeLocation();
        // start and end only set the length. The ray runs from the eye along the look direction,
        // and a ray size of 1 widens each entity's box by that amount during the test.
        final RayTraceResult trace = world.rayTraceEntities(eyeLoc, eyeLoc.getDirection(), start.distance(end), 1, excluding(source, filter));
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {

        return new Iterator<RayCastHit>() {

            // Unlike the block iterator, this one collects and sorts all entity hits as soon as
            // the anonymous iterator is created.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(world, source, start, end, filter);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // HitEntity carries the distance only for ordering; the result itself is what is
                // wrapped.
                RayTraceResult trace = iterator.next().getRayTraceResult();
                return new R_RayCastHit(trace);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    private List<org.bukkit.entity.Entity> getEntitiesInAABB(World world, AxisAlignedBoundingBox aabb, Predicate<org.bukkit.entity.Entity> filter) {
        // Bukkit's query applies the filter, so the caller's predicate runs on every entity inside
        // the box.
        final Collection<org.bukkit.entity.Entity> entityColl = world.getNearbyEntities(aabb.getBoundingBox(), filter);
        final List<org.bukkit.entity.Entity> list;
        // Reuses the returned collection when it is already a List, saving a copy; otherwise
        // copies it into a new ArrayList.
        if (entityColl instanceof List)
            list = (List<org.bukkit.entity.Entity>) entityColl;
        else
            list = new ArrayList<>(entityColl);
        return list;
    }

    private RayTraceResult rayCastEntityRaw(org.bukkit.entity.Entity entity, Vector start, Vector end) {
        final double distance = start.distance(end);
        final Vector direction = calculateDirection(start, end);
        // Each entity's own box is traced along the start-to-end segment, and any hit counts,
        // however far along it lies.
        final RayTraceResult hit = entity.getBoundingBox().rayTrace(start, direction, distance);
        return hit != null ? new RayTraceResult(hit.getHitPosition(), entity, hit.getHitBlockFace()) : null;
    }

    /**
     * The source is left out of every entity query, as the version physics leave it out.
     */
    private static Predicate<org.bukkit.entity.Entity> excluding(org.bukkit.entity.Entity source, Predicate<org.bukkit.entity.Entity> filter) {
        // Matches by reference, so only the exact source object is excluded; a null filter accepts
        // every other entity.
        return e -> e != source && (filter == null || filter.test(e));
    }

    private List<org.bukkit.entity.Entity> getEntitiesInRayBounds(World world, org.bukkit.entity.Entity source, Vector start, Vector end,
            Predicate<org.bukkit.entity.Entity> filter) {
        // Entities are pre-selected by the box built from the two ray endpoints, so only those
        // near the segment get an exact trace.
        final AxisAlignedBoundingBox rayBounds = new AxisAlignedBoundingBox(start, end);
        return getEntitiesInAABB(world, rayBounds, excluding(source, filter));
    }

    @Deprecated
    private RayTraceResult rayCastEntitiesRaw(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {
        List<org.bukkit.entity.Entity> entities = getEntitiesInRayBounds(world, source, start, end, filter);
        // Starting at Double.MAX_VALUE lets the first hit always win. Later hits replace it only
        // when strictly closer, so on a tie the earlier entity in the list stays.
        double currentDistance = Double.MAX_VALUE;
        RayTraceResult closestTrace = null;
        for (final org.bukkit.entity.Entity entity : entities) {
            RayTraceResult trace = rayCastEntityRaw(entity, start, end);
            if (trace != null) {
                double distance = trace.getHitPosition().distance(start);
                if (distance < currentDistance) {
                    closestTrace = trace;
                    currentDistance = distance;
                }
            }
        }
        return closestTrace;
    }

    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
            FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {

        // Only the fluid mode and the ignore flag reach Bukkit's combined trace, which then tests
        // blocks and entities in one call.
        FluidCollisionMode fluidCollisionMode = fluidCollisionToBukkit(blockFluidCollision);
        Location eyeLoc;
        // Non-player sources get a synthetic location at start, pointed along
        // calculateDirection(start, end).
        if (source instanceof Player)
            eyeLoc = ((Player) source).getEyeLocation();
        else {
            eyeLoc = new Location(world, start.getX(), start.getY(), start.getZ());
            // setDirection turns the vector into yaw and pitch stored on the Location;
            // getDirection below turns them back into a vector.
            eyeLoc.setDirection(calculateDirection(start, end));
        }

        // A ray size of 0 tests entities against their exact boxes, and the source is excluded
        // from entity hits.
        final RayTraceResult trace = world.rayTrace(eyeLoc, eyeLoc.getDirection(), start.distance(end), fluidCollisionMode, blockIgnoreNonCollidable, 0, excluding(source, entityFilter));
        return trace != null ? new R_RayCastHit(trace) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
            FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {

        final FluidCollisionMode fluidCollision = fluidCollisionToBukkit(blockFluidCollision);
        // Both streams walk the same start-to-end segment, so their distances from start can be
        // compared directly.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(world, start, end, blockFilter, fluidCollision, blockIgnoreNonCollidable);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(world, source, start, end, entityFilter);

        // Merges block and entity hits, yielding whichever is closer to the start first
        return new Iterator<RayCastHit>() {

            // Each side keeps one look-ahead hit, held until it is picked. The block hit's
            // distance is cached in currentBlockDistance, while HitEntity carries its own.
            private RayTraceResult blockTrace;
            private double currentBlockDistance;
            private HitEntity hitEntity;
            private RayTraceResult currentTrace;

            @Override
            public boolean hasNext() {
                // A hit already chosen but not yet returned makes hasNext true without advancing
                // either stream.
                return currentTrace != null || findNext();
            }

            @Override
            public RayCastHit next() {
                if (hasNext()) {
                    final RayTraceResult next = currentTrace;
                    currentTrace = null;
                    return new R_RayCastHit(next);
                }
                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            private boolean findNext() {
                // Pulls a new block hit only when the last one was used, so each stream moves
                // forward one hit at a time.
                if (blockTrace == null && blockIterator.hasNext()) {
                    blockTrace = blockIterator.next();
                    currentBlockDistance = blockTrace.getHitPosition().distance(start);
                }
                if (hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }

                if (blockTrace != null) {
                    if (hitEntity != null) {
                        // Strict less-than means that on equal distances the entity goes first.
                        // Example: block at 3.0 and entity at 2.5 yields the entity, and the block
                        // is then compared with the next entity.
                        if (currentBlockDistance < hitEntity.getDistance())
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

            private void selectBlock() {
                // Clearing the look-ahead makes the next findNext pull a fresh block hit.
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
     * Lazily walks the blocks along the ray and yields each block whose bounding box the ray hits,
     * in BlockIterator order from start.
     */
    private final class BlockRayCastIterator implements Iterator<RayTraceResult> {

        private final World world;
        private final Vector start;
        private final Vector end;
        private final FluidCollisionMode fluidCollision;
        private final boolean ignoreNonCollidable;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        private RayTraceResult currentTrace;
        private Block block;
        /**
         * Counted over the iterator's whole life, so the 512-block cap applies to the full walk,
         * not to each next call.
         */
        private int iterationCount;

        public BlockRayCastIterator(World world, Vector start, Vector end, Predicate<Block> filter, FluidCollisionMode fluidCollision, boolean ignoreNonCollidable) {
            this.world = world;
            this.start = start;
            this.end = end;
            this.fluidCollision = fluidCollision;
            this.ignoreNonCollidable = ignoreNonCollidable;
            this.iterator = rayCastBlockIterator(world, start, end);
            // A null filter becomes one that accepts every block, as in rayCastBlocksRaw.
            this.filter = (filter != null) ? filter : b -> true;
        }

        @Override
        public boolean hasNext() {
            // A pending trace means the next hit is already found; otherwise the walk advances
            // until it finds one or runs out.
            return currentTrace != null || findNext();
        }

        @Override
        public RayTraceResult next() {
            if (hasNext()) {
                final RayTraceResult next = currentTrace;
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
            while (iterator.hasNext()) {
                // The last visited block is kept in a field, so it stays set after findNext
                // returns.
                block = iterator.next();
                if (filter.test(block)) {
                    currentTrace = rayCastBlockRaw(block, start, end, fluidCollision, ignoreNonCollidable);
                    // Returns right after a hit, so the limit check below doesn't run for that
                    // block; the hit's count is added on the next call instead.
                    if (currentTrace != null) {
                        return true;
                    }
                }
                // Limit reached: the walk throws rather than returning false, so callers see a
                // RuntimeException instead of the end of iteration.
                if (++iterationCount >= BLOCK_ITERATION_LIMIT)
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
            return false;
        }

    }

    /**
     * Traces every nearby entity up front in the constructor and then simply hands out the stored
     * hits.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {

        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter) {
            // The source is already excluded and the caller's filter applied by this query.
            final List<org.bukkit.entity.Entity> entities = getEntitiesInRayBounds(world, source, start, end, filter);

            // Hits are sorted by distance from the start
            final List<HitEntity> hitEntities = new ArrayList<>();
            for (final org.bukkit.entity.Entity entity : entities) {
                final RayTraceResult trace = rayCastEntityRaw(entity, start, end);
                if (trace != null) {
                    // Distance is measured from start to the hit point on the entity's box, not to
                    // the entity's position.
                    final double distance = trace.getHitPosition().distance(start);
                    hitEntities.add(new HitEntity(trace, distance));
                }
            }
            // The sort is stable, so hits at exactly the same distance are all kept.
            hitEntities.sort(null);
            this.iterator = hitEntities.iterator();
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
     * Pairs a trace with its distance from the ray start, so hits can be ordered and compared
     * against block hits.
     */
    private static class HitEntity implements Comparable<HitEntity> {

        private final RayTraceResult trace;
        private final double distance;

        public HitEntity(RayTraceResult trace, double distance) {
            this.trace = trace;
            this.distance = distance;
        }

        public RayTraceResult getRayTraceResult() {
            return trace;
        }

        public double getDistance() {
            return distance;
        }

        @Override
        public int compareTo(HitEntity o) {
            // Double.compare gives a total order, ascending by distance, that also covers NaN and
            // negative zero.
            return Double.compare(distance, o.distance);
        }

    }
}
