// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

/**
 * Each constructor and method throws UnsupportedOperationException here, unlike the server's
 * class, which builds and tests real bounding boxes.
 */
public class AxisAlignedBB {
    public double a;
    public double b;
    public double c;
    public double d;
    public double e;
    public double f;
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

    public MovingObjectPosition b(Vec3D start, Vec3D end) { throw new UnsupportedOperationException(); }
}
