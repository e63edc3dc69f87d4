package com.caltevik.heroes.nms.physics;

import com.caltevik.heroes.nms.NMSHandler;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Mutable ray-cast settings. Setters return this for chaining and replace null with a permissive
 * default, so the getters never return null.
 */
public final class RayCastInfo {
    private static final NMSPhysics physics = NMSHandler.getInterface().getNMSPhysics();

    private Predicate<Block> blockFilter;
    private Predicate<Entity> entityFilter;
    private FluidCollision blockFluidCollision;
    private boolean blockIgnoreNonCollidable;
    private final EnumSet<RayCastFlag> flags;

    /**
     * Defaults accept every block and entity, skip non-collidable blocks, use the default fluid
     * handling and set no flags.
     */
    public RayCastInfo() {
        blockFilter = b -> true;
        entityFilter = t -> true;
        blockIgnoreNonCollidable = true;
        blockFluidCollision = NMSPhysics.DEFAULT_FLUID_COLLISION;
        flags = EnumSet.noneOf(RayCastFlag.class);
    }

    // Copy Constructor
    public RayCastInfo(RayCastInfo other) {
        // Filters are shared by reference, but flags get a fresh EnumSet, so later flag edits
        // don't leak between copies.
        blockFilter = other.blockFilter;
        entityFilter = other.entityFilter;
        blockFluidCollision = other.getBlockFluidCollision();
        blockIgnoreNonCollidable = other.getBlockIgnoreNonCollidable();
        flags = other.getFlagsCopy();
    }

    /**
     * @return the filter to test blocks with
     */
    public Predicate<Block> getBlockFilter() {
        return blockFilter;
    }

    /**
     * Sets the filter to test blocks with. A block which matches is considered a valid target.
     *
     * @param blockFilter The new filter to use
     * @return this, for chaining
     */
    public RayCastInfo setBlockFilter(Predicate<Block> blockFilter) {
        // Null resets to accept-all rather than being stored.
        this.blockFilter = blockFilter != null ? blockFilter : b -> true;
        return this;
    }

    /**
     * @return the filter used to test entities against
     */
    public Predicate<Entity> getEntityFilter() {
        return entityFilter;
    }

    /**
     * Sets the filter to test entities against. An entity which matches is considered a valid target.
     *
     * @param entityFilter The new filter to use
     * @return this, for chaining
     */
    public RayCastInfo setEntityFilter(Predicate<Entity> entityFilter) {
        this.entityFilter = entityFilter != null ? entityFilter : e -> true;
        return this;
    }

    /**
     * @return how fluid blocks should be treated
     */
    public FluidCollision getBlockFluidCollision() {
        return blockFluidCollision;
    }

    /**
     * Sets how fluids should be treated. Valid choices are:
     * <ul>
     * <li>{@link FluidCollision#NEVER}: Fluid blocks will be ignored and never hit</li>
     * <li>{@link FluidCollision#SOURCE_ONLY}: Fluid blocks will only be hit if they are "source"</li>
     * <li>{@link FluidCollision#ALWAYS}: All fluid blocks are valid hits</li>
     * </ul>
     *
     * @param blockFluidCollision the new fluid behavior to use
     * @return this, for chaining
     */
    public RayCastInfo setBlockFluidCollision(FluidCollision blockFluidCollision) {
        // Null restores the default rather than being stored.
        this.blockFluidCollision = blockFluidCollision != null ? blockFluidCollision :
                NMSPhysics.DEFAULT_FLUID_COLLISION;
        return this;
    }

    /**
     * @return whether non-collidable blocks should be passed through.
     */
    public boolean getBlockIgnoreNonCollidable() {
        return blockIgnoreNonCollidable;
    }

    /**
     * Sets whether non-collidable blocks should be passed through. If true, this will skip over blocks which are
     * considered non-solid.
     *
     * @param blockIgnoreNonCollidable Whether non-collidable blocks should be ignored
     * @return this, for chaining
     */
    public RayCastInfo setBlockIgnoreNonCollidable(boolean blockIgnoreNonCollidable) {
        this.blockIgnoreNonCollidable = blockIgnoreNonCollidable;
        return this;
    }

    /**
     * Direct reference to underlying EnumSet. Prefer more thread-safe accessors unless you're currently on the same
     * thread this is created, and understand the implications of not having a copy.
     *
     * @return a direct reference to an EnumSet of flags
     */
    @Deprecated
    public EnumSet<RayCastFlag> getFlags() {
        return flags;
    }

    @Deprecated
    public EnumSet<RayCastFlag> getFlagsCopy() {
        // EnumSet.copyOf on an EnumSet works even when the set is empty, which the copy
        // constructor relies on.
        return EnumSet.copyOf(flags);
    }

    @Deprecated
    public RayCastInfo setFlags(RayCastFlag... flags) {
        // Replaces rather than merges, because the set is cleared first. A null element makes the
        // EnumSet throw.
        this.flags.clear();
        for (RayCastFlag flag : flags) {
            this.addFlag(flag);
        }
        return this;
    }

    @Deprecated
    public RayCastInfo setFlags(Set<RayCastFlag> flags) {
        // Replaces rather than merges, and a null set throws.
        this.flags.clear();
        this.flags.addAll(flags);
        return this;
    }

    @Deprecated
    public RayCastInfo addFlag(RayCastFlag flag) {
        flags.add(flag);
        return this;
    }

    @Deprecated
    public RayCastInfo addFlags(RayCastFlag... flags) {
        // Adding a flag that is already present changes nothing.
        Collections.addAll(this.flags, flags);
        return this;
    }

    @Deprecated
    public RayCastInfo addFlags(Set<RayCastFlag> flags) {
        this.flags.addAll(flags);
        return this;
    }

    @Deprecated
    public RayCastInfo removeFlag(RayCastFlag flag) {
        // Removing a flag that is absent changes nothing.
        flags.remove(flag);
        return this;
    }

    @Deprecated
    public RayCastInfo removeFlags(RayCastFlag... flags) {
        for (RayCastFlag flag : flags) {
            this.flags.remove(flag);
        }
        return this;
    }

    @Deprecated
    public RayCastInfo removeFlags(Set<RayCastFlag> flags) {
        this.flags.removeAll(flags);
        return this;
    }

    // helper to clone these settings into a new instance
    public RayCastInfo copy() {
        return new RayCastInfo(this);
    }
}
