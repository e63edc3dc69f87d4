// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

import java.util.List;

public class VoxelShape {
    public MovingObjectPosition rayTrace(Vec3D start, Vec3D end, BlockPosition position) { throw new UnsupportedOperationException(); }

    public List<AxisAlignedBB> d() { throw new UnsupportedOperationException(); }

    public boolean isEmpty() { throw new UnsupportedOperationException(); }
}
