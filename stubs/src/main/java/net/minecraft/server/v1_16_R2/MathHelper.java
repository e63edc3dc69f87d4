// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public class MathHelper {
    public static float a(float value, float min, float max) { throw new UnsupportedOperationException(); }
}
