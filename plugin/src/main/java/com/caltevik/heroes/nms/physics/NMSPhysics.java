/*
 * Declares the abstract entry point for collision shapes and ray casts against blocks and
 * entities, with all real work done by a subclass reached through NMSHandler. Each family has one
 * abstract full-parameter method, and every final overload only fills in what the caller left out
 * and forwards. Missing values become the DEFAULT_ constants, a null filter, a null origin, or
 * values read from a RayCastInfo, so every call ends at one abstract method. The deprecated
 * overloads turn older boolean and RayCastFlag inputs into the current FluidCollision and
 * non-collidable arguments before forwarding the same way. Only static constants are held here;
 * callers get an implementation through instance().
 */
package com.caltevik.heroes.nms.physics;

import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.Capsule;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;
import com.caltevik.heroes.nms.physics.collision.Sphere;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Subclasses supply only the abstract methods. The overloads are final, so a change to how a
 * defaulted call behaves has to be made in the abstract full form or in the default constants.
 * isEntityCollidable is the one concrete non-final instance method, so it is the only shown method
 * a subclass can override besides the abstract ones.
 */
public abstract class NMSPhysics {


    /**
     * Asks NMSHandler.getInterface() for the implementation on every call; nothing is stored in
     * this class, so each call returns whatever the handler holds at that moment.
     */
    public static NMSPhysics instance() {
        return NMSHandler.getInterface().getNMSPhysics();
    }

