/*
 * Adapts a Bukkit RayTraceResult to the plugin's RayCastHit interface, reading each answer from
 * the wrapped result on every call. When the hit kind is reported, an entity in the result takes
 * precedence over a block. Block coordinates come from flooring the hit position.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import javax.annotation.Nullable;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class R_RayCastHit implements RayCastHit {
    /**
     * Every getter dereferences this field, so a null trace makes them throw NullPointerException;
     * RAVINPhysics creates it only from non-null results.
     */
    private final RayTraceResult rayTrace;

    public R_RayCastHit(RayTraceResult trace) {
        this.rayTrace = trace;
    }

    @Override
    public double getPointX() {
        return rayTrace.getHitPosition().getX();
    }

    @Override
    public double getPointY() {
        return rayTrace.getHitPosition().getY();
    }

    @Override
    public double getPointZ() {
        return rayTrace.getHitPosition().getZ();
    }

    @Override
    public Vector getPoint() {
        return rayTrace.getHitPosition();
    }

    @Override
    public Result getResult() {
        if(isEntity())
            return RayCastHit.Result.ENTITY;

        if(isBlock())
            return RayCastHit.Result.BLOCK;

        return RayCastHit.Result.UNKNOWN;
    }

    @Override
    public boolean isBlock() {
        // Counts as a block hit if either the block or the face is set.
        return rayTrace.getHitBlock() != null || rayTrace.getHitBlockFace() != null;
    }

    @Override
    public boolean isUnknown() {
        return rayTrace.getHitBlock() == null && rayTrace.getHitEntity() == null;
    }

    @Override
    public boolean isEntity() {
        return rayTrace.getHitEntity() != null;
    }

    @Override
    public int getBlockX() {
        // Vector.getBlockX floors, so -0.5 maps to -1 and 3.9 maps to 3.
        return rayTrace.getHitPosition().getBlockX();
    }

    @Override
    public int getBlockY() {
        return rayTrace.getHitPosition().getBlockY();
    }

    @Override
    public int getBlockZ() {
        return rayTrace.getHitPosition().getBlockZ();
    }

    @Override
    public Block getBlock(World world) {
        // Uses the result's own block when present, else the block at the floored hit position in
        // the given world.
        return rayTrace.getHitBlock() != null ? rayTrace.getHitBlock() : world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    @Nullable
    @Override
    public Entity getEntity() {
        return rayTrace.getHitEntity();
    }

    @Nullable
    @Override
    public BlockFace getFace() {
        return rayTrace.getHitBlockFace();
    }
}
