/*
 * Adapts a server MovingObjectPosition ray-cast result to the RayCastHit interface, reading the
 * wrapped handle on each call and holding no other state. The hit point is the handle's pos,
 * converted to a Bukkit Vector by NMSPhysics_v1_7_R4.vecNmsToBukkit. Block coordinates and the
 * face both come from the handle's face value through CraftBlock.notchToBlockFace, and the
 * coordinates are computed here from the hit point and that face. Only ENTITY hits read the
 * handle's entity.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import net.minecraft.server.v1_7_R4.EnumMovingObjectType;
import net.minecraft.server.v1_7_R4.MovingObjectPosition;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RayCastHit_v1_7_R4 implements RayCastHit {
    private final MovingObjectPosition handle;

    public RayCastHit_v1_7_R4(MovingObjectPosition handle) {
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
        return NMSPhysics_v1_7_R4.vecNmsToBukkit(handle.pos);
    }

    /**
     * The null check must come before the switch, since switching on a null enum throws
     * NullPointerException; MISS and any unlisted constant throw RuntimeException.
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
        return handle.type == EnumMovingObjectType.BLOCK;
    }

    @Override
    public boolean isUnknown() {
        return handle.type == null;
    }

    @Override
    public boolean isEntity() {
        return handle.type == EnumMovingObjectType.ENTITY;
    }

    @Override
    public int getBlockX() {
        // Block coordinates are the hit point floored, stepping back one block when the point
        // lies exactly on a face pointing in the positive direction: -12.2 becomes -13.
        return blockCoord(handle.pos.a, CraftBlock.notchToBlockFace(handle.face).getModX());
    }

    @Override
    public int getBlockY() {
        return blockCoord(handle.pos.b, CraftBlock.notchToBlockFace(handle.face).getModY());
    }

    @Override
    public int getBlockZ() {
        return blockCoord(handle.pos.c, CraftBlock.notchToBlockFace(handle.face).getModZ());
    }

    /**
     * For a hit at 5.0 on a face with mod 1 this gives 4; at 5.0 with mod 0 or -1 it gives 5; at
     * 5.3 it gives 5 whatever the mod.
     */
    private static int blockCoord(double value, int mod) {
        int block = (int) Math.floor(value);
        return mod > 0 && block == value ? block - 1 : block;
    }

    @Override
    public Block getBlock(World world) {
        return world.getBlockAt(this.getBlockX(), this.getBlockY(), this.getBlockZ());
    }

    /**
     * Returns null for block, miss and unknown hits, so handle.entity is only read when the type
     * is ENTITY.
     */
    @Override
    public Entity getEntity() {
        return isEntity() ? handle.entity.getBukkitEntity() : null;
    }

    /**
     * notchToBlockFace already yields a Bukkit BlockFace, so each of the six axis faces maps to
     * itself and any other face reaches the throw.
     */
    @Override
    public BlockFace getFace() {
        switch (CraftBlock.notchToBlockFace(handle.face)) {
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
