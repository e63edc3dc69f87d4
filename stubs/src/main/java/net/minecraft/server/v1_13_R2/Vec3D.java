// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

public class Vec3D {
    public double x;
    public double y;
    public double z;

    public Vec3D(double x, double y, double z) { throw new UnsupportedOperationException(); }
}
