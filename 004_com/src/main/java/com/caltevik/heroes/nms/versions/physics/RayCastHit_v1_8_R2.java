/*
 * Adapts a server MovingObjectPosition ray-cast result to the RayCastHit interface, reading the
 * wrapped handle on each call and keeping no other state. The hit point is the handle's pos,
 * converted to a Bukkit Vector by NMSPhysics_v1_8_R2.vecNmsToBukkit, so getPoint and the per-axis
 * getters agree. The hit type becomes a Result, block coordinates come from the handle's a(), and
 * the direction becomes a Bukkit BlockFace. The handle's entity is read only for ENTITY hits.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import net.minecraft.server.v1_8_R2.MovingObjectPosition;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RayCastHit_v1_8_R2 implements RayCastHit {
    private final MovingObjectPosition handle;

    public RayCastHit_v1_8_R2(MovingObjectPosition handle) {
        this.handle = handle;
    }

    @Override
    public double getPointX() {
        return handle.pos.a;
    }

    @Override
    public double getPointY() {
        return handle.pos.b;
    }

    @Override
    public double getPointZ() {
        return handle.pos.c;
    }

    @Override
    public Vector getPoint() {
        return NMSPhysics_v1_8_R2.vecNmsToBukkit(handle.pos);
    }

    /**
     * isUnknown runs first because a switch on a null enum throws NullPointerException; MISS and
     * any constant not listed end in a RuntimeException.
     */
    @Override
    public Result getResult() {
        if (isUnknown())
            return Result.UNKNOWN;
        switch (handle.type) {
            case BLOCK:
                return Result.BLOCK;
            case ENTITY:
                return Result.ENTITY;
            case MISS:
                throw new RuntimeException("THIS SHOULDN'T HAPPEN!");
        }
        throw new RuntimeException("THIS SHOULDN'T HAPPEN!");
    }

    @Override
    public boolean isBlock() {
        return handle.type == MovingObjectPosition.EnumMovingObjectType.BLOCK;
    }

    @Override
    public boolean isUnknown() {
        return handle.type == null;
    }

    @Override
    public boolean isEntity() {
        return handle.type == MovingObjectPosition.EnumMovingObjectType.ENTITY;
    }

    @Override
    public int getBlockX() {
        return handle.a().getX();
    }

    @Override
    public int getBlockY() {
        return handle.a().getY();
    }

    @Override
    public int getBlockZ() {
        return handle.a().getZ();
    }

    @Override
    public Block getBlock(World world) {
        return world.getBlockAt(this.getBlockX(), this.getBlockY(), this.getBlockZ());
    }

    /**
     * Block, miss and unknown hits give null, so handle.entity is dereferenced only when the type
     * is ENTITY.
     */
    @Override
    public Entity getEntity() {
        return isEntity() ? (Entity) handle.entity.getBukkitEntity() : null;
    }

    /**
     * Maps each of the six directions to the BlockFace of the same name; a null direction makes
     * the switch throw NullPointerException.
     */
    @Override
    public BlockFace getFace() {
        switch (handle.direction) {
            case DOWN:
                return BlockFace.DOWN;
            case UP:
                return BlockFace.UP;
            case NORTH:
                return BlockFace.NORTH;
            case SOUTH:
                return BlockFace.SOUTH;
            case WEST:
                return BlockFace.WEST;
            case EAST:
                return BlockFace.EAST;
        }
        throw new RuntimeException("THIS SHOULDN'T HAPPEN!");
    }
}