    /**
     * Full box form that every other createAABB overload funnels into. The three minimum
     * coordinates come first and the three maximum coordinates after, and each shown overload
     * passes them in that order.
     */
    public abstract AABB createAABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);

    /**
     * Used whenever a caller omits the fluid mode. Its value is ALWAYS, while the deprecated
     * boolean and flag overloads can only produce SOURCE_ONLY or NEVER, so moving a caller from a
     * legacy overload to a defaulted one can change which fluids the cast hits.
     */
    public static final FluidCollision DEFAULT_FLUID_COLLISION = FluidCollision.ALWAYS;

    /**
     * Fills blockIgnoreNonCollidable in every current overload that omits it. The deprecated
     * overloads use it only when their flag set is null or empty; otherwise they pass the caller's
     * blockIgnoreNonSolid instead.
     */
    public static final boolean DEFAULT_IGNORE_NON_COLLIDABLE = true;



    /**
     * The corners are forwarded exactly as given, with no swapping. Corners passed in the wrong
     * order therefore reach the full form with min and max inverted on those axes.
     */
    public final AABB createAABB(Vector min, Vector max) {
        return createAABB(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    /**
     * Builds a box centred on position, with each bound used as a half-extent that is subtracted
     * for the minimum corner and added for the maximum. For example, position (10, 64, -3) with
     * bounds 0.5, 1 and 0.5 gives min (9.5, 63, -3.5) and max (10.5, 65, -2.5), a box 1 wide, 2
     * tall and 1 deep. A negative bound would put min above max on that axis.
     */
    public final AABB createAABB(Vector position, double boundsX, double boundsY, double boundsZ) {
        return createAABB(
            position.getX() - boundsX, position.getY() - boundsY, position.getZ() - boundsZ,
            position.getX() + boundsX, position.getY() + boundsY, position.getZ() + boundsZ
        );
    }

    /**
     * Uses one half-extent for all three axes, so bounds 2 around (0, 0, 0) spans -2 to 2 on each
     * axis, a cube 4 units on a side.
     */
    public final AABB createAABB(Vector position, double bounds) {
        return createAABB(position, bounds, bounds, bounds);
    }

    /**
     * Abstract box lookup for an entity; isEntityInVolume relies on it, so its result defines what
     * counts as the entity's extent in volume tests.
     */
    public abstract AABB getEntityAABB(Entity entity);

    /**
     * Returns a List rather than a single box, so callers must not assume exactly one entry per
     * block.
     */
    public abstract List<AABB> getBlockAABB(Block block);


    /**
     * Full sphere form taking centre coordinates and a radius; the Vector overload after it only
     * reads x, y and z from the vector and forwards them.
     */
    public abstract Sphere createSphere(double x, double y, double z, double radius);

    public final Sphere createSphere(Vector position, double radius) {
        return createSphere(position.getX(), position.getY(), position.getZ(), radius);
    }


    /**
     * Capsule given by two end centres and one shared radius; the Vector overload below passes
     * position1's coordinates first and position2's after, matching this order.
     */
    public abstract Capsule createCapsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius);

    public final Capsule createCapsule(Vector position1, Vector position2, double radius) {
        return createCapsule(position1.getX(), position1.getY(), position1.getZ(), position2.getX(), position2.getY(), position2.getZ(), radius);
    }



    /**
     * Full form for casting against one given block, taking an explicit fluid mode and
     * non-collidable setting. The four final overloads after it only replace the arguments a
     * caller omits with the DEFAULT_ constants or with values from a RayCastInfo.
     */
    public abstract RayCastHit rayCastBlock(Block block, Vector start, Vector end, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable);

    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, FluidCollision blockFluidCollision) {
        return rayCastBlock(block, start, end, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * Swaps in only the default fluid mode; together with the overload above, a caller can change
     * one block option while the other stays at its default.
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean blockIgnoreNonCollidable) {
        return rayCastBlock(block, start, end, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end) {
        return rayCastBlock(block, start, end, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * parameters must be non-null, because its getters are called at once. Its block filter is
     * never read, since a single-block cast has no filter argument.
     */
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastBlock(block, start, end, parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }


    /**
     * Full block cast through a world. Every shorter overload without a filter argument passes
     * null as blockFilter, so an implementation receives null here whenever the caller gave no
     * filter.
     */
    public abstract RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable);

    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, FluidCollision blockFluidCollision) {
        return rayCastBlocks(world, start, end, blockFilter, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, boolean blockIgnoreNonCollidable) {
        return rayCastBlocks(world, start, end, blockFilter, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter) {
        return rayCastBlocks(world, start, end, blockFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * No filter is given, so null is passed in its place; the non-collidable setting falls back to
     * DEFAULT_IGNORE_NON_COLLIDABLE.
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, FluidCollision blockFluidCollision) {
        return rayCastBlocks(world, start, end, null, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, boolean blockIgnoreNonCollidable) {
        return rayCastBlocks(world, start, end, null, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end) {
        return rayCastBlocks(world, start, end, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * Forwards the filter and both block settings from parameters; any entity settings it holds
     * are not read by this overload.
     */
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastBlocks(world, start, end, parameters.getBlockFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }


    /**
     * Full form returning an Iterator of hits instead of one RayCastHit. Its overloads fill
     * arguments the same way the rayCastBlocks family does, with null for a missing filter.
     */
    public abstract Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable);

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, FluidCollision blockFluidCollision) {
        return rayCastBlocksAll(world, start, end, blockFilter, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, boolean blockIgnoreNonCollidable) {
        return rayCastBlocksAll(world, start, end, blockFilter, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter) {
        return rayCastBlocksAll(world, start, end, blockFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * Only this family has an overload taking both a fluid mode and a non-collidable setting
     * without a filter; it passes null as the filter.
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        return rayCastBlocksAll(world, start, end, null, blockFluidCollision, blockIgnoreNonCollidable);
    }

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, FluidCollision blockFluidCollision) {
        return rayCastBlocksAll(world, start, end, null, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, boolean blockIgnoreNonCollidable) {
        return rayCastBlocksAll(world, start, end, null, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end) {
        return rayCastBlocksAll(world, start, end, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * parameters must be non-null; its filter, fluid mode and non-collidable setting are each read
     * once and forwarded unchanged.
     */
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastBlocksAll(world, start, end, parameters.getBlockFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }


    /**
     * Builds the entity's box through getEntityAABB and asks the volume whether it overlaps that
     * box. The test is therefore box-based: an entity counts once its box overlaps the volume,
     * whether or not the box lies fully inside it.
     */
    public final boolean isEntityInVolume(Entity entity, ColliderVolume volume) {
        return volume.overlapsWithAABB(getEntityAABB(entity));
    }

    /**
     * Full volume query. origin and entityFilter can both arrive as null, because the shorter
     * overloads pass null for whichever of the two they lack.
     */
    public abstract List<Entity> getEntitiesInVolume(World world, Entity origin, ColliderVolume volume, Predicate<Entity> entityFilter);

    public final List<Entity> getEntitiesInVolume(World world, Entity origin, ColliderVolume volume) {
        return getEntitiesInVolume(world, origin, volume, null);
    }

    public final List<Entity> getEntitiesInVolume(World world, ColliderVolume volume, Predicate<Entity> entityFilter) {
        return getEntitiesInVolume(world, null, volume, entityFilter);
    }

    public final List<Entity> getEntitiesInVolume(World world, ColliderVolume volume) {
        return getEntitiesInVolume(world, null, volume, null);
    }


    /**
     * Full cast against one entity; it takes no filter or option arguments, so the deprecated flag
     * overloads for it can only discard their flags.
     */
    public abstract RayCastHit rayCastEntity(Entity entity, Vector start, Vector end);


    /**
     * Full entity cast through a world. origin is null whenever a caller uses an overload without
     * it, and entityFilter is null when no filter was given.
     */
    public abstract RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter);

    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end) {
        // The cast on null selects this Predicate overload. A bare null would also fit the
        // RayCastInfo and Set<RayCastFlag> overloads of the same shape, and the call would not
        // compile as ambiguous.
        return rayCastEntities(world, origin, start, end, (Predicate<Entity>) null);
    }

    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Predicate<Entity> entityFilter) {
        return rayCastEntities(world, null, start, end, entityFilter);
    }

    public final RayCastHit rayCastEntities(World world, Vector start, Vector end) {
        // With null in the origin slot this resolves to the four-argument origin overload above,
        // which then supplies the null filter, so two hops reach the abstract form.
        return rayCastEntities(world, null, start, end);
    }

    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastEntities(world, origin, start, end, parameters.getEntityFilter());
    }

    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, RayCastInfo parameters) {
        // Takes only the entity filter from parameters and goes to the origin-less overload; block
        // settings in parameters are not read.
        return rayCastEntities(world, start, end, parameters.getEntityFilter());
    }


    /**
     * Iterator form of the entity cast; its overloads mirror the rayCastEntities ones, including
     * the null origin and null filter defaults.
     */
    public abstract Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter);

    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end) {
        // The same cast on null as in rayCastEntities, needed here because the RayCastInfo and
        // Set<RayCastFlag> overloads of this name share the shape.
        return rayCastEntitiesAll(world, origin, start, end, (Predicate<Entity>) null);
    }

    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, Predicate<Entity> entityFilter) {
        return rayCastEntitiesAll(world, null, start, end, entityFilter);
    }

    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end) {
        return rayCastEntitiesAll(world, null, start, end);
    }

    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastEntitiesAll(world, origin, start, end, parameters.getEntityFilter());
    }

    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastEntitiesAll(world, start, end, parameters.getEntityFilter());
    }


    /**
     * Full combined cast over blocks and entities, taking an origin, one filter per kind, and the
     * two block options. Every rayCast overload shown ends here, directly or through the
     * origin-less full form below it.
     */
    public abstract RayCastHit rayCast(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable);

    public final RayCastHit rayCast(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision) {
        return rayCast(world, origin, start, end, blockFilter, entityFilter, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCast(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockIgnoreNonCollidable) {
        return rayCast(world, origin, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final RayCastHit rayCast(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        return rayCast(world, origin, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCast(World world, Entity origin, Vector start, Vector end) {
        return rayCast(world, origin, start, end, null, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    /**
     * Origin-less full form: it passes null as the origin. The shorter origin-less overloads below
     * chain through this one instead of calling the abstract form directly.
     */
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable) {
        return rayCast(world, null, start, end, blockFilter, entityFilter, blockFluidCollision, blockIgnoreNonCollidable);
    }

    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        return rayCast(world, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCast(World world, Vector start, Vector end) {
        return rayCast(world, start, end, null, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final RayCastHit rayCast(World world, Entity origin, Vector start, Vector end, RayCastInfo parameters) {
        // parameters must be non-null; both filters and both block options are read from it once
        // and forwarded unchanged.
        return rayCast(world, origin, start, end, parameters.getBlockFilter(), parameters.getEntityFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }

    public final RayCastHit rayCast(World world, Vector start, Vector end, RayCastInfo parameters) {
        return rayCast(world, start, end, parameters.getBlockFilter(), parameters.getEntityFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }


    /**
     * Iterator form of the combined cast. Unlike rayCast, its origin-less overloads call this
     * abstract form directly with null, and none of them takes a fluid mode or non-collidable
     * setting.
     */
    public abstract Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision, boolean blockIgnoreNonCollidable);

    public final Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, FluidCollision blockFluidCollision) {
        return rayCastAll(world, origin, start, end, blockFilter, entityFilter, blockFluidCollision, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockIgnoreNonCollidable) {
        return rayCastAll(world, origin, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, blockIgnoreNonCollidable);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        return rayCastAll(world, origin, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end) {
        return rayCastAll(world, origin, start, end, null, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter) {
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end) {
        return rayCastAll(world, null, start, end, null, null, DEFAULT_FLUID_COLLISION, DEFAULT_IGNORE_NON_COLLIDABLE);
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Entity origin, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastAll(world, origin, start, end, parameters.getBlockFilter(), parameters.getEntityFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }

    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastAll(world, null, start, end, parameters.getBlockFilter(), parameters.getEntityFilter(), parameters.getBlockFluidCollision(), parameters.getBlockIgnoreNonCollidable());
    }



    // Legacy flag overloads: the high detail and entity flags are no longer used.
    @Deprecated
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail) {
        // blockHitFluidSource picks SOURCE_ONLY when true and NEVER when false, so a legacy
        // boolean caller can never reach ALWAYS. blockIgnoreNonSolid is passed on as the
        // non-collidable setting.
        return rayCastBlock(block, start, end, blockHitFluidSource ? FluidCollision.SOURCE_ONLY : FluidCollision.NEVER, blockIgnoreNonSolid);
    }

    /**
     * A null or empty set falls back to the current defaults, ALWAYS and true. Any non-empty set
     * takes the boolean path, where a missing flag means false: a set holding only
     * BLOCK_HIGH_DETAIL gives NEVER and false, not the defaults. Adding or removing one flag can
     * therefore change both block settings at once.
     */
    @Deprecated
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastBlock(block, start, end);

        return rayCastBlock(
            block, start, end,
            rayCastFlags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
            rayCastFlags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID),
                rayCastFlags.contains(RayCastFlag.BLOCK_HIGH_DETAIL)
        );
    }

    /**
     * A null first flag returns the default cast without looking at the rest. Otherwise EnumSet.of
     * gathers the first flag and the rest into one set, merging duplicates, and throws
     * NullPointerException if the array or any of its elements is null.
     */
    @Deprecated
    public final RayCastHit rayCastBlock(Block block, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastBlock(block, start, end);

        return rayCastBlock(block, start, end, EnumSet.of(rayCastFlag, rayCastFlags));
    }



    /**
     * Returns false for every entity whatever its state; as a non-final method it can be
     * overridden by a subclass.
     */
    @Deprecated
    public boolean isEntityCollidable(Entity entity) {
        return false;
    }

    /**
     * This overload and the two after it drop filterSpectators and forward the origin, volume and
     * filter unchanged to the current forms.
     */
    @Deprecated
    public final List<Entity> getEntitiesInVolume(World world, Entity ignoreEntity, ColliderVolume volume, Predicate<Entity> filter, boolean filterSpectators) {
        return getEntitiesInVolume(world, ignoreEntity, volume, filter);
    }

    @Deprecated
    public final List<Entity> getEntitiesInVolume(World world, Entity ignoreEntity, ColliderVolume volume, boolean filterSpectators) {
        return getEntitiesInVolume(world, ignoreEntity, volume);
    }

    @Deprecated
    public final List<Entity> getEntitiesInVolume(World world, ColliderVolume volume, Predicate<Entity> filter, boolean filterSpectators) {
        return getEntitiesInVolume(world, null, volume, filter);
    }


    /**
     * Passes null as the filter and reaches the filter-taking boolean overload, so the same fluid
     * mapping applies to both.
     */
    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail) {
        return rayCastBlocks(world, start, end, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
    }

    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        // The null filter makes this resolve to the filter-taking Set<RayCastFlag> overload, which
        // holds the empty-set fallback.
        return rayCastBlocks(world, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastBlocks(world, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Maps the fluid boolean to SOURCE_ONLY or NEVER as the single-block legacy form does and
     * keeps the caller's filter.
     */
    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail) {
        return rayCastBlocks(world, start, end, blockFilter, blockHitFluidSource ? FluidCollision.SOURCE_ONLY : FluidCollision.NEVER, blockIgnoreNonSolid);
    }

    /**
     * Null or empty flags keep the filter but use the default fluid mode and non-collidable
     * setting; a non-empty set uses the boolean path with missing flags as false.
     */
    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastBlocks(world, start, end, blockFilter);

        return rayCastBlocks(
            world, start, end, blockFilter,
            rayCastFlags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
            rayCastFlags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID),
                rayCastFlags.contains(RayCastFlag.BLOCK_HIGH_DETAIL)
        );
    }

    /**
     * A null first flag skips set building and uses the defaults with the filter kept; otherwise
     * the flags are gathered with EnumSet.of and the set overload above decides.
     */
    @Deprecated
    public final RayCastHit rayCastBlocks(World world, Vector start, Vector end, Predicate<Block> blockFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastBlocks(world, start, end, blockFilter);

        return rayCastBlocks(world, start, end, blockFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }
    /**
     * Iterator counterpart of the legacy boolean rayCastBlocks; the fluid boolean maps to
     * SOURCE_ONLY or NEVER the same way.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail) {
        return rayCastBlocksAll(world, start, end, blockFilter, blockHitFluidSource ? FluidCollision.SOURCE_ONLY : FluidCollision.NEVER, blockIgnoreNonSolid);
    }

    /**
     * Same split as the rayCastBlocks set overload: null or empty uses the defaults with the
     * filter kept, and a non-empty set uses the boolean form.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastBlocksAll(world, start, end, blockFilter);

        return rayCastBlocksAll(
            world, start, end, blockFilter,
            rayCastFlags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
            rayCastFlags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID),
                rayCastFlags.contains(RayCastFlag.BLOCK_HIGH_DETAIL)
        );
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastBlocksAll(world, start, end, blockFilter);

        return rayCastBlocksAll(world, start, end, blockFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }
    /**
     * This overload and the two after it pass null as the filter and land on the filter-taking
     * legacy overloads above, so their fallbacks apply unchanged.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail) {
        return rayCastBlocksAll(world, start, end, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastBlocksAll(world, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastBlocksAll(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastBlocksAll(world, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Neither boolean is forwarded, so the result is the same as calling rayCastEntity(entity,
     * start, end).
     */
    @Deprecated
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntity(entity, start, end);
    }

    /**
     * Both branches end at the plain three-argument cast: the empty case calls it directly, and
     * the non-empty case goes through the boolean overload, which does not pass the flags on.
     */
    @Deprecated
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastEntity(entity, start, end);

        return rayCastEntity(
            entity, start, end,
            rayCastFlags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
               rayCastFlags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS)
        );
    }

    /**
     * A null first flag goes straight to the plain cast; otherwise EnumSet.of builds the set, and
     * the set overload ends at the same plain cast.
     */
    @Deprecated
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastEntity(entity, start, end);

        return rayCastEntity(entity, start, end, EnumSet.of(rayCastFlag, rayCastFlags));
    }

    /**
     * Only getFlags is read from parameters, and through the set overload those flags do not
     * change the result; a null parameters throws NullPointerException before any cast starts.
     */
    @Deprecated
    public final RayCastHit rayCastEntity(Entity entity, Vector start, Vector end, RayCastInfo parameters) {
        return rayCastEntity(entity, start, end, parameters.getFlags());
    }
    /**
     * The filter and origin are forwarded unchanged and the two entity booleans are not.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntitiesAll(world, origin, start, end, entityFilter);
    }

    /**
     * Both branches end at the current five-argument form with the same origin and filter, so the
     * flag set only decides which route is taken.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastEntitiesAll(world, origin, start, end, entityFilter);

        return rayCastEntitiesAll(
            world, origin, start, end, entityFilter,
            rayCastFlags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
               rayCastFlags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS)
        );
    }

    /**
     * A null first flag skips set building; otherwise EnumSet.of gathers the flags and the set
     * overload above handles them.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastEntitiesAll(world, origin, start, end, entityFilter);

        return rayCastEntitiesAll(world, origin, start, end, entityFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }

    /**
     * This overload and the two after it pass null as the filter and reach the filter-taking
     * legacy forms above.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntitiesAll(world, origin, start, end, null, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntitiesAll(world, origin, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Entity origin, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntitiesAll(world, origin, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Forwards origin and filter to the current form and does not pass on either boolean.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntities(world, origin, start, end, entityFilter);
    }

    /**
     * Either branch reaches the current rayCastEntities with the same origin and filter; the
     * booleans built from the set are not forwarded by the boolean overload.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastEntities(world, origin, start, end, entityFilter);

        return rayCastEntities(
            world, origin, start, end, entityFilter,
            rayCastFlags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
               rayCastFlags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS)
        );
    }

    /**
     * Null first flag means the plain filtered cast; otherwise the flags go through EnumSet.of to
     * the set overload.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastEntities(world, origin, start, end, entityFilter);

        return rayCastEntities(world, origin, start, end, entityFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }

    /**
     * This overload and the two after it pass null as the filter and forward to the filter-taking
     * legacy forms.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntities(world, origin, start, end, null, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntities(world, origin, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Entity origin, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntities(world, origin, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * The origin-less legacy forms from here through the vararg one below pass null as the origin
     * and reuse the origin-taking overloads above.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Predicate<Entity> entityFilter, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntities(world, null, start, end, entityFilter, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntities(world, null, start, end, entityFilter, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntities(world, null, start, end, entityFilter, rayCastFlag, rayCastFlags);
    }

    /**
     * Chains through the origin-less filtered boolean overload above with a null filter, which
     * then supplies the null origin.
     */
    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntities(world, start, end, null, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntities(world, null, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCastEntities(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntities(world, null, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Origin-less iterator forms: a null origin and, where no filter is given, a null filter are
     * passed to the origin-taking legacy overloads above.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntitiesAll(world, start, end, null, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntitiesAll(world, null, start, end, null, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntitiesAll(world, null, start, end, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Keeps the caller's filter and passes null as the origin; the booleans are handled, and
     * dropped, by the origin-taking overload.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, Predicate<Entity> entityFilter, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastEntitiesAll(world, null, start, end, entityFilter, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        return rayCastEntitiesAll(world, null, start, end, entityFilter, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastEntitiesAll(World world, Vector start, Vector end, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastEntitiesAll(world, null, start, end, entityFilter, rayCastFlag, rayCastFlags);
    }
    /**
     * The fluid boolean maps to SOURCE_ONLY or NEVER, and blockIgnoreNonSolid is forwarded as the
     * non-collidable setting. Both filters and ignoreEntity, used as the origin, are passed
     * through unchanged.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCast(world, ignoreEntity, start, end, blockFilter, entityFilter, blockHitFluidSource ? FluidCollision.SOURCE_ONLY : FluidCollision.NEVER, blockIgnoreNonSolid);
    }

    /**
     * Null or empty flags use the current defaults through the six-argument overload. Otherwise
     * each of the five flags is tested and the results are passed to the eleven-parameter boolean
     * form. A set holding only ENTITY_HIT_SPECTATORS thus gives NEVER and false for the block
     * settings instead of ALWAYS and true.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCast(world, ignoreEntity, start, end, blockFilter, entityFilter);

        return rayCast(
            world, ignoreEntity, start, end, blockFilter, entityFilter,
               rayCastFlags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
               rayCastFlags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID),
                   rayCastFlags.contains(RayCastFlag.BLOCK_HIGH_DETAIL),
            rayCastFlags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
               rayCastFlags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS)
        );
    }

    /**
     * A null first flag means the defaults with both filters kept; otherwise EnumSet.of gathers
     * the flags, throwing on null elements, and the set overload decides.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCast(world, ignoreEntity, start, end, blockFilter, entityFilter);

        return rayCast(world, ignoreEntity, start, end, blockFilter, entityFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }

    /**
     * Both filters become null, and the eleven arguments resolve to the boolean form above with
     * ignoreEntity kept.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCast(world, ignoreEntity, start, end, null, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    /**
     * Passes null for both filters so the filter-taking set overload above applies its fallback
     * and flag tests.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCast(world, ignoreEntity, start, end, null, null, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCast(World world, Entity ignoreEntity, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCast(world, ignoreEntity, start, end, null, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Passes null as ignoreEntity and otherwise forwards unchanged; the shorter origin-less
     * rayCast legacy forms below chain through this one or through the origin-taking set and
     * vararg forms.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCast(world, null, start, end, blockFilter, entityFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        return rayCast(world, null, start, end, blockFilter, entityFilter, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCast(world, null, start, end, blockFilter, entityFilter, rayCastFlag, rayCastFlags);
    }

    /**
     * Fills both filters with null and reaches the origin-less boolean form just above, which then
     * supplies the null origin.
     */
    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCast(world, start, end, null, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCast(world, null, start, end, rayCastFlags);
    }

    @Deprecated
    public final RayCastHit rayCast(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCast(world, null, start, end, rayCastFlag, rayCastFlags);
    }
    /**
     * Iterator counterpart of the legacy boolean rayCast: the fluid boolean maps to SOURCE_ONLY or
     * NEVER, blockIgnoreNonSolid is forwarded, and filters and ignoreEntity pass through.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastAll(world, ignoreEntity, start, end, blockFilter, entityFilter, blockHitFluidSource ? FluidCollision.SOURCE_ONLY : FluidCollision.NEVER, blockIgnoreNonSolid);
    }

    /**
     * Null or empty flags go to the six-argument current overload with both filters kept and
     * default block settings; a non-empty set tests all five flags and takes the boolean path,
     * with missing flags as false.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        if (rayCastFlags == null || rayCastFlags.isEmpty())
            return rayCastAll(world, ignoreEntity, start, end, blockFilter, entityFilter);

        return rayCastAll(
            world, ignoreEntity, start, end, blockFilter, entityFilter,
               rayCastFlags.contains(RayCastFlag.BLOCK_HIT_FLUID_SOURCE),
               rayCastFlags.contains(RayCastFlag.BLOCK_IGNORE_NON_SOLID),
                   rayCastFlags.contains(RayCastFlag.BLOCK_HIGH_DETAIL),
            rayCastFlags.contains(RayCastFlag.ENTITY_HIT_NON_COLLIDABLE),
               rayCastFlags.contains(RayCastFlag.ENTITY_HIT_SPECTATORS)
        );
    }

    /**
     * A null first flag skips set building; otherwise EnumSet.of gathers the flags, with
     * duplicates merged, and the set overload above handles them.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        if (rayCastFlag == null)
            return rayCastAll(world, ignoreEntity, start, end, blockFilter, entityFilter);

        return rayCastAll(world, ignoreEntity, start, end, blockFilter, entityFilter, EnumSet.of(rayCastFlag, rayCastFlags));
    }

    /**
     * This overload and the two after it pass null for both filters and reuse the filter-taking
     * legacy forms above with ignoreEntity kept.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastAll(world, ignoreEntity, start, end, null, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastAll(world, ignoreEntity, start, end, null, null, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Entity ignoreEntity, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastAll(world, ignoreEntity, start, end, null, null, rayCastFlag, rayCastFlags);
    }
    /**
     * Passes null as ignoreEntity and forwards to the origin-taking boolean form; the remaining
     * origin-less forms below reach the legacy overloads through this one or with a null origin.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, Set<RayCastFlag> rayCastFlags) {
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, rayCastFlags);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Predicate<Block> blockFilter, Predicate<Entity> entityFilter, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastAll(world, null, start, end, blockFilter, entityFilter, rayCastFlag, rayCastFlags);
    }

    /**
     * Fills both filters with null and reaches the origin-less boolean form just above, which then
     * supplies the null origin.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, boolean blockHitFluidSource, boolean blockIgnoreNonSolid, boolean blockHighDetail, boolean entityHitNonCollidable, boolean entityHitSpectators) {
        return rayCastAll(world, start, end, null, null, blockHitFluidSource, blockIgnoreNonSolid, blockHighDetail, entityHitNonCollidable, entityHitSpectators);
    }

    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, Set<RayCastFlag> rayCastFlags) {
        return rayCastAll(world, null, start, end, rayCastFlags);
    }

    /**
     * Passes null as ignoreEntity and forwards the flags to the origin-taking vararg form, which
     * handles a null first flag and builds the set.
     */
    @Deprecated
    public final Iterator<RayCastHit> rayCastAll(World world, Vector start, Vector end, RayCastFlag rayCastFlag, RayCastFlag... rayCastFlags) {
        return rayCastAll(world, null, start, end, rayCastFlag, rayCastFlags);
    }
}
