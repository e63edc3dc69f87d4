/*
 * Implements the physics interface against the 1_12_R1 server, converting Bukkit worlds, entities
 * and vectors to their server counterparts and back. Factory methods build version-specific AABB,
 * sphere and capsule volumes. getEntitiesInVolume finds entities by querying the world with a
 * volume's bounding box and then checking each entity's overlap with the volume. Ray casts come in
 * three kinds: block casts walk a BlockIterator along the segment and test each block, entity
 * casts query the box spanned by the segment and test each entity's box, and combined casts do
 * both. Single-hit methods return the nearest hit or null, while the *All methods return iterators
 * that yield hits in order along the ray, and rayCastAll merges the block and entity streams by
 * distance.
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
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_12_R1;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_12_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_12_R1;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_12_R1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.BlockFluids;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.IBlockData;
import net.minecraft.server.v1_12_R1.IEntitySelector;
import net.minecraft.server.v1_12_R1.MovingObjectPosition;
import net.minecraft.server.v1_12_R1.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NMSPhysics_v1_12_R1 extends NMSPhysics {
    /**
     * Unit box from 0 to 1 on every axis, package-visible rather than private;
     * rayCastBlockHighDetail uses it as the starting box for a block's high-detail bounds.
     */
    static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
    /**
     * Cap on blocks examined in one block ray cast; rayCastBlocksRaw and BlockRayCastIterator
     * throw a RuntimeException on reaching it, so a long ray that visits 256 blocks without
     * stopping fails instead of returning null.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * Applied to each candidate entity whenever spectators are not requested, both in the entity
     * query (getEntitiesInAABB) and in the per-entity test (rayCastEntityRaw).
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;

    /**
     * Builds a new server vector from the Bukkit components, so later changes to the Bukkit Vector
     * do not reach the result.
     */
    public static Vec3D vecBukkitToNms(final Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Inverse of vecBukkitToNms; each call returns a fresh mutable Bukkit Vector, which matters in
     * rayCastBlockIterator because it subtracts in place.
     */
    public static Vector vecNmsToBukkit(final Vec3D v) {
        return new Vector(v.x, v.y, v.z);
    }

    /**
     * Wraps each server entity as its Bukkit entity, keeping list order; an empty input gives an
     * empty list.
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(final List<Entity> nmsEntities) {
        final List<org.bukkit.entity.Entity> entities = new ArrayList<org.bukkit.entity.Entity>(nmsEntities.size());
        for (final Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    private static BlockIterator rayCastBlockIterator(final World world, final Vector start, final Vector end) {
        // Bukkit's Vector.subtract changes end itself and returns it, so ray and end are the same
        // object afterwards; the only caller passes vectors just built by vecNmsToBukkit, so no
        // caller's vector is altered.
        final Vector ray = end.subtract(start);
        // The walk starts at start with no vertical offset along ray and stops at a distance of
        // ceil(length + 0.5); a ray of length 10 gives ceil(10.5) = 11, half a block or more of
        // slack past the end point.
        return new BlockIterator(world, start, ray, 0, NumberConversions.ceil(ray.length() + 0.5));
    }

    private static BlockIterator rayCastBlockIterator(final net.minecraft.server.v1_12_R1.World nmsWorld, final Vec3D nmsStart, final Vec3D nmsEnd) {
        // Adapter used by both block ray casts: it takes the Bukkit world behind the server world
        // and converts both endpoints.
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    @Override
    public AABB createAABB(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
        // getEntitiesInVolume treats volumes of this type as exact and skips the per-entity
        // overlap test for them.
        return AABB_v1_12_R1.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(final org.bukkit.entity.Entity entity) {
        // Builds the box from the entity's current server bounding box; the cast means only
        // CraftBukkit entities are accepted, and anything else throws ClassCastException.
        return AABB_v1_12_R1.createGeneric(((CraftEntity) entity).getHandle().getBoundingBox());
    }

    @Override
    public boolean isEntityCollidable(final org.bukkit.entity.Entity entity) {
        // Unwraps to the server entity and defers to isEntityCollidableRaw, which the ray casts
        // also call directly.
        return this.isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }

    private boolean isEntityCollidableRaw(final Entity nmsEntity) {
        // rayCastEntityRaw skips entities failing this unless hitNonCollidable is set.
        return nmsEntity.isCollidable();
    }

    @Override
    public Sphere createSphere(final double cX, final double cY, final double cZ, final double radius) {
        // getEntitiesInVolume queries a sphere's bounds first and then keeps only entities that
        // pass its overlapsWithAABB test.
        return new Sphere_v1_12_R1(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2,
                                 final double radius) {
        // Built from two end points and a radius; getEntitiesInVolume handles it the same way as a
        // sphere.
        return new Capsule_v1_12_R1(x1, y1, z1, x2, y2, z2, radius);
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(final World world, final org.bukkit.entity.Entity source,
                                                              final ColliderVolume volume, final Predicate<org.bukkit.entity.Entity> filter, final boolean includeSpectators) {
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source stays null and is passed to the world query as is.
        final Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // The volume must be a BaseColliderVolume_v1_12_R1 or the cast throws; its bounds drive
        // the world query and its overlapsWithAABB test refines the result.
        final BaseColliderVolume_v1_12_R1 baseVolume = (BaseColliderVolume_v1_12_R1) volume;
        // The world query always uses the volume's bounding box, and the predicate chosen here
        // decides what is kept. For an AABB volume the box is the volume, so only the caller's
        // filter, or always-true, applies. For any other volume, such as a sphere at the origin
        // with radius 1 and bounds reaching (1, 1, 1), an entity whose box meets those bounds is
        // returned by the query and then must also pass overlapsWithAABB.
        final List<Entity> nmsEntities = this.getEntitiesInAABB(nmsWorld, nmsSource,
                baseVolume.getBounds().getHandle(),
                baseVolume instanceof AABB_v1_12_R1 ?
                        filter != null ?
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        // Each server entity is wrapped as its Bukkit entity
                                        // before the caller's filter sees it.
                                        return filter.apply(entity.getBukkitEntity());
                                    }
                                } :
                                Predicates.alwaysTrue() :
                        filter != null ?
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        // The && short-circuits, so the caller's filter runs only
                                        // for entities that already overlap the volume.
                                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) && filter.apply(entity.getBukkitEntity());
                                    }
                                } :
                                new Predicate<Entity>() {
                                    @Override
                                    public boolean apply(final Entity entity) {
                                        // With no caller filter, the overlap test alone decides.
                                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                                    }
                                },
                includeSpectators);
        // Results are returned as Bukkit entities in the order the world query produced them.
        return entityListNmsToBukkit(nmsEntities);
    }

    private List<Entity> getEntitiesInAABB(final net.minecraft.server.v1_12_R1.World nmsWorld, final Entity nmsSource, final AxisAlignedBB nmsAABB,
                                           Predicate<Entity> nmsFilter, final boolean includeSpectators) {
        // When includeSpectators is false, NMS_ENTITY_SPECTATOR_CHECK is combined with any given
        // filter. When it is true, the filter is passed through unchanged and may be null.
        if (!includeSpectators) {
            if (nmsFilter != null) {
                // Copied into a final local because the anonymous predicate can only capture an
                // effectively final variable, and nmsFilter is reassigned just below.
                final Predicate<Entity> baseFilter = nmsFilter;
                nmsFilter = new Predicate<Entity>() {
                    @Override
                    public boolean apply(final Entity entity) {
                        // The spectator check runs first, and the caller's filter is consulted
                        // only for entities that pass it.
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            } else {
                // With no caller filter the spectator check is used alone, so this branch never
                // passes null to the world query.
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }
        // The source entity, box and combined predicate go straight to the world's entity query,
        // whose list is returned unchanged.
        return nmsWorld.getEntities(nmsSource, nmsAABB, nmsFilter);
    }

    @Override
    public RayCastHit rayCastBlocks(final World world, final Vector start, final Vector end, final Predicate<Block> filter,
                                    final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);
        final MovingObjectPosition mop = this.rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);
        // A miss gives null rather than an empty hit.
        return mop != null ? new RayCastHit_v1_12_R1(mop) : null;
    }

    private MovingObjectPosition rayCastBlocksRaw(final net.minecraft.server.v1_12_R1.World nmsWorld, final Vec3D nmsStart, final Vec3D nmsEnd,
                                                  Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        // A null filter means every block along the ray is tested.
        if (filter == null) filter = Predicates.alwaysTrue();
        final BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
        MovingObjectPosition mop = null;
        int iterationCount = 0;
        // Stops at the first block that yields a hit; blocks the filter rejects are skipped but
        // still counted.
        while (mop == null && iterator.hasNext()) {
            final Block block = iterator.next();
            if (filter.apply(block)) {
                // Rebuilt as a server position from the Bukkit block's integer coordinates.
                final BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = this.rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }
            // The count includes rejected blocks, so a ray through 256 filtered-out blocks throws
            // just as an unfiltered one does.
            iterationCount++;
            if (iterationCount >= BLOCK_ITERATION_LIMIT) {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }
        // null when the walk ends without any block yielding a hit.
        return mop;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter,
                                                 final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        return new Iterator<RayCastHit>() {
            // The block walk is set up here, but blocks are tested lazily one hit at a time as
            // hasNext and next are called, so the iteration limit can throw from hasNext.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(),
                    vecBukkitToNms(start), vecBukkitToNms(end), filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Throws NoSuchElementException from BlockRayCastIterator once no further hit
                // exists.
                final MovingObjectPosition mop = this.iterator.next();
                return new RayCastHit_v1_12_R1(mop);
            }

            @Override
            public void remove() {
                // Hits are computed as the walk goes, not stored, so removal is refused.
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastBlock(final Block block, final Vector start, final Vector end, final boolean hitFluidSource,
                                   final boolean ignoreNonSolid, final boolean highDetail) {
        // The world is the block's own; start and end are read in that world's coordinates.
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        final BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);
        // Tests this one block only, with no filter and no iteration limit.
        final MovingObjectPosition mop = this.rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
        return mop != null ? new RayCastHit_v1_12_R1(mop) : null;
    }

    private MovingObjectPosition rayCastBlockRaw(final net.minecraft.server.v1_12_R1.World nmsWorld, final BlockPosition position,
                                                 final Vec3D nmsStart, final Vec3D nmsEnd, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        // The block state is read once, and the same state is passed to every block call below.
        final IBlockData data = nmsWorld.getType(position);
        final net.minecraft.server.v1_12_R1.Block nmsBlock = data.getBlock();
        MovingObjectPosition mop = null;
        // solidBlock is true when the three-argument a returns non-null; it takes part in the
        // selection test below and gates the high-detail path.
        final boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;
        // Fluid blocks pass if either condition holds. Other blocks must pass the
        // first check and also either allow non-solid blocks or be solid.
        if ((nmsBlock instanceof BlockFluids) ?
                nmsBlock.a(data, hitFluidSource) || solidBlock :
                nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock)) {
            // High detail is used only for solid blocks; any other block that passes always takes
            // the five-argument a, even when highDetail is set.
            if (solidBlock && highDetail) {
                mop = this.rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            } else {
                // mop can still be null here when that call finds no hit.
                mop = nmsBlock.a(data, nmsWorld, position, nmsStart, nmsEnd);
            }
        }
        // null either when the block fails the selection test or when no hit was found.
        return mop;
    }

    private MovingObjectPosition rayCastBlockHighDetail(final net.minecraft.server.v1_12_R1.Block nmsBlock, final net.minecraft.server.v1_12_R1.World nmsWorld,
                                                        final BlockPosition position, final IBlockData data, final Vec3D nmsStart, final Vec3D nmsEnd) {
        // The unit box FULL_BLOCK_BOUNDS is passed through d with this block's coordinates, and
        // the result is handed to populateAABB together with an empty list to fill.
        final AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.d(position.getX(), position.getY(), position.getZ());
        final List<AxisAlignedBB> highDetailBounds = new ArrayList<>();

        // Only the boxes populateAABB adds to highDetailBounds are tested; if it adds none, the
        // result is null.
        populateAABB(nmsBlock, nmsWorld, position, data, nmsAABBFullBlock, highDetailBounds);

        MovingObjectPosition closestMop = null;
        for (final AxisAlignedBB nmsAABB : highDetailBounds) {
            // b with the two ray endpoints gives a hit or null for each box.
            final MovingObjectPosition mop = nmsAABB.b(nmsStart, nmsEnd);
            if (mop != null) {
                // The hit nearest the start wins; with squared distances 4.0 and 2.25 the second
                // is kept, and on an exact tie the earlier box stays because the comparison is
                // strict.
                if (closestMop == null || nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos)) {
                    closestMop = mop;
                }
            }
        }
        if (closestMop != null) {
            // Rebuild the closest hit as a block hit at this block's position.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK, closestMop.pos,
                    closestMop.direction, position);
        }
        return closestMop;
    }

    protected void populateAABB(net.minecraft.server.v1_12_R1.Block block, net.minecraft.server.v1_12_R1.World world, BlockPosition pos, IBlockData state, AxisAlignedBB nmsAABBFullBlock, List<AxisAlignedBB> highDetailBounds) {
        // Protected, so a subclass can change how the box list is gathered; this version makes the
        // seven-argument a call with a null entity and false.
        block.a(state, world, pos, nmsAABBFullBlock, highDetailBounds, null, false);
    }

    @Override
    public RayCastHit rayCastEntities(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end,
                                      final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        final Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);
        // The returned hit is the nearest qualifying entity by squared distance from start, or
        // null.
        final MovingObjectPosition mop = this.rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_12_R1(mop) : null;
    }

    private MovingObjectPosition rayCastEntitiesRaw(final net.minecraft.server.v1_12_R1.World nmsWorld, final Entity nmsSource, final Vec3D nmsStart,
                                                    final Vec3D nmsEnd, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        // Candidates are the entities found in the box spanned by start and end; each is then
        // tested against the segment itself.
        final List<Entity> nmsEntities = this.getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        // Starts at Double.MAX_VALUE so the first hit always becomes the current nearest.
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;
        for (final Entity nmsEntity : nmsEntities) {
            // The caller's hitSpectators is passed on, as the entity query already used it.
            final MovingObjectPosition mop = this.rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
            if (mop != null) {
                // Example: start (0, 0, 0) and a hit at (3, 4, 0) give 9 + 16 + 0 = 25; comparing
                // squares avoids a square root and keeps the same order.
                final double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x)
                        + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                // The strict comparison keeps the earlier entity in list order on an exact tie.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }
        return closestMop;
    }

    private List<Entity> getEntitiesInRayBounds(final net.minecraft.server.v1_12_R1.World nmsWorld, final Entity nmsSource, final Vec3D nmsStart,
                                                final Vec3D nmsEnd, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitSpectators) {
        // Start and end are opposite corners: start (0, 0, 0) and end (10, 2, -4) span x from 0 to
        // 10, y from 0 to 2 and z from -4 to 0.
        final AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.x, nmsStart.y, nmsStart.z, nmsEnd.x, nmsEnd.y, nmsEnd.z);
        // A null filter stays null, so getEntitiesInAABB uses the spectator check alone, or no
        // predicate at all when hitSpectators is true.
        return this.getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB,
                filter != null ? new Predicate<Entity>() {
                    @Override
                    public boolean apply(final Entity entity) {
                        return filter.apply(entity.getBukkitEntity());
                    }
                } : null,
                hitSpectators);
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final org.bukkit.entity.Entity source, final Vector start,
                                                   final Vector end, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        return new Iterator<RayCastHit>() {
            // The entity query and every per-entity test run here, when rayCastEntitiesAll is
            // called, not while iterating; entities that move afterwards are not tested again.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(),
                    source != null ? ((CraftEntity) source).getHandle() : null, vecBukkitToNms(start), vecBukkitToNms(end), filter, hitNonCollidable, hitSpectators);

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Unwraps the hit from its HitEntity; the stored distance was needed only for
                // ordering.
                final MovingObjectPosition mop = this.iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_12_R1(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastEntity(final org.bukkit.entity.Entity entity,
                                    final Vector start, final Vector end, final boolean hitNonCollidable, final boolean hitSpectators) {
        final Entity nmsEntity = ((CraftEntity) entity).getHandle();
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);
        // Tests the one entity against the segment directly, with no box query and no filter.
        final MovingObjectPosition mop = this.rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
        return mop != null ? new RayCastHit_v1_12_R1(mop) : null;
    }

    private MovingObjectPosition rayCastEntityRaw(final Entity nmsEntity,
                                                  final Vec3D nmsStart, final Vec3D nmsEnd, final boolean hitNonCollidable, final boolean hitSpectators) {
        MovingObjectPosition mop = null;
        // A collidable entity passes this check; a non-collidable one passes only when
        // hitNonCollidable is set.
        if (hitNonCollidable || this.isEntityCollidableRaw(nmsEntity)) {
            if (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity)) {
                // b of the entity's box with the two endpoints yields the hit or null.
                mop = nmsEntity.getBoundingBox().b(nmsStart, nmsEnd);
                if (mop != null) {
                    // The hit is changed in place to mark it as an entity hit and to carry the
                    // entity before it is wrapped as a RayCastHit.
                    mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                    mop.entity = nmsEntity;
                }
            }
        }
        return mop;
    }

    @Override
    public RayCastHit rayCast(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end,
                              final Predicate<Block> blockFilter, final Predicate<org.bukkit.entity.Entity> entityFilter,
                              final boolean blockHitFluidSource, final boolean blockIgnoreNonSolid, final boolean blockHighDetail,
                              final boolean entityHitNonCollidable, final boolean entityHitSpectators) {
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        final Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        Vec3D nmsEnd = vecBukkitToNms(end);
        // Blocks are cast first, over the full segment.
        final MovingObjectPosition blockMop = this.rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        if (blockMop != null) {
            // Shortens the entity ray to the block hit point, so entities behind the first block
            // are neither queried nor hit; with start x = 0, end x = 20 and a block hit at x = 8,
            // only entities between x 0 and 8 count.
            nmsEnd = blockMop.pos;
        }
        final MovingObjectPosition entityMop = this.rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        // Any entity hit lies on the shortened segment and so is no farther than the block hit,
        // which is why it is preferred; otherwise the block hit is returned, or null when neither
        // was found.
        return entityMop != null ? new RayCastHit_v1_12_R1(entityMop) : blockMop != null ? new RayCastHit_v1_12_R1(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end,
                                           final Predicate<Block> blockFilter, final Predicate<org.bukkit.entity.Entity> entityFilter,
                                           final boolean blockHitFluidSource, final boolean blockIgnoreNonSolid, final boolean blockHighDetail,
                                           final boolean entityHitNonCollidable, final boolean entityHitSpectators) {
        final net.minecraft.server.v1_12_R1.World nmsWorld = ((CraftWorld) world).getHandle();
        final Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        final Vec3D nmsStart = vecBukkitToNms(start);
        final Vec3D nmsEnd = vecBukkitToNms(end);

        // The block iterator walks lazily, while the entity iterator below does all its work in
        // its constructor.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);
        return new Iterator<RayCastHit>() {
            // blockMop holds one block hit that has been pulled but not yet emitted, and
            // currentBlockDistanceSq holds its squared distance.
            private MovingObjectPosition blockMop;
            private double currentBlockDistanceSq;
            // One entity hit pulled but not yet emitted.
            private HitEntity hitEntity;
            // Hit chosen for the next call to next; null when none is waiting.
            private MovingObjectPosition currentMop;

            @Override
            public boolean hasNext() {
                // Checking currentMop first means repeated hasNext calls before next do not skip
                // hits.
                return this.currentMop != null || this.findNext();
            }

            @Override
            public RayCastHit next() {
                if (this.hasNext()) {
                    final MovingObjectPosition next = this.currentMop;
                    // Cleared so that the following hasNext looks for a new hit.
                    this.currentMop = null;
                    return new RayCastHit_v1_12_R1(next);
                }
                throw new NoSuchElementException("iterator next");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Merge step: keep at most one pending hit from each source, refill whichever side is
            // empty, then emit the nearer one. With a pending block at squared distance 9 and an
            // entity at 16, the block is emitted and the entity stays pending for the next round.
            private boolean findNext() {
                if (this.blockMop == null && blockIterator.hasNext()) {
                    this.blockMop = blockIterator.next();
                    this.currentBlockDistanceSq = NumberConversions.square(this.blockMop.pos.x - nmsStart.x)
                            + NumberConversions.square(this.blockMop.pos.y - nmsStart.y) + NumberConversions.square(this.blockMop.pos.z - nmsStart.z);
                }
                if (this.hitEntity == null && entityIterator.hasNext()) {
                    this.hitEntity = entityIterator.next();
                }
                if (this.blockMop != null) {
                    if (this.hitEntity != null) {
                        // The strict comparison means an entity at exactly the same distance as a
                        // block is emitted first.
                        if (this.currentBlockDistanceSq < this.hitEntity.getDistanceSquared()) {
                            this.selectBlock();
                        } else {
                            this.selectEntity();
                        }
                    } else {
                        this.selectBlock();
                    }
                } else if (this.hitEntity == null) {
                    // Both sources are exhausted and nothing is pending.
                    return false;
                } else {
                    this.selectEntity();
                }
                return true;
            }

            private void selectBlock() {
                this.currentMop = this.blockMop;
                // The pending block is consumed, so the next findNext pulls a new block hit.
                this.blockMop = null;
            }

            private void selectEntity() {
                this.currentMop = this.hitEntity.getMovingObjectPosition();
                // The pending entity is consumed, so the next findNext pulls the following entity
                // hit.
                this.hitEntity = null;
            }
        };
    }

    // Private classes.
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_12_R1.World nmsWorld;
        private final Vec3D nmsStart;
        private final Vec3D nmsEnd;
        private final boolean hitFluidSource;
        private final boolean ignoreNonSolid;
        private final boolean highDetail;
        /**
         * The walk state lives in fields, so each findNext resumes where the previous call
         * stopped.
         */
        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        /**
         * Holds a found hit until next hands it out.
         */
        private MovingObjectPosition currentMop;
        private Block block;
        /**
         * Counts, across the whole iteration, only the blocks examined without producing a hit.
         */
        private int iterationCount;

        public BlockRayCastIterator(final net.minecraft.server.v1_12_R1.World nmsWorld, final Vec3D nmsStart,
                                    final Vec3D nmsEnd, final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid,
                                    final boolean highDetail) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            // The walk is created now, but no block is read until hasNext is first called.
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // As in rayCastBlocksRaw, a null filter accepts every block.
            this.filter = filter != null ? filter : Predicates.alwaysTrue();
        }


        @Override
        public boolean hasNext() {
            // A hit already waiting is returned again rather than advancing the walk.
            return this.currentMop != null || this.findNext();
        }

        @Override
        public MovingObjectPosition next() {
            if (this.hasNext()) {
                final MovingObjectPosition next = this.currentMop;
                this.currentMop = null;
                return next;
            }
            throw new NoSuchElementException("iterator next");
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }

        private boolean findNext() {
            // Returns true as soon as one block yields a hit, leaving that hit in currentMop.
            while (this.iterator.hasNext()) {
                this.block = this.iterator.next();
                if (this.filter.apply(this.block)) {
                    final BlockPosition position = new BlockPosition(this.block.getX(), this.block.getY(), this.block.getZ());
                    this.currentMop = rayCastBlockRaw(this.nmsWorld, position, this.nmsStart, this.nmsEnd, this.hitFluidSource, this.ignoreNonSolid, this.highDetail);
                    if (this.currentMop != null) {
                        // Returns before the counter is increased, so blocks that yield hits do
                        // not count toward BLOCK_ITERATION_LIMIT here.
                        return true;
                    }
                }
                this.iterationCount++;
                if (this.iterationCount >= BLOCK_ITERATION_LIMIT) {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }
            // The walk reached its end without another hit.
            return false;
        }
    }

    /**
     * Iterator over every entity hit along a segment, nearest first; it is all computed in the
     * constructor and served from a list.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(final net.minecraft.server.v1_12_R1.World nmsWorld, final Entity nmsSource, final Vec3D nmsStart, final Vec3D nmsEnd, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
            // Uses the same candidate query as rayCastEntitiesRaw, so filter and hitSpectators act
            // the same way in both.
            final List<Entity> nmsEntities = NMSPhysics_v1_12_R1.this.getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
            // The list is sorted by squared distance; the stable sort keeps hits at equal distance.
            final List<HitEntity> hitEntities = new ArrayList<>();
            for (final Entity nmsEntity : nmsEntities) {
                final MovingObjectPosition mop =
                        NMSPhysics_v1_12_R1.this.rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);
                if (mop != null) {
                    final double distanceSq = NumberConversions.square(mop.pos.x - nmsStart.x)
                            + NumberConversions.square(mop.pos.y - nmsStart.y) + NumberConversions.square(mop.pos.z - nmsStart.z);
                    // The distance is stored with the hit so that both the sort and rayCastAll's
                    // merge can compare hits without recomputing it.
                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }
            // A null comparator makes List.sort use HitEntity.compareTo.
            hitEntities.sort(null);
            this.iterator = hitEntities.iterator();
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public HitEntity next() {
            // The list iterator throws NoSuchElementException once all hits are served.
            return this.iterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Pairs an entity hit with its squared distance from the ray start, so hits can be ordered
     * without keeping the start point.
     */
    private static class HitEntity implements Comparable<HitEntity> {
        private final MovingObjectPosition mop;
        private final double distanceSq;

        public HitEntity(final MovingObjectPosition mop, final double distanceSq) {
            this.mop = mop;
            this.distanceSq = distanceSq;
        }

        public MovingObjectPosition getMovingObjectPosition() {
            return this.mop;
        }

        public double getDistanceSquared() {
            return this.distanceSq;
        }

        @Override
        public int compareTo(final HitEntity o) {
            // Double.compare puts smaller distances first, so 4.0 comes before 9.0, and equal
            // values compare as 0.
            return Double.compare(this.distanceSq, o.distanceSq);
        }
    }
}
