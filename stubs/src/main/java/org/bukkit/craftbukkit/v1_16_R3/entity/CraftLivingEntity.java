// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R3), written for this project from the plugin's calls; it does not run.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.EntityLiving;

public class CraftLivingEntity {
    /**
     * Always throws here; CraftBukkit returns the wrapped server living entity.
     */
    public EntityLiving getHandle() { throw new UnsupportedOperationException(); }
}
