/*
 * Implements the NMSPhysics operations for the v1_8_R2 server: it builds collider volumes, queries
 * entities inside a volume, and ray-casts against blocks, entities or both. Each public method
 * casts its Bukkit world and entity arguments to CraftBukkit handles, converts vectors to Vec3D,
 * and works on server types. It wraps any MovingObjectPosition result as a RayCastHit_v1_8_R2.
 * Block casts walk cells from a Bukkit BlockIterator and trace each accepted cell through
 * rayCastBlockRaw. Entity casts query candidates inside a box spanned by the ray and keep the
 * nearest traced hit. The "All" variants return iterators, and rayCastAll merges block and entity
 * hits by squared distance from the start.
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
import com.caltevik.heroes.nms.versions.physics.collision.AABB_v1_8_R2;
import com.caltevik.heroes.nms.versions.physics.collision.BaseColliderVolume_v1_8_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Capsule_v1_8_R2;
import com.caltevik.heroes.nms.versions.physics.collision.Sphere_v1_8_R2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.server.v1_8_R2.AxisAlignedBB;
import net.minecraft.server.v1_8_R2.BlockFluids;
import net.minecraft.server.v1_8_R2.BlockPosition;
import net.minecraft.server.v1_8_R2.Entity;
import net.minecraft.server.v1_8_R2.IBlockData;
import net.minecraft.server.v1_8_R2.IEntitySelector;
import net.minecraft.server.v1_8_R2.MovingObjectPosition;
import net.minecraft.server.v1_8_R2.Vec3D;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * Holds no instance state. Every query casts its Bukkit arguments to CraftWorld or CraftEntity, so
 * it only accepts CraftBukkit objects, and any other implementation fails with ClassCastException.
 */
public class NMSPhysics_v1_8_R2 extends NMSPhysics {
    /**
     * Unit cube at the origin; rayCastBlockHighDetail derives each block's full-cell box from it
     * with c and the block coordinates.
     */
    private static final AxisAlignedBB FULL_BLOCK_BOUNDS = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    /**
     * Cap on cells visited by one block ray cast. Both rayCastBlocksRaw and BlockRayCastIterator
     * throw a RuntimeException on reaching it instead of returning a partial result.
     */
    private static final int BLOCK_ITERATION_LIMIT = 256;
    /**
     * Entity predicate applied whenever spectators are to be left out: in getEntitiesInAABB for
     * queries, and in rayCastEntityRaw for single traces.
     */
    private static final Predicate<Entity> NMS_ENTITY_SPECTATOR_CHECK = IEntitySelector.d;

