// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public class RayTrace {
    public enum FluidCollisionOption {
        NONE,
        SOURCE_ONLY,
        ANY;

        public boolean a(Fluid fluid) { throw new UnsupportedOperationException(); }
    }
}
