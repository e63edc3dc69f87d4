// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public class VoxelShapes {
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) { throw new UnsupportedOperationException(); }
}
