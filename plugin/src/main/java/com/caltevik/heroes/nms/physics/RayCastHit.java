/*
 * Result of a ray cast: the exact hit point, whether a block, an entity or something unknown was
 * hit, and accessors for the hit block's coordinates, the block itself within a given world, the
 * entity and the face.
 */
package com.caltevik.heroes.nms.physics;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public interface RayCastHit {
    enum Result {
        BLOCK,
        ENTITY,
        UNKNOWN
    }

    double getPointX();

    double getPointY();

    double getPointZ();

    Vector getPoint();

    Result getResult();

    boolean isBlock();

    boolean isEntity();

    boolean isUnknown();

    int getBlockX();

    int getBlockY();

    int getBlockZ();

    Block getBlock(World world);

    Entity getEntity();

    BlockFace getFace();
}
