/*
 * Bundles the settings for a ray cast: a block predicate, an entity predicate and a set of flags.
 * Every setter returns this, so calls can be chained. Passing null to either filter setter falls
 * back to a predicate that accepts everything. The copy constructor and copy() share the filter
 * objects with the source but give the copy its own flag set, so changing flags on one never
 * changes the other.
 */
package com.caltevik.heroes.nms.physics;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.caltevik.heroes.nms.NMSHandler;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public final class RayCastInfo
{
    private static final NMSPhysics physics = NMSHandler.getInterface().getNMSPhysics();

    private Predicate<Block> blockFilter;
    private Predicate<Entity> entityFilter;
    private final EnumSet<RayCastFlag> flags;

    public RayCastInfo()
    {
        // Both filters start as accept-all, and the setters swap null for accept-all, so the
        // getters never return null.
        blockFilter = Predicates.alwaysTrue();
        entityFilter = Predicates.alwaysTrue();
        flags = EnumSet.noneOf(RayCastFlag.class);
    }

    public RayCastInfo(RayCastInfo other)
    {
        blockFilter = other.blockFilter;
        entityFilter = other.entityFilter;
        // Filters are shared by reference, but the flags are copied so the two objects can change
        // their flag sets independently.
        flags = other.getFlagsCopy();
    }

    public Predicate<Block> getBlockFilter()
    {
        return blockFilter;
    }

    public RayCastInfo setBlockFilter(Predicate<Block> blockFilter)
    {
        this.blockFilter = blockFilter != null ? blockFilter : Predicates.alwaysTrue();
        return this;
    }

    public Predicate<Entity> getEntityFilter()
    {
        return entityFilter;
    }

    public RayCastInfo setEntityFilter(Predicate<Entity> entityFilter)
    {
        this.entityFilter = entityFilter != null ? entityFilter : Predicates.alwaysTrue();
        return this;
    }

    /**
     * Returns the live set, so adding to or removing from it changes this object's flags; use
     * getFlagsCopy for a detached set.
     */
    public EnumSet<RayCastFlag> getFlags()
    {
        return flags;
    }

    public EnumSet<RayCastFlag> getFlagsCopy()
    {
        // EnumSet.copyOf with an EnumSet argument works even when the set is empty.
        return EnumSet.copyOf(flags);
    }

    public RayCastInfo setFlags(RayCastFlag... flags)
    {
        // Replaces rather than adds: the set is cleared first, so calling setFlags() with no
        // arguments leaves no flags set.
        this.flags.clear();
        for (RayCastFlag flag : flags)
        {
            addFlag(flag);
        }

        return this;
    }

    public RayCastInfo setFlags(Set<RayCastFlag> flags)
    {
        this.flags.clear();
        this.flags.addAll(flags);
        return this;
    }

    public RayCastInfo addFlag(RayCastFlag flag)
    {
        flags.add(flag);
        return this;
    }

    public RayCastInfo addFlags(RayCastFlag... flags)
    {
        Collections.addAll(this.flags, flags);
        return this;
    }

    public RayCastInfo addFlags(Set<RayCastFlag> flags)
    {
        this.flags.addAll(flags);
        return this;
    }

    public RayCastInfo removeFlag(RayCastFlag flag)
    {
        flags.remove(flag);
        return this;
    }

    public RayCastInfo removeFlags(RayCastFlag... flags)
    {
        for (RayCastFlag flag : flags)
        {
            this.flags.remove(flag);
        }

        return this;
    }

    public RayCastInfo removeFlags(Set<RayCastFlag> flags)
    {
        this.flags.removeAll(flags);
        return this;
    }

    public RayCastInfo copy()
    {
        return new RayCastInfo(this);
    }
}
