// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

import java.util.Optional;

/**
 * Each method and the constructor throw UnsupportedOperationException here, while the server's
 * class builds, grows and tests real boxes.
 */
public class AxisAlignedBB {
    public double minX;
    public double minY;
    public double minZ;
    public double maxX;
    public double maxY;
    public double maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) { throw new UnsupportedOperationException(); }

    public AxisAlignedBB a(double x, double y, double z) { throw new UnsupportedOperationException(); }

    public AxisAlignedBB b(double x, double y, double z) { throw new UnsupportedOperationException(); }

    public AxisAlignedBB a(AxisAlignedBB other) { throw new UnsupportedOperationException(); }

    public AxisAlignedBB d(double x, double y, double z) { throw new UnsupportedOperationException(); }

    public AxisAlignedBB grow(double x, double y, double z) { throw new UnsupportedOperationException(); }

    public boolean c(AxisAlignedBB other) { throw new UnsupportedOperationException(); }

    public boolean b(Vec3D point) { throw new UnsupportedOperationException(); }

    public Optional<Vec3D> b(Vec3D start, Vec3D end) { throw new UnsupportedOperationException(); }
}