    /**
     * Used on every Bukkit start and end point before any server-side trace.
     */
    public static Vec3D vecBukkitToNms(Vector v) {
        return new Vec3D(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Maps the Vec3D fields a, b and c onto the x, y and z of a new Bukkit Vector, the inverse of
     * vecBukkitToNms.
     */
    public static Vector vecNmsToBukkit(Vec3D v) {
        return new Vector(v.a, v.b, v.c);
    }

    /**
     * Keeps the order of the server list and yields one Bukkit wrapper per entity; the list is
     * presized to the input size.
     */
    private static List<org.bukkit.entity.Entity> entityListNmsToBukkit(List<Entity> nmsEntities) {
        List<org.bukkit.entity.Entity> entities = new ArrayList<>(nmsEntities.size());
        for (Entity nmsEntity : nmsEntities) {
            entities.add(nmsEntity.getBukkitEntity());
        }
        return entities;
    }

    /**
     * The ray is end minus start, and the iterator runs from start with a maximum distance half a
     * block past the ray length, rounded up. Example: start (0,64,0) and end (10,64,0) give length
     * 10 and ceil(10.5) = 11. Bukkit's subtract changes end in place; the only caller passes a
     * fresh vector from vecNmsToBukkit, so no caller-owned vector is altered.
     */
    private static BlockIterator rayCastBlockIterator(World world, Vector start, Vector end) {
        Vector ray = end.subtract(start);

        return new BlockIterator(world, start, ray, 0.0, NumberConversions.ceil(ray.length() + 0.5));
    }

    /**
     * Lets the server-side cast paths reuse the Bukkit BlockIterator by converting the world and
     * both points to Bukkit form.
     */
    private static BlockIterator rayCastBlockIterator(net.minecraft.server.v1_8_R2.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd) {
        return rayCastBlockIterator(nmsWorld.getWorld(), vecNmsToBukkit(nmsStart), vecNmsToBukkit(nmsEnd));
    }

    @Override
    public AABB createAABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        return AABB_v1_8_R2.createGeneric(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public AABB getEntityAABB(org.bukkit.entity.Entity entity) {
        // The box wraps the handle's bounding box at the moment of the call.
        return AABB_v1_8_R2.createGeneric(((CraftEntity) entity).getHandle().getBoundingBox());
    }

    @Override
    public boolean isEntityCollidable(org.bukkit.entity.Entity entity) {
        return isEntityCollidableRaw(((CraftEntity) entity).getHandle());
    }

    private boolean isEntityCollidableRaw(Entity nmsEntity) {
        // Passes on the handle's ad() result unchanged. rayCastEntityRaw uses it to skip entities
        // when hitNonCollidable is false.
        return nmsEntity.ad();
    }

    @Override
    public Sphere createSphere(double cX, double cY, double cZ, double radius) {
        return new Sphere_v1_8_R2(cX, cY, cZ, radius);
    }

    @Override
    public Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
        return new Capsule_v1_8_R2(x1, y1, z1, x2, y2, z2, radius);
    }

    /**
     * Runs in two phases: a broad query with the volume's bounding box, then a predicate chosen by
     * volume type as the narrow phase. Results come back as Bukkit entities.
     */
    @Override
    public List<org.bukkit.entity.Entity> getEntitiesInVolume(World world, org.bukkit.entity.Entity source, ColliderVolume volume, Predicate<org.bukkit.entity.Entity> filter, boolean includeSpectators) {
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        // A null source is passed through to the world query as null.
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        // The volume must be a BaseColliderVolume_v1_8_R2, or this cast throws ClassCastException.
        BaseColliderVolume_v1_8_R2 baseVolume = (BaseColliderVolume_v1_8_R2) volume;

        // getEntitiesInAABB may still wrap the predicate built here with the spectator check when
        // includeSpectators is false.
        List<Entity> nmsEntities = getEntitiesInAABB(nmsWorld, nmsSource, baseVolume.getBounds().getHandle(),

                // The filter for specific volume types:
                // Axis-Aligned Bounding Box:
                baseVolume instanceof AABB_v1_8_R2 ?
                        filter != null ? new Predicate<Entity>() {
                            @Override
                            public boolean apply(Entity entity) {
                                // The caller's filter always sees the Bukkit wrapper, never the
                                // server entity.
                                return filter.apply(entity.getBukkitEntity());
                            }
                        } : Predicates.alwaysTrue()

                        // For any other generic volume we need to perform an AABB vs Volume intersection check:
                        : filter != null ? new Predicate<Entity>() {
                    @Override
                    public boolean apply(Entity entity) {
                        // The overlap test runs first, so the caller's filter is only invoked for
                        // entities that actually overlap the volume.
                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true) && filter.apply(entity.getBukkitEntity());
                    }
                } : new Predicate<Entity>() {
                    @Override
                    public boolean apply(Entity entity) {
                        return baseVolume.overlapsWithAABB(entity.getBoundingBox(), true);
                    }
                }, includeSpectators);

        return entityListNmsToBukkit(nmsEntities);
    }

    /**
     * Returns entities from nmsWorld.a for the source, box and filter. When includeSpectators is
     * true and nmsFilter is null, null is passed straight through.
     */
    private List<Entity> getEntitiesInAABB(net.minecraft.server.v1_8_R2.World nmsWorld, Entity nmsSource, AxisAlignedBB nmsAABB, Predicate<Entity> nmsFilter, boolean includeSpectators) {
        if (!includeSpectators) {
            if (nmsFilter != null) {
                // The anonymous class below can only capture an effectively final local, and
                // nmsFilter is reassigned, so the original is copied here first.
                Predicate<Entity> baseFilter = nmsFilter;

                nmsFilter = new Predicate<Entity>() {
                    @Override
                    public boolean apply(Entity entity) {
                        // The spectator check runs first, so baseFilter is skipped for entities
                        // that fail it.
                        return NMS_ENTITY_SPECTATOR_CHECK.apply(entity) && baseFilter.apply(entity);
                    }
                };
            } else {
                nmsFilter = NMS_ENTITY_SPECTATOR_CHECK;
            }
        }

        return nmsWorld.a(nmsSource, nmsAABB, nmsFilter);
    }

    @Override
    public RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, filter, hitFluidSource, ignoreNonSolid, highDetail);

