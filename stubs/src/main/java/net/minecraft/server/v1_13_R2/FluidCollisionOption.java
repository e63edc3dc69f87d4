// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

import java.util.function.Predicate;

public enum FluidCollisionOption {
    NEVER,
    SOURCE_ONLY,
    ALWAYS;

    public Predicate<Fluid> d;
    /**
     * Never assigned here, so it is null on every option; each of the server's options holds a
     * fluid predicate.
     */
    public Predicate<Fluid> predicate;
}
