/*
 * Presents a server MovingObjectPosition as a RayCastHit by reading the handle's public fields and
 * its a() block position on each call, holding no state besides the handle. A null type stands for
 * an unknown hit, which is what the default onRayCastHit in AABB_v1_13_R2 produces for a hit on a
 * bare box.
 */
package com.caltevik.heroes.nms.versions.physics;

import com.caltevik.heroes.nms.physics.RayCastHit;

import net.minecraft.server.v1_13_R2.MovingObjectPosition;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class RayCastHit_v1_13_R2 implements RayCastHit {
    private final MovingObjectPosition handle;

    public RayCastHit_v1_13_R2(MovingObjectPosition handle) {
        this.handle = handle;
    }

    @Override
    public double getPointX() {
        return handle.pos.x;
    }

    @Override
    public double getPointY() {
        return handle.pos.y;
    }

    @Override
    public double getPointZ() {
        return handle.pos.z;
    }

    @Override
    public Vector getPoint() {
        // Converts the handle's point with NMSPhysics_v1_13_R2.vecNmsToBukkit; the three getters
        // above read the same point one coordinate at a time.
        return NMSPhysics_v1_13_R2.vecNmsToBukkit(handle.pos);
    }

    @Override
    public Result getResult() {
        // This check has to precede the switch, because switching on a null enum throws
        // NullPointerException; with it, a null type yields UNKNOWN.
        if(isUnknown())
            return RayCastHit.Result.UNKNOWN;

        switch(handle.type) {
            case BLOCK: return RayCastHit.Result.BLOCK;
            case ENTITY: return RayCastHit.Result.ENTITY;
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
        // The hit carries no world, so the caller supplies the one to look the block up in.
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public Entity getEntity() {
        // Any hit whose type is not ENTITY, unknown ones included, gives null.
        return isEntity() ? handle.entity.getBukkitEntity() : null;
    }

    @Override
    public BlockFace getFace() {
        switch(handle.direction) {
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