        // Returns null when no accepted block along the ray produced a hit.
        return mop != null ? new RayCastHit_v1_8_R2(mop) : null;
    }

    private MovingObjectPosition rayCastBlocksRaw(net.minecraft.server.v1_8_R2.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        // With no filter, every cell the iterator visits is traced.
        if (filter == null) {
            filter = Predicates.alwaysTrue();
        }

        BlockIterator iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);

        MovingObjectPosition mop = null;

        // The BlockIterator walks outward from the start, so the loop stops at the first accepted
        // cell along the ray that yields a hit.
        for (int iterationCount = 0; mop == null && iterator.hasNext(); ) {
            Block block = iterator.next();

            if (filter.apply(block)) {
                BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);
            }

            // Every visited cell counts toward the cap, filtered or not, and the count is checked
            // after that cell is traced.
            if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
            }
        }

        return mop;
    }

    @Override
    public Iterator<RayCastHit> rayCastBlocksAll(final World world, final Vector start, final Vector end, final Predicate<Block> filter, final boolean hitFluidSource, final boolean ignoreNonSolid, final boolean highDetail) {
        return new Iterator<RayCastHit>() {
            // This iterator is built as soon as the returned iterator is created, and it advances
            // lazily. Calling next past the end throws NoSuchElementException from
            // BlockRayCastIterator.
            private final BlockRayCastIterator iterator = new BlockRayCastIterator(((CraftWorld) world).getHandle(), vecBukkitToNms(start), vecBukkitToNms(end),
                    filter, hitFluidSource, ignoreNonSolid, highDetail);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                MovingObjectPosition mop = iterator.next();
                return new RayCastHit_v1_8_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);

        return mop != null ? new RayCastHit_v1_8_R2(mop) : null;
    }

    /**
     * Returns null when the block fails the acceptance test or the chosen trace misses. Example: a
     * non-fluid block passing a(data, hitFluidSource), with ignoreNonSolid false and solidBlock
     * false, is accepted and traced with the plain a(world, position, start, end) call.
     */
    private MovingObjectPosition rayCastBlockRaw(net.minecraft.server.v1_8_R2.World nmsWorld, BlockPosition position, Vec3D nmsStart, Vec3D nmsEnd, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
        IBlockData data = nmsWorld.getType(position);
        net.minecraft.server.v1_8_R2.Block nmsBlock = data.getBlock();

        MovingObjectPosition mop = null;

        // Also decides whether the high-detail path is possible, since that path is only taken for
        // solid blocks.
        boolean solidBlock = nmsBlock.a(nmsWorld, position, data) != null;

        // Fluids pass when the fluid check accepts them or when they have bounds; any other block
        // must pass the same check and then be solid unless non-solid blocks are allowed.
        if (nmsBlock instanceof BlockFluids ? (nmsBlock.a(data, hitFluidSource) || solidBlock) : (nmsBlock.a(data, hitFluidSource) && (!ignoreNonSolid || solidBlock))) {
            // highDetail has no effect on blocks where solidBlock is false; they always use the
            // single trace below.
            if (solidBlock && highDetail) {
                mop = rayCastBlockHighDetail(nmsBlock, nmsWorld, position, data, nmsStart, nmsEnd);
            } else {
                mop = nmsBlock.a(nmsWorld, position, nmsStart, nmsEnd);
            }
        }

        return mop;
    }

    /**
     * Only reached from rayCastBlockRaw, for blocks where solidBlock is true and highDetail is
     * set.
     */
    private MovingObjectPosition rayCastBlockHighDetail(net.minecraft.server.v1_8_R2.Block nmsBlock, net.minecraft.server.v1_8_R2.World nmsWorld, BlockPosition position, IBlockData data, Vec3D nmsStart, Vec3D nmsEnd) {
        // Like Block.a(World, BlockPosition, Vec3D, Vec3D), but traces each of the block's
        // collision boxes separately and keeps the closest hit.

        AxisAlignedBB nmsAABBFullBlock = FULL_BLOCK_BOUNDS.c(position.getX(), position.getY(), position.getZ());
        // Starts empty and is filled only by the call below. If nothing is added, the loop does
        // nothing and null is returned.
        List<AxisAlignedBB> highDetailBounds = new ArrayList<>();

        // The derived full-cell box is passed as the fourth argument and null as the last.
        nmsBlock.a(nmsWorld, position, data, nmsAABBFullBlock, highDetailBounds, null);

        MovingObjectPosition closestMop = null;

        for (AxisAlignedBB nmsAABB : highDetailBounds) {
            MovingObjectPosition mop = nmsAABB.a(nmsStart, nmsEnd);

            // Keeps the hit nearest the start by squared distance; the strict comparison keeps the
            // earlier box on a tie. Example: hits at distance squared 4 and 9 keep the first.
            if (mop != null && (closestMop == null || (nmsStart.distanceSquared(mop.pos) < nmsStart.distanceSquared(closestMop.pos)))) {
                closestMop = mop;
            }
        }

        if (closestMop != null) {
            // Rebuild the hit as a block hit at the traced block's position.
            closestMop = new MovingObjectPosition(MovingObjectPosition.EnumMovingObjectType.BLOCK, closestMop.pos, closestMop.direction, position);
        }

        return closestMop;
    }

    @Override
    public RayCastHit rayCastEntities(World world, org.bukkit.entity.Entity source, Vector start, Vector end, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitNonCollidable, hitSpectators);

        // Returns null when no candidate entity was hit.
        return mop != null ? new RayCastHit_v1_8_R2(mop) : null;
    }

    private MovingObjectPosition rayCastEntitiesRaw(net.minecraft.server.v1_8_R2.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
        // This is an entity ray trace that traces an interest box rather than one
        // line between start/end. Then, we iterate through the nearby entities and
        // trace individual entities normally.

        List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
        // Starts at the largest double, so the first hit always replaces it.
        double currentDistanceSq = Double.MAX_VALUE;
        MovingObjectPosition closestMop = null;

        for (Entity nmsEntity : nmsEntities) {
            MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);

            if (mop != null) {
                // ((target position x - start position x) ^ 2) +
                // ((target position y - start position y) ^ 2) +
                // ((target position z - start position z) ^ 2)
                double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a) + NumberConversions.square(mop.pos.b - nmsStart.b) + NumberConversions.square(mop.pos.c - nmsStart.c);

                // Strict comparison, so on equal distances the entity earlier in the query list
                // wins. Example: a hit at (3,4,0) from start (0,0,0) gives 9 + 16 = 25.
                if (distanceSq < currentDistanceSq) {
                    closestMop = mop;
                    currentDistanceSq = distanceSq;
                }
            }
        }

        return closestMop;
    }

    /**
     * Wraps the Bukkit filter for server entities. A null filter stays null, leaving
     * getEntitiesInAABB to add only the spectator check.
     */
    private List<Entity> getEntitiesInRayBounds(net.minecraft.server.v1_8_R2.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitSpectators) {
        // The candidate box takes the ray's start and end as opposite corners, so it depends only
        // on the two endpoints.
        AxisAlignedBB nmsAABB = new AxisAlignedBB(nmsStart.a, nmsStart.b, nmsStart.c, nmsEnd.a, nmsEnd.b, nmsEnd.c);

        return getEntitiesInAABB(nmsWorld, nmsSource, nmsAABB, filter != null ? new Predicate<Entity>() {
            @Override
            public boolean apply(Entity entity) {
                return filter.apply(entity.getBukkitEntity());
            }
        } : null, hitSpectators);
    }

    @Override
    public Iterator<RayCastHit> rayCastEntitiesAll(final World world, final org.bukkit.entity.Entity source, final Vector start, final Vector end, final Predicate<org.bukkit.entity.Entity> filter, final boolean hitNonCollidable, final boolean hitSpectators) {
        return new Iterator<RayCastHit>() {
            // The candidate query and every entity trace run here, when the returned iterator is
            // constructed; hits come out nearest first.
            private final EntityRayCastIterator iterator = new EntityRayCastIterator(((CraftWorld) world).getHandle(), source != null ? ((CraftEntity) source).getHandle() : null,
                    vecBukkitToNms(start), vecBukkitToNms(end), filter, hitNonCollidable, hitSpectators);

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public RayCastHit next() {
                // Unwraps the stored hit; past the end the inner list iterator throws
                // NoSuchElementException.
                MovingObjectPosition mop = iterator.next().getMovingObjectPosition();
                return new RayCastHit_v1_8_R2(mop);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }
        };
    }

    @Override
    public RayCastHit rayCastEntity(org.bukkit.entity.Entity entity, Vector start, Vector end, boolean hitNonCollidable, boolean hitSpectators) {
        // Traces this one entity without any query or filter, but the collidable and spectator
        // gates in rayCastEntityRaw still apply.
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);

        return mop != null ? new RayCastHit_v1_8_R2(mop) : null;
    }

    /**
     * Returns null without tracing when a gate fails. Example: hitNonCollidable false and an
     * entity whose ad() is false gives null.
     */
    private MovingObjectPosition rayCastEntityRaw(Entity nmsEntity, Vec3D nmsStart, Vec3D nmsEnd, boolean hitNonCollidable, boolean hitSpectators) {
        MovingObjectPosition mop = null;

        // The spectator check repeats here because rayCastEntity reaches this method without going
        // through the filtered query.
        if ((hitNonCollidable || isEntityCollidableRaw(nmsEntity)) && (hitSpectators || NMS_ENTITY_SPECTATOR_CHECK.apply(nmsEntity))) {
            mop = nmsEntity.getBoundingBox().a(nmsStart, nmsEnd);

            if (mop != null) {
                // The bounding-box trace yields a plain result, so it is marked as an entity hit
                // and given the entity before being returned.
                mop.type = MovingObjectPosition.EnumMovingObjectType.ENTITY;
                mop.entity = nmsEntity;
            }
        }

        return mop;
    }

    @Override
    public RayCastHit rayCast(World world, org.bukkit.entity.Entity source, Vector start, Vector end,
                              Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                              boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        // Casts blocks first, then entities, and returns at most one hit.
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);

        MovingObjectPosition blockMop = rayCastBlocksRaw(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);

        if (blockMop != null) {
            // After a block hit, the entity pass runs from the start to that hit point instead of
            // to the original end. Both the entity query box and each entity trace therefore use
            // the shorter segment.
            nmsEnd = blockMop.pos;
        }

        MovingObjectPosition entityMop = rayCastEntitiesRaw(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        // An entity hit on that segment is preferred, then the block hit, and null when neither
        // exists.
        return entityMop != null ? new RayCastHit_v1_8_R2(entityMop) : blockMop != null ? new RayCastHit_v1_8_R2(blockMop) : null;
    }

    @Override
    public Iterator<RayCastHit> rayCastAll(World world, org.bukkit.entity.Entity source, Vector start, Vector end,
                                           Predicate<Block> blockFilter, Predicate<org.bukkit.entity.Entity> entityFilter,
                                           boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        // Unlike rayCast, the entity segment is never shortened here, so entities behind the first
        // block are also yielded.
        net.minecraft.server.v1_8_R2.World nmsWorld = ((CraftWorld) world).getHandle();
        Entity nmsSource = source != null ? ((CraftEntity) source).getHandle() : null;
        Vec3D nmsStart = vecBukkitToNms(start), nmsEnd = vecBukkitToNms(end);
        // Created at call time but walks lazily; the entity iterator below, in contrast, queries
        // and traces every candidate in its constructor.
        final BlockRayCastIterator blockIterator = new BlockRayCastIterator(nmsWorld, nmsStart, nmsEnd, blockFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
        final EntityRayCastIterator entityIterator = new EntityRayCastIterator(nmsWorld, nmsSource, nmsStart, nmsEnd, entityFilter, entityHitNonCollidable, entityHitSpectators);

        return new Iterator<RayCastHit>() {
            // blockMop and hitEntity each hold one look-ahead item from their source; currentMop
            // holds the item chosen for the next call to next.
            private MovingObjectPosition blockMop, currentMop;
            private double currentBlockDistanceSq;
            private HitEntity hitEntity;

            @Override
            public boolean hasNext() {
                // May advance a source, but the chosen item is cached in currentMop, so repeated
                // calls skip nothing.
                return currentMop != null || findNext();
            }

            @Override
            public RayCastHit next() {
                // Works without a prior hasNext call, because it runs the same look-ahead.
                if (this.hasNext()) {
                    MovingObjectPosition next = currentMop;
                    currentMop = null;
                    return new RayCastHit_v1_8_R2(next);
                } else {
                    throw new NoSuchElementException("iterator next");
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("iterator remove");
            }

            // Merges the two streams by squared distance from the start. Example: a block at 9 and
            // an entity at 16 yields the block, and the entity is kept for the next comparison.
            // Equal distances go to the entity, since only a strictly smaller block distance
            // selects the block.
            private boolean findNext() {
                if (blockMop == null && blockIterator.hasNext()) {
                    blockMop = blockIterator.next();
                    // Computed once per pulled block and reused until that block is emitted.
                    currentBlockDistanceSq = NumberConversions.square(blockMop.pos.a - nmsStart.a) + NumberConversions.square(blockMop.pos.b - nmsStart.b) + NumberConversions.square(blockMop.pos.c - nmsStart.c);
                }

                if (hitEntity == null && entityIterator.hasNext()) {
                    hitEntity = entityIterator.next();
                }

                if (blockMop != null) {
                    if (hitEntity != null) {
                        if (currentBlockDistanceSq < hitEntity.getDistanceSquared()) {
                            selectBlock();
                        } else {
                            selectEntity();
                        }
                    } else {
                        selectBlock();
                    }
                } else {
                    if (hitEntity != null) {
                        selectEntity();
                    } else {
                        return false;
                    }
                }

                return true;
            }

            private void selectBlock() {
                // Clearing the look-ahead lets the next findNext pull a fresh block.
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
     * Lazy block cast. Each findNext resumes the shared BlockIterator where the last one stopped,
     * and each hit is handed out once through the currentMop look-ahead.
     */
    private final class BlockRayCastIterator implements Iterator<MovingObjectPosition> {
        private final net.minecraft.server.v1_8_R2.World nmsWorld;
        private final Vec3D nmsStart, nmsEnd;
        private final boolean hitFluidSource, ignoreNonSolid, highDetail;
        private final BlockIterator iterator;
        private final Predicate<Block> filter;

        private MovingObjectPosition currentMop;
        private Block block;
        /**
         * Persists across findNext calls, so the cap applies to the whole ray. A cell that yields
         * a hit returns before the increment, so only cells without a hit count.
         */
        private int iterationCount;

        public BlockRayCastIterator(net.minecraft.server.v1_8_R2.World nmsWorld, Vec3D nmsStart, Vec3D nmsEnd, Predicate<Block> filter, boolean hitFluidSource, boolean ignoreNonSolid, boolean highDetail) {
            this.nmsWorld = nmsWorld;
            this.nmsStart = nmsStart;
            this.nmsEnd = nmsEnd;
            this.hitFluidSource = hitFluidSource;
            this.ignoreNonSolid = ignoreNonSolid;
            this.highDetail = highDetail;
            this.iterator = rayCastBlockIterator(nmsWorld, nmsStart, nmsEnd);
            // A null filter means every visited cell is traced.
            this.filter = filter != null ? filter : Predicates.alwaysTrue();
        }

        @Override
        public boolean hasNext() {
            return currentMop != null || findNext();
        }

        @Override
        public MovingObjectPosition next() {
            // Calls hasNext so next works on its own, and clears the cache so the same hit is
            // never returned twice.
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
            while (iterator.hasNext()) {
                block = iterator.next();

                if (filter.apply(block)) {
                    BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
                    currentMop = rayCastBlockRaw(nmsWorld, position, nmsStart, nmsEnd, hitFluidSource, ignoreNonSolid, highDetail);

                    if (currentMop != null) {
                        return true;
                    }
                }

                if (++iterationCount >= BLOCK_ITERATION_LIMIT) {
                    throw new RuntimeException("[RAY-CASTING] - Block iteration limit reached");
                }
            }

            return false;
        }
    }

    /**
     * Does all its work in the constructor: it queries candidates, traces each one, and iterates
     * over the hits sorted nearest first.
     */
    private class EntityRayCastIterator implements Iterator<HitEntity> {
        private final Iterator<HitEntity> iterator;

        public EntityRayCastIterator(net.minecraft.server.v1_8_R2.World nmsWorld, Entity nmsSource, Vec3D nmsStart, Vec3D nmsEnd, Predicate<org.bukkit.entity.Entity> filter, boolean hitNonCollidable, boolean hitSpectators) {
            List<Entity> nmsEntities = getEntitiesInRayBounds(nmsWorld, nmsSource, nmsStart, nmsEnd, filter, hitSpectators);
            List<HitEntity> hitEntities = new ArrayList<>();

            for (Entity nmsEntity : nmsEntities) {
                MovingObjectPosition mop = rayCastEntityRaw(nmsEntity, nmsStart, nmsEnd, hitNonCollidable, hitSpectators);

                if (mop != null) {
                    // ((target position x - start position x) ^ 2) +
                    // ((target position y - start position y) ^ 2) +
                    // ((target position z - start position z) ^ 2)
                    double distanceSq = NumberConversions.square(mop.pos.a - nmsStart.a) + NumberConversions.square(mop.pos.b - nmsStart.b) + NumberConversions.square(mop.pos.c - nmsStart.c);

                    hitEntities.add(new HitEntity(mop, distanceSq));
                }
            }

            // A null comparator sorts by HitEntity's natural ordering, ascending distance. The
            // sort is stable, so equal distances keep query order.
            hitEntities.sort(null);

            iterator = hitEntities.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public HitEntity next() {
            // Past the end, the list iterator throws NoSuchElementException.
            return iterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("iterator remove");
        }
    }

    /**
     * Pairs a hit with its precomputed squared distance from the ray start, so sorting and the
     * rayCastAll merge need not recompute it.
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
            // Orders ascending by squared distance; for example, 4 sorts before 25.
            return Double.compare(distanceSq, o.distanceSq);
        }
    }
}
