// Stand-in of the Minecraft server (CraftBukkit), written for this project: a block of a CraftWorld, a view of the type the world keeps at its coordinates.
package org.bukkit.craftbukkit.v1_20_R3.block;

import java.util.Objects;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.getBlockType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setBlockType(x, y, z, type);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public boolean isEmpty() {
        // Only AIR counts as empty in this stub; the server also treats CAVE_AIR and VOID_AIR as
        // empty.
        return getType() == Material.AIR;
    }

    // Air and fire can be walked through; every other block is a full solid cube.
    @Override
    public boolean isPassable() {
        Material type = getType();
        return type == Material.AIR || type == Material.FIRE;
    }

    // The full cube of a solid block; an empty box at the block's corner for a passable one.
    @Override
    public BoundingBox getBoundingBox() {
        if (isPassable()) {
            return new BoundingBox(x, y, z, x, y, z);
        }
        // Every solid block is a full cube here, while the server gives slabs and stairs their
        // real shape.
        return new BoundingBox(x, y, z, x + 1, y + 1, z + 1);
    }

    // Where the ray meets this block's box, or null; passable blocks have no shape to meet.
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode) {
        if (isPassable() || direction.lengthSquared() == 0) {
            return null;
        }
        RayTraceResult hit = getBoundingBox().rayTrace(start.toVector(), direction, maxDistance);
        return hit == null ? null : new RayTraceResult(hit.getHitPosition(), this, hit.getHitBlockFace(), null);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftBlock)) {
            return false;
        }
        CraftBlock other = (CraftBlock) obj;
        return world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "CraftBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
    }
}
