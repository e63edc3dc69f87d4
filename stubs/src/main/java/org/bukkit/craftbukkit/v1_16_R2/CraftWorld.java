// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package org.bukkit.craftbukkit.v1_16_R2;

import net.minecraft.server.v1_16_R2.World;

public class CraftWorld {
    /**
     * Always throws here; CraftBukkit returns the wrapped server world.
     */
    public World getHandle() { throw new UnsupportedOperationException(); }
}
