/*
 * Wraps a v1_9_R2 server ray-trace result (MovingObjectPosition) and answers the RayCastHit
 * queries from it with Bukkit types. The hit point is read from the handle's pos, and block
 * coordinates from its block position a(). The server hit type and direction are mapped to Result
 * and BlockFace. A null type counts as an unknown hit, and getResult tests for it before
 * switching.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import net.minecraft.server.v1_9_R2.MovingObjectPosition;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RayCastHit_v1_9_R2 implements RayCastHit {

    /**
     * The handle is read again on every call and no values are cached, so any later change to it
     * shows through every getter.
     */
    private final MovingObjectPosition handle;

    public RayCastHit_v1_9_R2(MovingObjectPosition handle) {
        this.handle = handle;
    }

    @Override
    public double getPointX() {
        return this.handle.pos.x;
    }

    @Override
    public double getPointY() {
        return this.handle.pos.y;
    }

    @Override
    public double getPointZ() {
        return this.handle.pos.z;
    }

    @Override
    public Vector getPoint() {
        return NMSPhysics_v1_9_R2.vecNmsToBukkit(this.handle.pos);
    }

    @Override
    public Result getResult() {
        // The null check has to come first, because a switch on a null enum throws
        // NullPointerException.
        if (this.isUnknown()) {
            return Result.UNKNOWN;
        } else {
            switch (this.handle.type) {
                case BLOCK:
                    return Result.BLOCK;
                case ENTITY:
                    return Result.ENTITY;
                default:
                    // Any non-null type other than BLOCK or ENTITY ends here as an unchecked
                    // exception.
                    throw new RuntimeException("THIS SHOULDN'T HAPPEN!"); // Never happens unless code broken.
            }
        }
    }

    @Override
    public boolean isBlock() {
        return this.handle.type == MovingObjectPosition.EnumMovingObjectType.BLOCK;
    }

    @Override
    public boolean isUnknown() {
        return this.handle.type == null;
    }

    @Override
    public boolean isEntity() {
        return this.handle.type == MovingObjectPosition.EnumMovingObjectType.ENTITY;
    }

    @Override
    public int getBlockX() {
        return this.handle.a().getX();
    }

    @Override
    public int getBlockY() {
        return this.handle.a().getY();
    }

    @Override
    public int getBlockZ() {
        return this.handle.a().getZ();
    }

    @Override
    public Block getBlock(World world) {
        // The hit holds no world, so the caller supplies the world in which the stored block
        // coordinates are resolved.
        return world.getBlockAt(this.getBlockX(), this.getBlockY(), this.getBlockZ());
    }

    @Override
    public Entity getEntity() {
        // Block and unknown hits give null, so handle.entity is only read for entity hits.
        return this.isEntity() ? this.handle.entity.getBukkitEntity() : null;
    }

    @Override
    public BlockFace getFace() {
        // Each of the six server directions maps to the Bukkit face with the same name. A null
        // direction makes this switch throw NullPointerException.
        switch (this.handle.direction) {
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
            default:
                throw new RuntimeException("THIS SHOULDN'T HAPPEN!"); // Never happens unless code broken.
        }
    }

}
