// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

public interface IBlockData {
    Block getBlock();

    VoxelShape g(World world, BlockPosition position);

    VoxelShape getShape(World world, BlockPosition position);

    VoxelShape h(World world, BlockPosition position);

    VoxelShape getCollisionShape(World world, BlockPosition position);
}
