// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

public class Block {
    public static MovingObjectPosition a(IBlockData blockData, World world, BlockPosition position, Vec3D start, Vec3D end) { throw new UnsupportedOperationException(); }

    public static MovingObjectPosition rayTrace(IBlockData blockData, World world, BlockPosition position, Vec3D start, Vec3D end) { throw new UnsupportedOperationException(); }

    public boolean d(IBlockData blockData) { throw new UnsupportedOperationException(); }

    public boolean isCollidable(IBlockData blockData) { throw new UnsupportedOperationException(); }
}
