/*
 * Reads every value through the handle's getters, casting the handle to its block or entity
 * subtype only after the matching type check passes, and keeps no state besides the handle. The
 * MISS type stands for an unknown hit; AABB_v1_16_R2 builds its box hits with that type.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import net.minecraft.server.v1_16_R2.MovingObjectPosition;
import net.minecraft.server.v1_16_R2.MovingObjectPositionBlock;
import net.minecraft.server.v1_16_R2.MovingObjectPositionEntity;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * RayCastHit view over a server MovingObjectPosition. Block hits take their block coordinates and
 * face from the handle; other hits use the block containing the hit point and have no face.
 */
public class RayCastHit_v1_16_R2 implements RayCastHit {
    private final MovingObjectPosition handle;

    public RayCastHit_v1_16_R2(MovingObjectPosition handle) {
        this.handle = handle;
    }

    @Override
    public double getPointX() {
        return handle.getPos().x;
    }

    @Override
    public double getPointY() {
        return handle.getPos().y;
    }

    @Override
    public double getPointZ() {
        return handle.getPos().z;
    }

    @Override
    public Vector getPoint() {
        return NMSPhysics_v1_16_R2.vecNmsToBukkit(handle.getPos());
    }

    @Override
    public Result getResult() {
        // A MISS is checked first; it marks a hit with no block or entity behind it.
        if(isUnknown())
            return RayCastHit.Result.UNKNOWN;

        switch(handle.getType()) {
            case BLOCK: return RayCastHit.Result.BLOCK;
            case ENTITY: return RayCastHit.Result.ENTITY;
        }

        throw new RuntimeException("THIS SHOULDN'T HAPPEN!");
    }

    @Override
    public boolean isBlock() {
        return handle.getType() == MovingObjectPosition.EnumMovingObjectType.BLOCK;
    }

    @Override
    public boolean isUnknown() {
        // Unknown is tested against MISS, not null; AABB_v1_16_R2.BoxHit returns MISS from
        // getType, so each hit it produces is unknown here.
        return handle.getType() == MovingObjectPosition.EnumMovingObjectType.MISS;
    }

    @Override
    public boolean isEntity() {
        return handle.getType() == MovingObjectPosition.EnumMovingObjectType.ENTITY;
    }

    @Override
    public int getBlockX() {
        // Non-block hits use the floored point, so x = -0.3 gives block -1, whereas a plain int
        // cast would give 0.
        return isBlock() ? ((MovingObjectPositionBlock) handle).getBlockPosition().getX() : NumberConversions.floor(getPointX());
    }

    @Override
    public int getBlockY() {
        return isBlock() ? ((MovingObjectPositionBlock) handle).getBlockPosition().getY() : NumberConversions.floor(getPointY());
    }

    @Override
    public int getBlockZ() {
        return isBlock() ? ((MovingObjectPositionBlock) handle).getBlockPosition().getZ() : NumberConversions.floor(getPointZ());
    }

    @Override
    public Block getBlock(World world) {
        // The hit carries no world, so the block is looked up in the caller's world at the
        // coordinates chosen above.
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public Entity getEntity() {
        // The cast to MovingObjectPositionEntity runs only when isEntity is true; any other type
        // returns null without casting.
        return isEntity() ? ((MovingObjectPositionEntity) handle).getEntity().getBukkitEntity() : null;
    }

    @Override
    public BlockFace getFace() {
        // Only block hits have a face.
        if(!isBlock())
            return null;

        // After the isBlock check above, the handle is cast to MovingObjectPositionBlock to read
        // its direction, and each of the six directions maps to the Bukkit BlockFace of the same
        // name.
        switch(((MovingObjectPositionBlock) handle).getDirection()) {
            case DOWN: return BlockFace.DOWN;
            case UP: return BlockFace.UP;
            case NORTH: return BlockFace.NORTH;
            case SOUTH: return BlockFace.SOUTH;
            case WEST: return BlockFace.WEST;
            case EAST: return BlockFace.EAST;
        }

        throw new RuntimeException("THIS SHOULDN'T HAPPEN!");
    }
}
